/*
 * Binds a remote service and reports the outcome on the looper given at construction. connect
 * chooses the service installed for the start action when its version is high enough, otherwise
 * the caller's own intent, and binds it through the supervisor. onServiceConnected checks the
 * binder's interface descriptor before building the service interface, and disconnect or a
 * disconnection clears that interface. Every callback, success or failure, is posted to the
 * handler and never run inline.
 */
package client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import availability.ServiceAvailability;

/**
 * Connects to a service found by its start action, turns its binder into the service interface
 * and reports the connection on the callbacks, on the given looper.
 */
public abstract class BaseServiceClient implements ServiceConnection {
    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended();
    }

    public interface ConnectionFailedListener {
        void onConnectionFailed(String reason);
    }

    private final Context context;
    private final Handler handler;
    private final ServiceSupervisor supervisor;
    private final ServiceAvailability availability;
    private final ConnectionCallbacks callbacks;
    private final ConnectionFailedListener failedListener;
    /**
     * Volatile because it is set in the connection callbacks and read from any thread through
     * getService; it is null whenever no service is connected.
     */
    private volatile IInterface service;
    /**
     * Only connect and disconnect change it; it keeps unbind from being called without a
     * successful bind.
     */
    private boolean bound;

    /** The client id and the last argument are not used. */
    public BaseServiceClient(Context context, Looper looper, ServiceSupervisor supervisor, ServiceAvailability availability, int clientId,
            ConnectionCallbacks callbacks, ConnectionFailedListener failedListener, String unused) {
        this.context = context;
        this.handler = new Handler(looper);
        this.supervisor = supervisor;
        this.availability = availability;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public abstract IInterface createServiceInterface(IBinder iBinder);

    public abstract int getMinServiceVersion();

    public abstract String getServiceDescriptor();

    public abstract String getStartServiceAction();

    /** Binds the service installed for the start action; when none is, or with local, the app's own one that ownService names. */
    public void connect(Intent ownService, boolean local) {
        Intent intent = new Intent(getStartServiceAction());
        // local skips the lookup entirely, so ownService is always used in that case.
        ResolveInfo resolveInfo = local ? null : this.availability.findService(this.context, intent, getMinServiceVersion());
        if (resolveInfo == null) {
            intent = ownService;
        } else {
            // Setting the class name makes the intent explicit for the package and service that
            // were found.
            intent.setClassName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
        }
        this.bound = this.supervisor.bind(intent, this);
        // A refused bind is reported asynchronously on the handler, like every other connection
        // result.
        if (!this.bound) {
            this.handler.post(() -> this.failedListener.onConnectionFailed("Unable to bind the service"));
        }
    }

    public void disconnect() {
        if (this.bound) {
            this.bound = false;
            this.supervisor.unbind(this);
        }
        // Cleared even when nothing was bound, so getService returns null after any disconnect.
        this.service = null;
    }

    public IInterface getService() {
        return this.service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // A null binder or a different interface descriptor is refused without building the
            // interface; getInterfaceDescriptor is a remote call, so it can throw RemoteException.
            if (binder == null || !getServiceDescriptor().equals(binder.getInterfaceDescriptor())) {
                this.handler.post(() -> this.failedListener.onConnectionFailed("Wrong service interface"));
                return;
            }
        } catch (RemoteException e) {
            this.handler.post(() -> this.failedListener.onConnectionFailed("Service died"));
            return;
        }
        this.service = createServiceInterface(binder);
        // The interface is stored before onConnected is posted, so the callback can already reach
        // it through getService.
        this.handler.post(this.callbacks::onConnected);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // bound stays true here, so a later disconnect still unbinds, and the system may reconnect
        // the same binding.
        this.service = null;
        this.handler.post(this.callbacks::onConnectionSuspended);
    }
}
