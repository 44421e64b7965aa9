package app.analytics;

/**
 * A part of the measurement manager: reaches the manager's worker, log and helpers, and is
 * initialized once before use.
 */
public class ComponentBase {
    public final MeasurementManager manager;
    /** The same manager, read under these names by some callers. */
    public final MeasurementManager appMeasurement;
    public final MeasurementManager runtime;
    public final MeasurementManager host;
    public final int kind;
    public boolean initialized;

    public ComponentBase(MeasurementManager measurementManager, int kind) {
        this.manager = measurementManager;
        this.appMeasurement = measurementManager;
        this.runtime = measurementManager;
        this.host = measurementManager;
        this.kind = kind;
    }

    public void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        onInitialize();
        this.initialized = true;
    }

    /** Set-up run once by initialize(). */
    protected void onInitialize() {
    }

    public void checkReady() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void checkThread() {
        this.manager.getWorker().checkThread();
    }

    public void checkOnWorkerThread() {
        checkThread();
    }

    public void checkInitialized() {
        this.manager.getWorker().checkInitialized();
    }

    public LogFormatter getLogger() {
        return this.manager.getLogger();
    }

    public LogFormatter logger() {
        return this.manager.getLogger();
    }

    public LogFormatter formatter() {
        return this.manager.getLogger();
    }

    public MeasurementUtils getUtils() {
        return this.manager.getUtils();
    }

    public TaskExecutor getTaskExecutor() {
        return this.manager.getWorker();
    }
}
