/*
 * Gives analytics components access to services held by a shared MeasurementManager. The settings
 * and event stores go through requireInitialized before they are returned. The thread and
 * initialization checks are handed to the manager's worker, and the remaining getters pass
 * straight through to the manager.
 */
package app.analytics;

import java.util.Objects;

public class AnalyticsComponent extends ComponentBase {
    public AnalyticsComponent(MeasurementManager measurementManager) {
        // The superclass call has to come first, so the null check on the manager runs only after
        // the superclass has already received it.
        super(measurementManager, 1);
        Objects.requireNonNull(measurementManager, "null reference");
    }

    public SettingsStore getSettings() {
        MeasurementManager measurementManager = this.manager;
        MeasurementManager.requireInitialized(measurementManager.settings);
        return measurementManager.settings;
    }

    public EventStore getEventStore() {
        MeasurementManager measurementManager = this.manager;
        MeasurementManager.requireInitialized(measurementManager.eventStore);
        return measurementManager.eventStore;
    }

    @Override
    public void checkThread() {
        this.manager.getWorker().checkThread();
    }

    @Override
    public void checkInitialized() {
        this.manager.getWorker().checkInitialized();
    }

    public void abort() {
        this.manager.stop();
        throw null;
    }

    public BackgroundTracker getHelper() {
        return this.manager.getBackgroundTracker();
    }

    public AppMeasurementImpl getEventLogger() {
        return this.manager.getMeasurementImpl();
    }

    public SessionConfig getSessionConfig() {
        return this.manager.getSessionConfig();
    }

    public ServiceConnector getScheduler() {
        return this.manager.getScheduler();
    }

    public MeasurementController getController() {
        return this.manager.getController();
    }
}
