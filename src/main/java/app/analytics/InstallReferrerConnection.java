/*
 * Waits for the store's referrer service to bind, then hands a proxy for it to the worker, where
 * ServiceTask reads it.
 */
package app.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import protobuf.lite.InstallReferrerService;

/**
 * The connection to the app store's install referrer service: once bound, the referrer is read and
 * logged on the worker (ServiceTask kind 0), which then unbinds.
 */
public final class InstallReferrerConnection implements ServiceConnection {
    static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    static final String STORE_PACKAGE = "com.android.vending";

    public final ComponentBase reporter;
    public final String packageName;

    public InstallReferrerConnection(ComponentBase reporter, String packageName) {
        this.reporter = reporter;
        this.packageName = packageName;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A null binder yields a null service, and the task is queued anyway with that null.
        InstallReferrerService service = binder == null ? null : new InstallReferrerService.Proxy(binder);
        this.reporter.getTaskExecutor().execute(new ServiceTask(this, service, this, 0));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A disconnection is only logged; nothing here binds again.
        this.reporter.getLogger().verbose.log("Install Referrer Service disconnected");
    }
}
