/*
 * Wraps Context.bindService in a lazily created shared instance. Binding is refused when the
 * target component's package has FLAG_STOPPED set. Callers use getInstance and then bindService,
 * which checks the context and delegates to bindIfNotStopped.
 */
package service.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import wrapper.ResponseFrame;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ConnectionTracker {
    public static final Object lock = new Object();
    public static volatile ConnectionTracker instance = null;
    /**
     * All four lists refer to the same immutable empty list.
     */
    public final List<String> emptyList = Collections.emptyList();
    public final List<String> boundList = emptyList;
    public final List<String> unboundList = boundList;
    public final List<String> stoppedList = unboundList;

    public final boolean bindIfNotStopped(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        boolean stopped = false;
        ComponentName componentName = intent.getComponent();
        // An intent with no explicit component skips the stopped check and is bound directly.
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                // The package is looked up through the PackageManager of
                // ResponseFrame.from(context).context. An unknown package throws
                // NameNotFoundException, which leaves stopped false, so binding is still
                // attempted.
                int stoppedFlag = ResponseFrame.from(context).context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED;
                stopped = (stoppedFlag != 0) ? true : false;
            } catch (PackageManager.NameNotFoundException unused) { }
        }

        if (stopped) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
        }
        return context.bindService(intent, serviceConnection, flags);
    }

    public static ConnectionTracker getInstance() {
        // Double-checked locking. The volatile field ensures other threads see a fully constructed
        // instance, and the second check inside the lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        return instance;
    }

    public boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags) {
        // A null context fails here with NullPointerException before any package lookup. The other
        // arguments are not checked.
        Objects.requireNonNull(context);
        return bindIfNotStopped(context, intent, connection, flags);
    }

}
