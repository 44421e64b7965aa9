package app.analytics;

import android.content.Context;

import util.CharArrayMixer;

/**
 * Holds the measurement components of one app and their worker, and starts them: a host app calls
 * getInstance(context) once, from its Application.
 */
public final class MeasurementManager {
    private static MeasurementManager instance;

    public final Context context;
    public final AppConfig config;
    public final CharArrayMixer clock = new CharArrayMixer();
    public final long startTime = System.currentTimeMillis();
    private final LogFormatter logger = new LogFormatter();
    private final MeasurementUtils utils = new MeasurementUtils();
    private final TaskExecutor worker;
    public final SettingsStore settings;
    public final EventStore eventStore;
    private final PreferenceStore preferences;
    private final SessionConfig sessionConfig;
    private final BackgroundTracker backgroundTracker;
    private final MeasurementController controller;
    private final AppMeasurementImpl measurementImpl;
    private final ServiceConnector scheduler;

    public MeasurementManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = new AppConfig(this.context);
        this.worker = new TaskExecutor(this);
        this.settings = new SettingsStore(this);
        this.preferences = new PreferenceStore(this);
        this.sessionConfig = new SessionConfig(this);
        this.eventStore = new EventStore(this);
        this.backgroundTracker = new BackgroundTracker(this);
        this.controller = new MeasurementController(this);
        this.measurementImpl = new AppMeasurementImpl(this);
        this.scheduler = new ServiceConnector(this);
        for (ComponentBase component : new ComponentBase[] {this.worker, this.settings, this.preferences, this.sessionConfig, this.eventStore,
                this.backgroundTracker, this.controller, this.measurementImpl, this.scheduler}) {
            component.initialize();
        }
        this.logger.info.logWithOneArg("App measurement is starting up, version", 14711L);
    }

    /** The app's manager, created and started on the first call. */
    public static synchronized MeasurementManager getInstance(Context context) {
        if (instance == null) {
            instance = new MeasurementManager(context);
        }
        return instance;
    }

    public static void requireInitialized(ComponentBase component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass().getSimpleName());
        }
    }

    public void stop() {
        this.worker.stop();
    }

    public TaskExecutor getWorker() {
        return this.worker;
    }

    public LogFormatter getLogger() {
        return this.logger;
    }

    public MeasurementUtils getUtils() {
        return this.utils;
    }

    public PreferenceStore preferences() {
        requireInitialized(this.preferences);
        return this.preferences;
    }

    public SessionConfig getSessionConfig() {
        requireInitialized(this.sessionConfig);
        return this.sessionConfig;
    }

    public BackgroundTracker getBackgroundTracker() {
        requireInitialized(this.backgroundTracker);
        return this.backgroundTracker;
    }

    public MeasurementController getController() {
        requireInitialized(this.controller);
        return this.controller;
    }

    public AppMeasurementImpl getMeasurementImpl() {
        requireInitialized(this.measurementImpl);
        return this.measurementImpl;
    }

    public ServiceConnector getScheduler() {
        requireInitialized(this.scheduler);
        return this.scheduler;
    }
}
