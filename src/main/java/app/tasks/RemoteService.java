/*
 * Holds the requested scopes and the callbacks for one sign-in. Each answer from the sign-in
 * service is handed to a TaskRunner posted on the main looper, so the handling runs on the main
 * thread whichever thread delivered the answer.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

import app.async.CompletionHolder;
import app.signin.SignInResponse;

/**
 * Takes a sign-in for its scopes: the sign-in service's answer is handed to the callbacks on the
 * main thread, and completion is told when that is done.
 */
public final class RemoteService {
    public final SignInCallbacks callbacks;
    public final Set<Scope> scopes;
    public final CompletionHolder completion = new CompletionHolder();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RemoteService(Set<Scope> scopes, SignInCallbacks callbacks) {
        this.scopes = scopes;
        this.callbacks = callbacks;
    }

    /** Called by the sign-in service with its answer. */
    public void onSignInComplete(SignInResponse response) {
        this.handler.post(new TaskRunner(this, response, 0));
    }
}
