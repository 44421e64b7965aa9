package app.analytics;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Copies the request fields, checks that it runs on the worker with the connector initialized, then
 * hands the real work to a SessionTask on the connector's worker. The app metadata is read here,
 * before the hop, and passed along.
 */
public final class UploadRunnable implements Runnable {

    public final AppMeasurementImpl appMeasurement;
    public final AtomicReference resultRef;
    public final String origin;
    public final String name;
    public final String value;
    public final boolean forceRefresh;

    @Override
    public final void run() {
        ServiceConnector connector = appMeasurement.getScheduler();
        AtomicReference resultRef = this.resultRef;
        String origin = this.origin;
        String name = this.name;
        String value = this.value;
        boolean forceRefresh = this.forceRefresh;
        // Both checks run before getAppMetadata, so the metadata is only fetched on the worker,
        // with the connector initialized.
        connector.checkThread();
        connector.checkReady();
        AppMetadata appMetadata = connector.getAppMetadata(false);
        connector.submit(new SessionTask(connector, resultRef, origin, name, value, forceRefresh, appMetadata));
    }

    public UploadRunnable(AppMeasurementImpl appMeasurementImpl, AtomicReference atomicReference, String origin, String name, String value, boolean forceRefresh) {
        this.appMeasurement = appMeasurementImpl;
        this.resultRef = atomicReference;
        this.origin = origin;
        this.name = name;
        this.value = value;
        this.forceRefresh = forceRefresh;
    }
}
