/*
 * Queues work for the remote measurement service and runs it once bound. submit() runs work at
 * once when remoteService is set; otherwise it adds the work to a bounded pending list, arms
 * queuedTooLongTask and starts a bind. onConnected stores the binder, drains the list in order and
 * arms the inactivity time-out through postProcess. Connection callbacks are re-posted to the
 * worker, so pending, client and remoteService change only there. A failed connection discards all
 * queued work.
 */
package app.analytics;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import client.BaseServiceClient;
import safeparcel.AbstractSafeParcelable;

/**
 * Sends events and user properties to the measurement service. Work waits in a queue until the
 * service is bound through MeasurementServiceClient; the connection is dropped after a minute
 * without calls.
 */
public final class ServiceConnector extends AnalyticsComponent implements BaseServiceClient.ConnectionCallbacks, BaseServiceClient.ConnectionFailedListener {
    /**
     * One minute serves both time-outs: idle after the last call, and queued work still waiting
     * for a bind.
     */
    private static final long INACTIVITY_MILLIS = 60000;
    /**
     * Cap on work queued while unconnected; the submission after the thousandth is logged and
     * dropped.
     */
    private static final int MAX_QUEUED = 1000;

    /**
     * Volatile, so reads from any thread see the latest binder; null means not connected, which is
     * all isConnected tests.
     */
    public volatile InstanceIdSource remoteService;
    /**
     * Non-null from the start of a bind until disconnect, failure or loss of the service;
     * connect() relies on it to avoid starting a second bind.
     */
    private MeasurementServiceClient client;
    private final List<Runnable> pending = new ArrayList<>();
    private final ServiceTask2 inactivityTask;
    private final ServiceTask2 queuedTooLongTask;

    public ServiceConnector(MeasurementManager measurementManager) {
        super(measurementManager);
        Scheduler scheduler = new Scheduler(measurementManager.getWorker());
        // Both tasks share one Scheduler on the worker and differ only in the kind argument, 0 and
        // 1.
        this.inactivityTask = new ServiceTask2(this, scheduler, 0);
        this.queuedTooLongTask = new ServiceTask2(this, scheduler, 1);
    }

    public boolean isConnected() {
        return this.remoteService != null;
    }

    /** Runs the work now when the service is bound, else queues it and binds. */
    public void submit(Runnable work) {
        // Enforces the worker thread, since pending and the connection fields are not locked.
        checkThread();
        if (isConnected()) {
            // Runs inline, so work submitted while connected completes before submit returns.
            work.run();
            return;
        }
        if (this.pending.size() >= MAX_QUEUED) {
            logger().error.log("Discarding data. Max runnable queue size reached");
            return;
        }
        this.pending.add(work);
        this.queuedTooLongTask.schedule(INACTIVITY_MILLIS);
        // Does nothing while a bind is already under way, so many queued submissions start one
        // connection.
        connect();
    }

    private void connect() {
        if (this.client == null) {
            this.client = new MeasurementServiceClient(this.manager.context, Looper.getMainLooper(), this, this);
            // The app's own service measures when the measuring service is not installed, and when
            // the app is the measuring package (analytics.local).
            this.client.connect(new Intent().setClassName(this.manager.context, ValueUtils.SERVICE_CLASS), this.manager.config.isLocal());
        }
    }

    public void disconnect() {
        // Clearing both fields makes the next submit queue its work and bind again; items already
        // pending are kept.
        checkThread();
        if (this.client != null) {
            this.client.disconnect();
        }
        this.client = null;
        this.remoteService = null;
    }

    @Override
    public void onConnected() {
        // Re-posted to the worker so the fields change on the same thread as submit.
        getTaskExecutor().execute(() -> {
            // A disconnect that ran between the callback and this task leaves client null; the new
            // binder is then ignored.
            if (this.client == null) {
                return;
            }
            this.remoteService = (InstanceIdSource) this.client.getService();
            this.queuedTooLongTask.cancel();
            logger().verbose.logWithOneArg("Connected to service. Running queued tasks", this.pending.size());
            // Iterating a copy lets a queued task submit more work or disconnect without changing
            // the list being walked.
            List<Runnable> queued = new ArrayList<>(this.pending);
            this.pending.clear();
            for (Runnable work : queued) {
                work.run();
            }
            // Arms the idle time-out once the queue has drained.
            postProcess();
        });
    }

    @Override
    public void onConnectionSuspended() {
        getTaskExecutor().execute(new TaskDispatcher(this, null, 3));
    }

    /** The service went away: the next call connects anew. */
    public static void handleConnection(ServiceConnector connector, ComponentName name) {
        // Unlike disconnect(), this clears the fields without calling client.disconnect; pending
        // work waits until the next submit starts a bind.
        connector.checkThread();
        connector.remoteService = null;
        connector.client = null;
    }

    @Override
    public void onConnectionFailed(String reason) {
        getTaskExecutor().execute(() -> {
            // Everything queued is lost; clearing client lets the next submit try a fresh bind.
            logger().error.logWithTwoArgs("Discarding data. Failed to connect to service", reason, this.pending.size());
            this.pending.clear();
            this.queuedTooLongTask.cancel();
            this.client = null;
        });
    }

    /** Restarts the inactivity time-out after a call to the service. */
    public void postProcess() {
        checkThread();
        this.inactivityTask.schedule(INACTIVITY_MILLIS);
    }

    public AppMetadata getAppMetadata(boolean unused) {
        // Goes through SessionConfig.checkReady, so this throws until that component is
        // initialized.
        return getSessionConfig().getAppMetadata();
    }

    public void logEvent(EventParams2 event) {
        // Metadata is read when the call is made, so queued work carries the metadata of that
        // moment, not of the later bind.
        submit(new EventSender(this, true, false, event, getAppMetadata(false), null));
    }

    public void setUserAttribute(UserAttributeParcel attribute) {
        submit(new EventSender(this, true, false, attribute, getAppMetadata(false), null));
    }

    /** Sends an event, user property or conditional property with the app's metadata. */
    public void dispatch(InstanceIdSource remote, AbstractSafeParcelable parcelable, AppMetadata appMetadata) {
        try {
            // A parcel of any other type is not sent and raises nothing.
            if (parcelable instanceof EventParams2) {
                remote.logEvent((EventParams2) parcelable, appMetadata);
            } else if (parcelable instanceof UserAttributeParcel) {
                remote.setUserAttribute((UserAttributeParcel) parcelable, appMetadata);
            } else if (parcelable instanceof ConditionalUserProperty) {
                remote.setConditionalProperty((ConditionalUserProperty) parcelable, appMetadata);
            }
        } catch (RemoteException e) {
            // A failed send is only logged; the data is not queued again.
            logger().error.logWithOneArg("Failed to send data to the service", e);
        }
    }

    /** Drops the service connection, so that the next call connects anew. */
    public void reset() {
        disconnect();
    }

    /** Has the service wipe this app's data. */
    public void flush() {
        // Read on the calling thread before queuing, as in logEvent.
        AppMetadata appMetadata = getAppMetadata(false);
        submit(() -> {
            try {
                // remoteService is set here, because submit runs work only when connected, and
                // onConnected sets it before draining the queue.
                this.remoteService.resetData(appMetadata);
                postProcess();
            } catch (RemoteException e) {
                logger().error.logWithOneArg("Failed to reset data on the service", e);
            }
        });
    }
}
