package app.analytics;

/**
 * A part of the AppService engine, initialized once before use.
 */
public abstract class NetworkComponent {
    public final AppService app;
    private boolean initialized;

    public NetworkComponent(AppService appService) {
        this.app = appService;
    }

    /** Whether the component is usable without initialize(). */
    public abstract boolean isEnabled();

    public void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        this.initialized = true;
    }

    public void checkReady() {
        if (!this.initialized && !isEnabled()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public LogFormatter getLogger() {
        return this.app.measurement.getLogger();
    }
}
