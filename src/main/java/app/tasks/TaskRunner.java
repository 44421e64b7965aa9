/*
 * Runs one of ten jobs from a single Runnable, chosen by the integer kind; each job casts target
 * and payload to the types it expects. The jobs deliver sign-in results, report the install
 * referrer, start up measurement and handle a stored app-id change, set a conditional user
 * property, end a screen, send the current screen or app metadata to a remote service, queue a
 * runnable on an app service, pass a task result to a listener, time out a messenger request, and,
 * for any other kind, dispatch an intent job. The constructor never checks types, so a kind paired
 * with the wrong target or payload fails only inside run() with a ClassCastException. Kind 4
 * chains into kind 5 by submitting a new TaskRunner to the scheduler.
 */
package app.tasks;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import app.accounts.AccountAccessor;
import app.accounts.ResolveAccountResponse;
import app.analytics.AnalyticsConstants;
import app.analytics.AppService;
import app.analytics.AppConfig;
import app.analytics.AppMeasurementImpl;
import app.analytics.AppMetadata;
import app.analytics.AppTaskRunnable;
import app.analytics.ComponentBase;
import app.analytics.ConditionalUserProperty;
import app.analytics.EventPipeline;
import app.analytics.EventProcessor;
import app.analytics.EventStore;
import app.analytics.LevelLogger;
import app.analytics.LogFormatter;
import app.analytics.LongPreference;
import app.analytics.MeasurementController;
import app.analytics.InstanceIdSource;
import app.analytics.MeasurementManager;
import app.analytics.PreferenceStore;
import app.analytics.ReceiverRegistration;
import app.analytics.ScreenInfo;
import app.analytics.ServiceConnector;
import app.analytics.SessionConfig;
import app.analytics.SettingsStore;
import app.analytics.StringPreference;
import app.analytics.ValueUtils;
import app.async.CompletionHolder;
import app.common.ConnectionResult;
import app.ipc.IntentJob;
import app.ipc.IntentService;
import app.ipc.MessengerClient;
import app.ipc.PendingRequest;
import app.ipc.RequestError;
import app.signin.SignInResponse;
import tasks.Task;
import util.AppInfoProvider;

/**
 * Runs tasks
 */
public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run(): 0 through 9 pick specific jobs, and any other value falls
     * through to the intent-dispatch default.
     */
    public final int kind;
    /**
     * Object the job acts on; its type depends on kind, for example RemoteService for 0,
     * LogFormatter for 1, MeasurementManager for 2, ServiceConnector for 5 and 6, and
     * PendingRequest for 9.
     */
    public final Object target;
    /**
     * Argument of the job; kind 1 reads its MeasurementManager from here rather than from target,
     * and kind 5 treats a null payload as "no current screen".
     */
    public final Object payload;

    /**
     * Stores instance as target and payload as payload, in that order, unlike the four-argument
     * constructor below.
     */
    public TaskRunner(Object instance, Object payload, int kind) {
        this.kind = kind;
        this.target = instance;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Sign-in delivery checks two results in sequence: the outer sign-in result, then the
            // resolve-account result. Only when both succeed does onSignInSuccess run, and
            // otherwise onConnectionFailed receives whichever result failed first.
            case 0: {
                RemoteService remoteService = (RemoteService) this.target;
                SignInResponse response = (SignInResponse) this.payload;
                Objects.requireNonNull(remoteService);
                ConnectionResult connectionResult = response.connectionResult;
                if (connectionResult.isSuccess()) {
                    ResolveAccountResponse resolveAccountResponse = response.resolveResponse;
                    // Reassigned so the failure branch reports the resolve-account result rather
                    // than the outer result, which already succeeded.
                    connectionResult = resolveAccountResponse.connectionResult;
                    if (connectionResult.isSuccess()) {
                        SignInCallbacks signInCallbacks = remoteService.callbacks;
                        AccountAccessor accountAccessor = resolveAccountResponse.getAccountAccessor();
                        Set<Scope> set = remoteService.scopes;
                        signInCallbacks.onSignInSuccess(accountAccessor, set);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder("Sign-in succeeded with resolve account failure: ");
                        String resultText = String.valueOf(connectionResult);
                        // Log.wtf gets a new Exception so the stack is recorded; the builder
                        // capacity only presizes the buffer, and the text is the prefix followed
                        // by the result's string form.
                        Log.wtf("SignInCoordinator", new StringBuilder(resultText.length() + 48).append(stringBuilder.append(resultText).toString()).toString(), new Exception());
                        remoteService.callbacks.onConnectionFailed(connectionResult);
                    }
                } else {
                    remoteService.callbacks.onConnectionFailed(connectionResult);
                }
                // Runs after all three outcomes, so the completion is always finished once a
                // response has been handled.
                remoteService.completion.finish();
                break;
            }
            // The reporter is created during kind 2 start-up. If it is still null, the job only
            // warns through the target LogFormatter and reports nothing.
            case 1: {
                ComponentBase referrerReporter = ((MeasurementManager) this.payload).referrerReporter;
                if (referrerReporter != null) {
                    Objects.requireNonNull(referrerReporter.host);
                    referrerReporter.reportReferrer(referrerReporter.host.context.getPackageName());
                    break;
                }
                ((LogFormatter) this.target).warning.log("Install Referrer Reporter is null");
                break;
            }
            // Measurement start-up must run on the worker thread, as checkThread enforces here and
            // again at 204. The pipeline, session config, settings store and service connector are
            // each initialized before being assigned to the manager, so the manager never holds an
            // uninitialized one.
            case 2: {
                MeasurementManager manager = (MeasurementManager) this.target;
                manager.getWorker().checkThread();
                String startupConfig = AnalyticsConstants.STARTUP_CONFIG.get();
                EventPipeline eventPipeline = new EventPipeline(manager);
                eventPipeline.initialize();
                manager.pipeline = eventPipeline;
                SessionConfig sessionConfig = new SessionConfig(manager);
                sessionConfig.initialize();
                manager.sessionConfig = sessionConfig;
                SettingsStore settingsStore = new SettingsStore(manager);
                settingsStore.initialize();
                manager.settings = settingsStore;
                ServiceConnector appServiceClient = new ServiceConnector(manager);
                appServiceClient.initialize();
                manager.serviceClient = appServiceClient;
                manager.screenInfo.initialize();
                manager.eventProcessor.initialize();
                // The referrer reporter exists only from this point on, which is why kind 1
                // tolerates null.
                manager.referrerReporter = new ComponentBase(manager, 0);
                SessionConfig sessionConfig2 = manager.sessionConfig;
                // A second start on the same session config throws IllegalStateException before
                // any session is started. Otherwise startSession runs, the host's
                // initialized-component counter rises by one, and the flag is set.
                if (sessionConfig2.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                sessionConfig2.startSession();
                sessionConfig2.host.initializedComponents.incrementAndGet();
                sessionConfig2.initialized = true;
                LevelLogger levelLogger = manager.formatter().info;
                manager.config.refresh();
                levelLogger.logWithOneArg("App measurement is starting up, version", 14711L);
                manager.formatter().info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                // The session id loaded here feeds the debug-logging hint below.
                sessionConfig.load();
                String value = sessionConfig.sessionId;
                // The debug hints appear only when the manager has no debug tag. If isDebugApp
                // accepts the id, the disable hint is logged; otherwise the enable command is
                // logged with the id appended.
                if (TextUtils.isEmpty(manager.debugTag)) {
                    LevelLogger levelLogger2;
                    if (manager.utils().isDebugApp(value)) {
                        levelLogger2 = manager.formatter().info;
                        value = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                    } else {
                        levelLogger2 = manager.formatter().info;
                        String hint = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ";
                        String sessionIdText = String.valueOf(value);
                        // String.valueOf turns a null id into "null", which is appended; only an
                        // empty id leaves the hint without a suffix. For example, id "abc" yields
                        // the hint ending in "abc".
                        value = sessionIdText.length() != 0 ? hint.concat(sessionIdText) : new String(hint);
                    }
                    levelLogger2.log(value);
                }
                manager.formatter().verbose.log("Debug-level message logging enabled");
                // A count mismatch only logs both numbers as a warning, and start-up continues.
                if (manager.expectedComponents != manager.initializedComponents.get()) {
                    manager.formatter().warning.logWithTwoArgs("Not all components initialized", Integer.valueOf(manager.expectedComponents), Integer.valueOf(manager.initializedComponents.get()));
                }
                // The manager is marked started here; the second half of the job re-reads the
                // target and re-checks the thread before touching preferences.
                manager.started = true;
                manager = (MeasurementManager) this.target;
                manager.getWorker().checkThread();
                // A stored value of zero means no install time was recorded, so the current
                // wall-clock time is written once; the clock is only null-checked, and
                // System.currentTimeMillis supplies the time.
                if (manager.preferences().installTime.get() == 0) {
                    LongPreference longPreference2 = manager.preferences().installTime;
                    Objects.requireNonNull(manager.clock);
                    longPreference2.set(System.currentTimeMillis());
                }
                // Zero likewise marks no stored first-open time; manager.startTime is persisted only
                // the first time.
                if (manager.preferences().lastOpen.get() == 0) {
                    manager.formatter().debug.logWithOneArg("Persisting first open", Long.valueOf(manager.startTime));
                    LongPreference longPreference = manager.preferences().lastOpen;
                    longPreference.set(manager.startTime);
                }
                // When isFirstRun() is false, the job only emits diagnostics, and only if data
                // collection is enabled. It warns about missing permissions, and about an
                // unregistered receiver or service only when AppInfoProvider reports not installed
                // and the config is not local, then always warns that uploading is not possible.
                if (!manager.isFirstRun()) {
                    if (manager.isDataCollectionEnabled()) {
                        if (!manager.utils().hasPermission("android.permission.INTERNET")) {
                            manager.formatter().warning.log("App is missing INTERNET permission");
                        }
                        if (!manager.utils().hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            manager.formatter().warning.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        if (!AppInfoProvider.getInstance(manager.context).isInstalled() && !manager.config.isLocal()) {
                            if (!ReceiverRegistration.isRegistered(manager.context)) {
                                manager.formatter().warning.log("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!ValueUtils.isServiceRegistered(manager.context)) {
                                manager.formatter().warning.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        manager.formatter().warning.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    // An app id counts as present if gmpAppId is non-empty, or, failing that, if
                    // adMobAppId is non-empty.
                    SessionConfig sessionConfig3 = manager.getSessionConfig();
                    sessionConfig3.load();
                    boolean hasAppId = !TextUtils.isEmpty(sessionConfig3.gmpAppId);
                    if (!hasAppId) {
                        sessionConfig3 = manager.getSessionConfig();
                        sessionConfig3.load();
                        hasAppId = !TextUtils.isEmpty(sessionConfig3.adMobAppId);
                    }
                    // With either app id set, compare against the stored ids and persist the current ones
                    if (hasAppId) {
                        manager.utils();
                        sessionConfig = manager.getSessionConfig();
                        sessionConfig.load();
                        value = sessionConfig.gmpAppId;
                        PreferenceStore preferenceStore = manager.preferences();
                        preferenceStore.checkThread();
                        String storedGmpAppId = preferenceStore.sharedPrefs().getString("gmp_app_id", null);
                        sessionConfig = manager.getSessionConfig();
                        sessionConfig.load();
                        String adMobAppId = sessionConfig.adMobAppId;
                        preferenceStore = manager.preferences();
                        preferenceStore.checkThread();
                        // When the current ids differ from the stored ones, collection preferences
                        // are wiped. Each branch carries across only the measurement-enabled
                        // setting; every other key, including install and open times, is lost.
                        if (ValueUtils.hasAppIdChanged(value, storedGmpAppId, adMobAppId, preferenceStore.sharedPrefs().getString("admob_app_id", null))) {
                            manager.formatter().info.log("Rechecking which service to use due to a GMP App Id change");
                            PreferenceStore preferenceStore2 = manager.preferences();
                            preferenceStore2.checkThread();
                            preferenceStore2.formatter().debug.log("Clearing collection preferences.");
                            // With the preserve flag on, the value from getMeasurementEnabled is
                            // restored after the clear only if it is non-null.
                            if (preferenceStore2.host.config.isFlagEnabled(AnalyticsConstants.PRESERVE_CONSENT_FLAG)) {
                                Boolean measurementEnabled = preferenceStore2.getMeasurementEnabled();
                                SharedPreferences.Editor edit = preferenceStore2.sharedPrefs().edit();
                                edit.clear();
                                edit.apply();
                                if (measurementEnabled != null) {
                                    preferenceStore2.setMeasurementEnabled(measurementEnabled);
                                }
                            } else {
                                // Without the flag, the raw key is restored only if it existed,
                                // read with a default of true; a store without the key stays
                                // without it.
                                boolean hasPrefMeasureKey = preferenceStore2.sharedPrefs().contains("measurement_enabled");
                                boolean storedMeasurementEnabled = true;
                                if (hasPrefMeasureKey) {
                                    preferenceStore2.checkThread();
                                    storedMeasurementEnabled = preferenceStore2.sharedPrefs().getBoolean("measurement_enabled", true);
                                }
                                SharedPreferences.Editor edit2 = preferenceStore2.sharedPrefs().edit();
                                edit2.clear();
                                edit2.apply();
                                if (hasPrefMeasureKey) {
                                    preferenceStore2.setMeasurementEnabled(storedMeasurementEnabled);
                                }
                            }
                            // The settings store must be initialized before its database is
                            // touched.
                            MeasurementManager.requireInitialized(manager.settings);
                            SettingsStore settingsStore2 = manager.settings;
                            Objects.requireNonNull(settingsStore2.host);
                            settingsStore2.checkThread();
                            try {
                                // Deletes every row of the messages table. The row count is logged
                                // only when positive, and a SQLiteException is logged without
                                // stopping the rest of the reset.
                                int deletedRows = settingsStore2.database().delete("messages", null, null) + 0;
                                if (deletedRows > 0) {
                                    settingsStore2.formatter().debug.logWithOneArg("Reset local analytics data. records", Integer.valueOf(deletedRows));
                                }
                            } catch (SQLiteException e) {
                                settingsStore2.formatter().warning.logWithOneArg("Error resetting local analytics data. error", e);
                            }
                            // After the local reset, the service client is reset and flushed.
                            // lastOpen is then rewritten with startTime because the clear removed
                            // it, and lastAppId is nulled.
                            manager.serviceClient.reset();
                            manager.serviceClient.flush();
                            LongPreference longPreference3 = manager.preferences().lastOpen;
                            longPreference3.set(manager.startTime);
                            manager.preferences().lastAppId.set(null);
                        }
                        // The current ids are saved whether or not a change was detected, so the
                        // next start compares against them.
                        preferenceStore = manager.preferences();
                        sessionConfig = manager.getSessionConfig();
                        sessionConfig.load();
                        value = sessionConfig.gmpAppId;
                        preferenceStore.checkThread();
                        SharedPreferences.Editor edit3 = preferenceStore.sharedPrefs().edit();
                        edit3.putString("gmp_app_id", value);
                        edit3.apply();
                        preferenceStore = manager.preferences();
                        sessionConfig = manager.getSessionConfig();
                        sessionConfig.load();
                        value = sessionConfig.adMobAppId;
                        preferenceStore.checkThread();
                        SharedPreferences.Editor edit4 = preferenceStore.sharedPrefs().edit();
                        edit4.putString("admob_app_id", value);
                        edit4.apply();
                        AppConfig appConfig = manager.config;
                        sessionConfig = manager.getSessionConfig();
                        sessionConfig.load();
                        value = sessionConfig.sessionId;
                        Objects.requireNonNull(appConfig);
                        // When the reset flag is enabled for this session id, the event store is
                        // reset and engagement is ended at the manager's start time with false.
                        if (appConfig.isEnabledFor(value, AnalyticsConstants.RESET_EVENT_STORE_FLAG)) {
                            EventStore eventStore = manager.eventStore;
                            long startTime = manager.startTime;
                            eventStore.checkThread();
                            eventStore.reset();
                            eventStore.endEngagement(startTime, false);
                        }
                    }
                    // The lastAppId preference loads lazily: the loaded flag stops repeat reads
                    // from SharedPreferences, and a missing key leaves null, which is copied into
                    // instanceId as is.
                    AppMeasurementImpl appMeasurementImpl = manager.getMeasurementImpl();
                    StringPreference stringPreference = manager.preferences().lastAppId;
                    if (!stringPreference.loaded) {
                        stringPreference.loaded = true;
                        stringPreference.value = stringPreference.owner.sharedPrefs().getString(stringPreference.key, null);
                    }
                    appMeasurementImpl.instanceId.set(stringPreference.value);
                    sessionConfig = manager.getSessionConfig();
                    sessionConfig.load();
                    // With both ids empty, the return leaves run() itself, skipping the
                    // deferred-collection flag, the flag reset and the service submission.
                    if (TextUtils.isEmpty(sessionConfig.gmpAppId)) {
                        sessionConfig = manager.getSessionConfig();
                        sessionConfig.load();
                        if (TextUtils.isEmpty(sessionConfig.adMobAppId)) {
                            return;
                        }
                    }
                    boolean isDataCollectionEnabled = manager.isDataCollectionEnabled();
                    // The deferred flag is written only when the key is absent and the config is
                    // not deferred. It stores the inverse of data collection, so collection
                    // enabled stores false.
                    if (!manager.preferences().sharedPreferences.contains("deferred_analytics_collection")) {
                        if (!manager.config.isDeferred()) {
                            PreferenceStore preferenceStore3 = manager.preferences();
                            boolean deferredCollection = !isDataCollectionEnabled;
                            preferenceStore3.checkThread();
                            preferenceStore3.formatter().debug.logWithOneArg("Updating deferred analytics collection", Boolean.valueOf(deferredCollection));
                            SharedPreferences.Editor edit5 = preferenceStore3.sharedPrefs().edit();
                            edit5.putBoolean("deferred_analytics_collection", deferredCollection);
                            edit5.apply();
                        }
                    }
                    AppConfig appConfig2 = manager.config;
                    sessionConfig = manager.getSessionConfig();
                    sessionConfig.load();
                    // Flags are reset when the app is not enabled for this session id or when data
                    // collection is enabled.
                    if (!appConfig2.isAppEnabled(sessionConfig.sessionId) || isDataCollectionEnabled) {
                        manager.getMeasurementImpl().resetFlags();
                    }
                    // The scheduler must be on its thread and ready before submitting. The task
                    // carries an empty AtomicReference, metadata from getAppMetadata(false) and
                    // kind 3.
                    ServiceConnector serviceClient = manager.getScheduler();
                    AtomicReference<String> atomicReference = new AtomicReference<>();
                    serviceClient.checkThread();
                    serviceClient.checkReady();
                    AppMetadata appMetadata = serviceClient.getAppMetadata(false);
                    serviceClient.submit(new AppTaskRunnable(serviceClient, atomicReference, appMetadata, 3));
                }
                break;
            }
            // Analytics is flushed before the lookup. The property is applied only when metadata
            // exists for its appId; otherwise it is dropped without a log.
            case 3: {
                EventProcessor eventProcessor = (EventProcessor) this.target;
                eventProcessor.analytics.flush();
                eventProcessor = (EventProcessor) this.target;
                ConditionalUserProperty conditionalUserProperty = (ConditionalUserProperty) this.payload;
                Objects.requireNonNull(eventProcessor.analytics);
                AppMetadata appMetadata = eventProcessor.analytics.lookupMetadata(conditionalUserProperty.appId);
                if (appMetadata != null) {
                    eventProcessor.analytics.setConditionalProperty(conditionalUserProperty, appMetadata);
                    break;
                }
                break;
            }
            // Ends the payload screen with false, clears currentScreen, then queues a kind-5
            // runner whose null payload tells the remote service there is no current screen.
            case 4: {
                ScreenInfo screenInfo = (ScreenInfo) this.payload;
                MeasurementController measurementController = (MeasurementController) this.target;
                MeasurementController.sendScreenEnd(measurementController, screenInfo, false);
                measurementController = (MeasurementController) this.target;
                measurementController.currentScreen = null;
                ServiceConnector serviceClient = measurementController.getScheduler();
                serviceClient.checkThread();
                serviceClient.checkReady();
                // Uses the three-argument constructor, so serviceClient becomes the target and
                // null the payload.
                serviceClient.submit(new TaskRunner(serviceClient, null, 5));
                break;
            }
            // Sends the current screen to the remote service; a missing service only logs a
            // warning.
            case 5: {
                ServiceConnector serviceClient = (ServiceConnector) this.target;
                InstanceIdSource remote = serviceClient.remoteService;
                if (remote == null) {
                    serviceClient.formatter().warning.log("Failed to send current screen to service");
                    break;
                } else {
                    try {
                        long time;
                        String screenName;
                        String className;
                        String packageName;
                        // A null payload sends time 0 with null names; the package name is sent in
                        // both branches.
                        if (((ScreenInfo) this.payload) == null) {
                            packageName = ((ServiceConnector) this.target).host.context.getPackageName();
                            time = 0;
                            screenName = null;
                            className = null;
                        } else {
                            time = ((ScreenInfo) this.payload).id;
                            screenName = ((ScreenInfo) this.payload).name;
                            className = ((ScreenInfo) this.payload).screenClass;
                            packageName = ((ServiceConnector) this.target).host.context.getPackageName();
                        }
                        // postProcess runs only after a successful call; a RemoteException is
                        // logged and skips it.
                        remote.logWithTimestamp(time, screenName, className, packageName);
                        ((ServiceConnector) this.target).postProcess();
                    } catch (RemoteException remoteException) {
                        ((ServiceConnector) this.target).formatter().warning.logWithOneArg("Failed to send current screen to the service", remoteException);
                    }
                }
                break;
            }
            // Passes the payload AppMetadata to performUpload, with the same null-service and
            // RemoteException handling as kind 5.
            case 6: {
                ServiceConnector serviceClient = (ServiceConnector) this.target;
                InstanceIdSource remote = serviceClient.remoteService;
                if (remote == null) {
                    serviceClient.formatter().warning.log("Failed to send measurementEnabled to service");
                    break;
                } else {
                    try {
                        remote.performUpload((AppMetadata) this.payload);
                        ((ServiceConnector) this.target).postProcess();
                    } catch (RemoteException remoteException2) {
                        ((ServiceConnector) this.target).formatter().warning.logWithOneArg("Failed to send measurementEnabled to the service", remoteException2);
                    }
                }
                break;
            }
            // The target runnable is queued rather than run. The engine is flushed, initialized,
            // and its pending list is created on first use, then the runnable is appended and the
            // engine flushed again.
            case 7: {
                ((AppService) this.payload).flush();
                AppService analyticsEngine = (AppService) this.payload;
                Runnable runnable = (Runnable) this.target;
                analyticsEngine.ensureInitialized();
                if (analyticsEngine.pending == null) {
                    analyticsEngine.pending = new ArrayList<>();
                }
                analyticsEngine.pending.add(runnable);
                ((AppService) this.payload).flush();
                break;
            }
            // The listener is read and called while holding the holder's lock; with no listener
            // the task result is never requested.
            case 8: {
                Object task = this.payload;
                synchronized (((CompletionHolder) this.target).lock) {
                    CompletionHolder completionHolder = (CompletionHolder) this.target;
                    if (completionHolder.listener != null) {
                        completionHolder.listener.onComplete(((Task) task).getResult());
                    }
                }
                break;
            }
            // Under the client's monitor the request id is looked up. A request that is still
            // pending is removed, failed with RequestError code 3, and the client checks whether
            // it is empty. An id already removed makes this timeout do nothing.
            case 9: {
                MessengerClient messengerClient = (MessengerClient) this.payload;
                int requestId = ((PendingRequest) this.target).id;
                synchronized (messengerClient) {
                    PendingRequest pendingRequest = messengerClient.requests.get(requestId);
                    if (pendingRequest != null) {
                        Log.w("MessengerIpcClient", new StringBuilder(31).append("Timing out request: ").append(requestId).toString());
                        messengerClient.requests.remove(requestId);
                        pendingRequest.fail(new RequestError(3, "Timed out waiting for response"));
                        messengerClient.checkEmpty();
                    }
                }
                break;
            }
            // Any kind outside 0 through 9 dispatches the job's intent to the service handler. The
            // debug line is written only when DEBUG is loggable for the tag.
            default: {
                if (Log.isLoggable("EnhancedIntentService", Log.DEBUG)) {
                    Log.d("EnhancedIntentService", "bg processing of the intent starting now");
                }
                IntentService intentService = (IntentService) this.target;
                // The job is completed only after dispatch returns, so an exception from the
                // handler skips complete().
                intentService.handler.dispatch(((IntentJob) this.payload).intent);
                ((IntentJob) this.payload).complete();
            }
        }
    }

    // Note the swapped order: the first argument becomes the payload, the second the target.
    public TaskRunner(Object payload, Object instance, int kind, b.ConstructorMarker marker) {
        // The marker is never read; it only gives this constructor a signature distinct from the
        // three-argument one.
        this.kind = kind;
        this.payload = payload;
        this.target = instance;
    }
}
