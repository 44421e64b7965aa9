package app.analytics;

/**
 * The analytics settings: each one a key of the app's manifest meta-data and the value used when
 * the app sets none.
 */
public final class AnalyticsConstants {
    /** Whether app installs are recorded with their first-open time. */
    public static final Flag<Boolean> APP_INSTALL_FLAG = new Flag<>("analytics.app_install", Boolean.TRUE);
    /** Whether a screen change ends the previous screen's engagement. */
    public static final Flag<Boolean> SCREEN_ENGAGEMENT_FLAG = new Flag<>("analytics.screen_engagement", Boolean.TRUE);
    /** Whether measurement runs for the app. */
    public static final Flag<Boolean> MEASUREMENT_ENABLED_FLAG = new Flag<>("analytics.measurement_enabled", Boolean.TRUE);
    /** The app's id at the measurement service; none by default. */
    public static final Flag<String> GMP_APP_ID = new Flag<>("analytics.gmp_app_id", "");
    /** Where the engine fetches its configuration; none by default. */
    public static final Flag<String> UPLOAD_URL = new Flag<>("analytics.upload_url", "");

    private AnalyticsConstants() {
    }

    public static final class Flag<T> {
        public final String key;
        public final T defaultValue;

        public Flag(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public T get() {
            return this.defaultValue;
        }
    }
}
