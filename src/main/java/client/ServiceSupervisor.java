/*
 * Keeps one shared instance holding the application context. bind goes through ConnectionTracker
 * with BIND_AUTO_CREATE, so the service is created when it is bound. unbind goes straight to the
 * context.
 */
package client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import service.connection.ConnectionTracker;

/**
 * Binds and unbinds service connections through the application context.
 */
public class ServiceSupervisor {
    private static ServiceSupervisor instance;
    private final Context context;

    private ServiceSupervisor(Context context) {
        this.context = context;
    }

    public static synchronized ServiceSupervisor getInstance(Context context) {
        // Compared by reference: a different application context replaces the instance, so binding
        // always uses the current context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ServiceSupervisor(context.getApplicationContext());
        }
        return instance;
    }

    public boolean bind(Intent intent, ServiceConnection connection) {
        return ConnectionTracker.getInstance().bindService(this.context, intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind(ServiceConnection connection) {
        this.context.unbindService(connection);
    }
}
