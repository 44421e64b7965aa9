/*
 * Runs one of several deferred jobs chosen by an integer kind, casting the untyped target and two
 * arguments to the types that job needs. Kinds 0 to 2 prepare the processor's engine, then apply a
 * conditional user property, log an event built from stored app info, or remove a user attribute
 * inside a storage transaction. Kind 3 fetches an app instance id from a remote source into a
 * shared AtomicReference while holding its monitor, then notifies the waiting thread. Any other
 * kind hands one intent to an IntentHandler and finishes another. Callers must pair each kind with
 * matching argument types, or a cast fails at run time.
 */
package app.analytics;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import app.intent.IntentHandler;

import java.util.concurrent.atomic.AtomicReference;

public final class AppTaskRunnable implements Runnable {
    /**
     * Selects the switch branch in run(); 0 to 3 have their own branches and every other value
     * falls to the intent branch.
     */
    public final int kind;
    /**
     * The types of target, first and second depend on kind; for kind 1, for example, first is an
     * EventParams2 and second is the app id String.
     */
    public final Object target;
    public final Object first;
    public final Object second;

    public AppTaskRunnable(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                EventProcessor processor = (EventProcessor) this.target;
                // Kinds 0 to 2 each call prepare() on the engine before using it.
                processor.engine.prepare();
                processor.engine.handleConditionalUserProperty((ConditionalUserProperty) this.first, (AppMetadata) this.second);
                return;
            }
            case 1: {
                EventProcessor processor = (EventProcessor) this.target;
                EventParams2 eventParams = (EventParams2) this.first;
                String appId = (String) this.second;
                processor.engine.prepare();
                AppService engine = processor.engine;
                AppInfo appInfo = engine.storage().getAppInfo(appId);
                // The metadata built below comes from this stored info, so the event is dropped
                // when there is no info or its version string is empty.
                if (appInfo == null || TextUtils.isEmpty(appInfo.getAppVersion())) {
                    engine.runtime.getLogger().debug.logArg("No app data available; dropping event", appId);
                    return;
                }
                // Three outcomes: null is logged as a warning (except for "_ui" events) but the
                // event is still logged, false drops the event, and true goes straight on.
                Boolean versionMatches = engine.checkAppVersion(appInfo);
                if (versionMatches == null) {
                    if (!"_ui".equals(eventParams.name)) {
                        engine.runtime.getLogger().warning.logArg("Could not find package. appId", LogFormatter.sanitize(appId));
                    }
                } else if (!versionMatches.booleanValue()) {
                    engine.runtime.getLogger().error.logArg("App version does not match; dropping event. appId", LogFormatter.sanitize(appId));
                    return;
                }
                // Most fields are copied from the stored AppInfo; the rest are fixed values such
                // as null, false, 0L and 0.
                engine.logEvent(eventParams, new AppMetadata(appId, appInfo.getGmpAppId(), appInfo.getAppVersion(), appInfo.getAppVersionCode(), appInfo.getAppStore(), appInfo.getGmpVersion(), appInfo.getInstallTime(), null, appInfo.isMeasurementEnabled(), false, appInfo.getAdMobAppId(), appInfo.getDynamiteVersion(), 0L, 0, appInfo.isAdIdCollectionEnabled(), appInfo.getSafelistedEvents(), false, appInfo.getGaAppId()));
                return;
            }
            case 2: {
                EventProcessor processor = (EventProcessor) this.target;
                UserAttributeParcel userAttributeParcel = (UserAttributeParcel) this.first;
                AppMetadata metadata = (AppMetadata) this.second;
                processor.engine.prepare();
                AppService engine = processor.engine;
                engine.checkReady();
                engine.ensureInitialized();
                // With neither a gmp app id nor an AdMob app id, nothing is stored or removed.
                if (!TextUtils.isEmpty(metadata.gmpAppId) || !TextUtils.isEmpty(metadata.adMobAppId)) {
                    // When measurement is disabled, the metadata is still stored but the user
                    // property is kept.
                    if (!metadata.measurementEnabled) {
                        engine.storeAppMetadata(metadata);
                        return;
                    }
                    engine.runtime.getLogger().debug.logArg("Removing user property", engine.runtime.formatter().formatUserProperty(userAttributeParcel.name));
                    // Storing the metadata and deleting the attribute share one transaction;
                    // setTransactionSuccessful is reached only if both succeed, and endTransaction
                    // runs in finally on every path.
                    engine.storage().beginTransaction();
                    try {
                        engine.storeAppMetadata(metadata);
                        engine.storage().deleteUserAttribute(metadata.appId, userAttributeParcel.name);
                        engine.storage().setTransactionSuccessful();
                        engine.runtime.getLogger().debug.logArg("User property removed", engine.runtime.formatter().formatUserProperty(userAttributeParcel.name));
                        return;
                    } finally {
                        engine.storage().endTransaction();
                    }
                } else {
                    return;
                }
            }
            case 3:
                // Holding this monitor is also what allows the notify() calls below, which throw
                // IllegalMonitorStateException without it.
                synchronized (((AtomicReference) this.first)) {
                    try {
                        // A RemoteException is logged and falls through to the final notify; any
                        // other throwable reaches the outer handler, which notifies before
                        // rethrowing.
                        try {
                            InstanceIdSource instanceIdSource = ((ServiceConnector) this.target).remoteService;
                            if (instanceIdSource == null) {
                                ((ServiceConnector) this.target).logger().error.log("Failed to get app instance id");
                            } else {
                                ((AtomicReference) this.first).set(instanceIdSource.getAppInstanceId((AppMetadata) this.second));
                                // A null result leaves the cached instance id and the stored
                                // preference unchanged, but postProcess still runs.
                                String appInstanceId = (String) ((AtomicReference) this.first).get();
                                if (appInstanceId != null) {
                                    ServiceConnector appServiceClient = (ServiceConnector) this.target;
                                    appServiceClient.getEventLogger().instanceId.set(appInstanceId);
                                    appServiceClient.manager.preferences().lastAppId.set(appInstanceId);
                                }
                                ((ServiceConnector) this.target).postProcess();
                            }
                        } catch (RemoteException e) {
                            ((ServiceConnector) this.target).logger().error.logArg("Failed to get app instance id", e);
                        }
                    } catch (Throwable th) {
                        ((AtomicReference) this.first).notify();
                        throw th;
                    }
                    // Wake the thread waiting for the instance id on every path
                    ((AtomicReference) this.first).notify();
                }
                return;
            default:
                IntentHandler intentHandler = (IntentHandler) this.target;
                Intent intent = (Intent) this.first;
                Intent intent2 = (Intent) this.second;
                // The first intent is processed before the second one is finished.
                intentHandler.processIntent(intent);
                intentHandler.finishIntent(intent2);
                return;
        }
    }
}
