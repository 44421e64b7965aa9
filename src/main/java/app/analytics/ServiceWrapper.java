package app.analytics;

/**
 * Hands app metadata to the engine's worker: AppDataTask stores it, or wipes the app's data.
 */
public final class ServiceWrapper {
    public final AppService app;

    public ServiceWrapper(AppService appService) {
        this.app = appService;
    }

    public void storeAppMetadata(AppMetadata appMetadata) {
        this.app.measurement.getWorker().execute(new AppDataTask(this, appMetadata, 0));
    }

    public void resetData(AppMetadata appMetadata) {
        this.app.measurement.getWorker().execute(new AppDataTask(this, appMetadata, 1));
    }
}
