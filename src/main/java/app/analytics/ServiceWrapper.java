/*
 * Both methods only post an AppDataTask to the worker and return before anything is stored or
 * wiped; the kind argument, 0 or 1, picks which of the two happens. app and appService hold the
 * same engine.
 */
package app.analytics;

/**
 * Hands app metadata to the engine's worker: AppDataTask stores it, or wipes the app's data.
 */
public final class ServiceWrapper {
    public final AppService app;
    /** The same engine, read under this name by TaskDispatcher. */
    public final AppService appService;

    public ServiceWrapper(AppService appService) {
        this.app = appService;
        this.appService = appService;
    }

    public void storeAppMetadata(AppMetadata appMetadata) {
        this.app.measurement.getWorker().execute(new AppDataTask(this, appMetadata, 0));
    }

    public void resetData(AppMetadata appMetadata) {
        this.app.measurement.getWorker().execute(new AppDataTask(this, appMetadata, 1));
    }
}
