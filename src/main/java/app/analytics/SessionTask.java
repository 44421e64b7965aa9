/*
 * Fetches user properties for a caller on another thread and hands them over through a shared
 * AtomicReference. The read and the hand-off happen while holding that reference's monitor, and
 * notifyAll follows in finally, so any thread waiting on the same object wakes after the result is
 * stored. Every normal path stores a list: empty when not connected or when the remote call throws
 * RemoteException. postProcess, reached after a successful read, checks the worker thread, so this
 * task must run there.
 */
package app.analytics;

import android.os.RemoteException;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads user properties from the measurement service into resultRef and wakes whoever waits on
 * it: the app's own (origin null) by origin and name, else the given app's by origin and name.
 */
public final class SessionTask implements Runnable {
    private final ServiceConnector connector;
    private final AtomicReference<List<UserAttributeParcel>> resultRef;
    private final String appId;
    private final String origin;
    private final String name;
    private final boolean includeInternal;
    private final AppMetadata appMetadata;

    public SessionTask(ServiceConnector connector, AtomicReference resultRef, String appId, String origin, String name, boolean includeInternal, AppMetadata appMetadata) {
        this.connector = connector;
        this.resultRef = resultRef;
        this.appId = appId;
        this.origin = origin;
        this.name = name;
        this.includeInternal = includeInternal;
        this.appMetadata = appMetadata;
    }

    @Override
    public void run() {
        // notifyAll needs the monitor held; holding it throughout also makes storing and waking
        // one step for a waiter that checks under the same lock.
        synchronized (this.resultRef) {
            try {
                InstanceIdSource remote = this.connector.remoteService;
                if (remote == null) {
                    this.connector.logger().error.log("Failed to get user properties; not connected to service");
                    // An empty list is stored, so the reference is filled on this path too.
                    this.resultRef.set(Collections.emptyList());
                } else if (this.appId == null) {
                    this.resultRef.set(remote.getUserProperties(this.origin, this.name, this.includeInternal, this.appMetadata));
                } else {
                    this.resultRef.set(remote.getConditionalUserProperties(this.appId, this.origin, this.name, this.includeInternal));
                }
                // A successful read counts as service activity and pushes back the idle time-out.
                this.connector.postProcess();
            } catch (RemoteException e) {
                this.connector.logger().error.logWithOneArg("Failed to get user properties", e);
                this.resultRef.set(Collections.emptyList());
            } finally {
                // In finally, so waiters are woken on every exit from the try block.
                this.resultRef.notifyAll();
            }
        }
    }
}
