/*
 * Checks how RemoteService reports a sign-in run by SignInServiceStandIn. Every callback call and
 * the completion listener's call are recorded into one ordered list, and the whole list is
 * compared. Each test sets what the service holds, calls signIn, and expects the callback outcome
 * followed by "finished", so both what is reported and the order of the calls are checked.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.accounts.AccountAccessor;
import app.common.ConnectionResult;
import signin.SignInServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final Scope PROFILE = new Scope("profile");
    private static final Scope EMAIL = new Scope("email");

    /**
     * Shared by both callbacks and the completion listener; entries appear in call order, and the
     * assertions compare that order exactly.
     */
    private final List<Object> results = new ArrayList<>();
    private final SignInServiceStandIn service = new SignInServiceStandIn();
    private final RemoteService client = new RemoteService(Set.of(PROFILE), new SignInCallbacks() {
        @Override
        public void onSignInSuccess(AccountAccessor accountAccessor, Set<Scope> scopes) {
            // Records the Account the accessor carries rather than the accessor itself, so a test
            // can compare it with the Account it gave the service.
            results.add(((SignInServiceStandIn.Accessor) accountAccessor).account);
            results.add(scopes);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            results.add(result.errorCode);
        }
    });

    private void signIn() {
        this.client.completion.listener = result -> this.results.add("finished");
        this.service.signIn(this.client);
        // Runs the work queued on the main looper, so the callbacks and the listener have been
        // called before the test asserts; without it the list could still be empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInResultIsHandedToTheCallbacks() {
        Account account = new Account("user@example.org", "example");
        this.service.account = account;
        // Only PROFILE was requested when the client was built, so the callbacks receive {PROFILE}
        // even though EMAIL was granted as well.
        this.service.grantedScopes = Set.of(PROFILE, EMAIL);
        signIn();
        assertEquals(List.of(account, Set.of(PROFILE), "finished"), this.results);
    }

    @Test
    public void failedConnectionIsHandedToTheCallbacks() {
        // With no account set on the service, the outcome is SIGN_IN_REQUIRED.
        signIn();
        assertEquals(List.of(ConnectionResult.SIGN_IN_REQUIRED, "finished"), this.results);
    }

    @Test
    public void failedAccountResolutionIsReportedAsAFailedConnection() {
        this.service.account = new Account("user@example.org", "example");
        // The requested PROFILE scope is missing from the grant, so the outcome is the same
        // failure as having no account at all.
        this.service.grantedScopes = Set.of(EMAIL);
        signIn();
        assertEquals(List.of(ConnectionResult.SIGN_IN_REQUIRED, "finished"), this.results);
    }
}
