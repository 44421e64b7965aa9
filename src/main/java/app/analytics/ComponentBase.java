/*
 * Base of the measurement components. Each is bound to one MeasurementManager and reaches the
 * manager's worker, log and utilities through it. A counted component raises the manager's
 * expected count when it is built and the initialized count once initialize runs, so the two can
 * be compared. initialize must come before use, and checkReady enforces this. The base also
 * carries the install referrer lookup, which finds and binds the store service and leaves the rest
 * to InstallReferrerConnection.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import service.connection.ConnectionTracker;

/**
 * A part of the measurement manager: reaches the manager's worker, log and helpers, and is
 * initialized once before use.
 */
public class ComponentBase {
    public final MeasurementManager manager;
    /** The same manager, read under these names by some callers. */
    public final MeasurementManager appMeasurement;
    public final MeasurementManager runtime;
    public final MeasurementManager host;
    public final MeasurementManager core;
    public final int kind;
    public boolean initialized;

    public ComponentBase(MeasurementManager measurementManager, int kind) {
        this.manager = measurementManager;
        this.appMeasurement = measurementManager;
        this.runtime = measurementManager;
        this.host = measurementManager;
        this.core = measurementManager;
        this.kind = kind;
        // The install referrer reporter (kind 0) is used without initialize(); the parts (kind 1) are counted.
        if (kind != 0) {
            measurementManager.expectedComponents++;
        }
    }

    /**
     * onInitialize runs before the count and the flag change. If it throws, the component stays
     * uncounted and uninitialized, and a later initialize may try again.
     */
    public void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        onInitialize();
        // Every component that completes initialize is counted here, kind 0 too, while only other
        // kinds raise expectedComponents.
        this.manager.initializedComponents.incrementAndGet();
        this.initialized = true;
    }

    /** Set-up run once by initialize(). */
    protected void onInitialize() {
    }

    public void checkReady() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void checkThread() {
        // Delegates to the worker, which decides whether the calling thread is allowed.
        this.manager.getWorker().checkThread();
    }

    public void checkOnWorkerThread() {
        checkThread();
    }

    public void checkInitialized() {
        this.manager.getWorker().checkInitialized();
    }

    public LogFormatter getLogger() {
        return this.manager.getLogger();
    }

    public LogFormatter logger() {
        return this.manager.getLogger();
    }

    public LogFormatter formatter() {
        return this.manager.getLogger();
    }

    public MeasurementUtils getUtils() {
        return this.manager.getUtils();
    }

    public TaskExecutor getTaskExecutor() {
        return this.manager.getWorker();
    }

    /**
     * Install referrer reporter (kind 0): binds the store's install referrer service; its answer is
     * logged as a campaign on the worker (ServiceTask kind 0).
     */
    public void reportReferrer(String packageName) {
        Intent intent = new Intent(InstallReferrerConnection.ACTION).setPackage(InstallReferrerConnection.STORE_PACKAGE);
        // An empty list means no installed service answers the action in the store package, so
        // nothing is bound.
        List<ResolveInfo> services = this.manager.context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            getLogger().verbose.log("Install Referrer Service is not available");
            return;
        }
        // The service found is bound by its component, which ConnectionTracker checks for a stopped package.
        intent.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
        InstallReferrerConnection connection = new InstallReferrerConnection(this, packageName);
        // A false result from bindService means no connection was made, so the referrer is not
        // read on this call.
        if (!ConnectionTracker.getInstance().bindService(this.manager.context, intent, connection, Context.BIND_AUTO_CREATE)) {
            getLogger().warning.log("Failed to bind to the Install Referrer Service");
        }
    }
}
