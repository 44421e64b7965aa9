package app.analytics;

/**
 * The manager's settings component.
 */
public final class SettingsStore extends AnalyticsComponent {
    public SettingsStore(MeasurementManager measurementManager) {
        super(measurementManager);
    }
}
