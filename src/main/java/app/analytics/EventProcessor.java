/*
 * Turns each incoming call into a task and queues it on the measurement worker. The calls return
 * at once, and the work itself runs on the worker.
 */
package app.analytics;

/**
 * The engine's entry for what the measured apps send: each call is handed to the engine's worker,
 * where ServiceTask (events, user properties, conditional user properties) or AppTaskRunnable
 * (removed user properties and conditional properties) runs it.
 */
public final class EventProcessor {
    /** The engine, read under these names by the tasks. */
    public final AppService manager;
    public final AppService analytics;
    public final AppService engine;

    public EventProcessor(AppService appService) {
        this.manager = appService;
        this.analytics = appService;
        this.engine = appService;
    }

    public void logEvent(EventParams2 event, AppMetadata appMetadata) {
        execute(new ServiceTask(this, event, appMetadata, 2));
    }

    /** A property without a value is removed. */
    public void setUserAttribute(UserAttributeParcel attribute, AppMetadata appMetadata) {
        // Example: an attribute whose value is null is queued as AppTaskRunnable kind 2; with any
        // value it becomes ServiceTask kind 3.
        execute(attribute.getValue() == null ? new AppTaskRunnable(this, attribute, appMetadata, 2) : new ServiceTask(this, attribute, appMetadata, 3));
    }

    /** A property without a value is removed. */
    public void setConditionalProperty(ConditionalUserProperty property, AppMetadata appMetadata) {
        execute(property.property.getValue() == null ? new AppTaskRunnable(this, property, appMetadata, 0) : new ServiceTask(this, property, appMetadata, 1));
    }

    private void execute(Runnable task) {
        // Reaches the worker through the engine's measurement field.
        this.manager.measurement.getWorker().execute(task);
    }
}
