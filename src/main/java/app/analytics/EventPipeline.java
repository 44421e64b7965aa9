/*
 * A measurement component with no behaviour of its own beyond what AnalyticsComponent gives it.
 */
package app.analytics;

/**
 * The first component that the start on the worker (TaskRunner kind 2) creates and initializes.
 */
public final class EventPipeline extends AnalyticsComponent {
    public EventPipeline(MeasurementManager measurementManager) {
        super(measurementManager);
    }
}
