/*
 * Builds the measurement components for one application context. It initializes the core ones at
 * once and queues the start that sets up the rest on the worker. Components reach each other
 * through the manager's getters. The checked getters throw until their component is both created
 * and initialized, so session config and the scheduler cannot be used before the start has made
 * them ready. Data collection needs two network permissions and a stored choice that falls back to
 * the app config.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import app.tasks.TaskRunner;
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
    private final MeasurementUtils utils;
    private final TaskExecutor worker;
    /** Counts of the components created and of those initialized, which the start compares. */
    public int expectedComponents;
    public final AtomicInteger initializedComponents = new AtomicInteger();
    public SettingsStore settings;
    public final EventStore eventStore;
    private final PreferenceStore preferences;
    public SessionConfig sessionConfig;
    public BackgroundTracker eventProcessor;
    public MeasurementController screenInfo;
    private final AppMeasurementImpl measurementImpl;
    public ServiceConnector serviceClient;
    public EventPipeline pipeline;
    /** The install referrer reporter, a ComponentBase of kind 0. */
    public ComponentBase referrerReporter;
    public String debugTag;
    public boolean started;

    public MeasurementManager(Context context) {
        // The application context is kept when there is one, so the manager does not hold on to an
        // activity or service that passed itself in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = new AppConfig(this.context);
        this.utils = new MeasurementUtils(this.context);
        this.worker = new TaskExecutor(this);
        this.preferences = new PreferenceStore(this);
        this.eventStore = new EventStore(this);
        this.eventProcessor = new BackgroundTracker(this);
        this.screenInfo = new MeasurementController(this);
        this.measurementImpl = new AppMeasurementImpl(this);
        // The worker is initialized first, before any other component checks threads or queues
        // tasks on it. BackgroundTracker and MeasurementController are created here but left
        // uninitialized.
        for (ComponentBase component : new ComponentBase[] {this.worker, this.preferences, this.eventStore, this.measurementImpl}) {
            component.initialize();
        }
        // The start (TaskRunner kind 2) creates and initializes the other components on the worker; the
        // install referrer is read after it, through the reporter it creates, and a campaign found there
        // is logged once.
        this.worker.execute(new TaskRunner(this, null, 2));
        // This second TaskRunner is queued after the start and receives the log and the manager.
        this.worker.execute(new TaskRunner(this.logger, this, 1));
    }

    /** The app's manager, created and started on the app's first call. */
    public static synchronized MeasurementManager getInstance(Context context) {
        // A new manager replaces the old one when the application context changes. The lifecycle
        // callbacks are registered only for a new manager, so repeated calls for one app register
        // them once.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MeasurementManager(context);
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(instance.getMeasurementImpl(), null));
        }
        return instance;
    }

    public static void requireInitialized(ComponentBase component) {
        // The IllegalStateException message tells a missing component apart from one not yet
        // initialized.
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

    public LogFormatter formatter() {
        return this.logger;
    }

    public MeasurementUtils utils() {
        return this.utils;
    }

    public MeasurementUtils getUtils() {
        return this.utils;
    }

    public PreferenceStore preferences() {
        // The preference store is initialized in the constructor, so this check passes on any
        // manager that was fully built.
        requireInitialized(this.preferences);
        return this.preferences;
    }

    public SessionConfig getSessionConfig() {
        // sessionConfig and serviceClient are created by the start on the worker; until then these
        // getters throw "Component not created".
        requireInitialized(this.sessionConfig);
        return this.sessionConfig;
    }

    /**
     * The start initializes the next two; activity callbacks may reach them on the main thread before
     * it has run, and their work is queued on the worker behind it.
     */
    public BackgroundTracker getBackgroundTracker() {
        return this.eventProcessor;
    }

    public MeasurementController getController() {
        return this.screenInfo;
    }

    public AppMeasurementImpl getMeasurementImpl() {
        requireInitialized(this.measurementImpl);
        return this.measurementImpl;
    }

    public ServiceConnector getScheduler() {
        requireInitialized(this.serviceClient);
        return this.serviceClient;
    }

    /** Measurement can run: the app may use the network and collects data. */
    public boolean isFirstRun() {
        // All three must hold; a missing permission makes this false whatever the stored choice
        // is.
        return this.utils.hasPermission("android.permission.INTERNET") && this.utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && isDataCollectionEnabled();
    }

    /** The app's stored choice, if any, else its manifest setting. */
    public boolean isDataCollectionEnabled() {
        // Reading through preferences() means this throws before the preference store is
        // initialized.
        Boolean enabled = preferences().getMeasurementEnabled();
        return enabled != null ? enabled : this.config.isAppEnabled(this.context.getPackageName());
    }
}
