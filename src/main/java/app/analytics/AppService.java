/*
 * Keeps per-app data in the SQLite store that uploadTask wraps, running on the measurement
 * manager's worker. Each event, user property, conditional property or instance-id request first
 * stores the caller's AppMetadata in the apps table, then writes its own rows. upload adds an
 * app_id query parameter to the configured address and hands it to the NetworkClient, with this
 * engine as Listener. onResult reads the app id back out of that address and stores the fetched
 * body as remote_config on the app's row. Data calls need both the worker thread and the
 * initialized flag that the engine's start sets.
 */
package app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The measurement engine: keeps each app's metadata in its SQLite store (UploadTask), and on each
 * scheduled upload fetches the app's configuration from the configured address (NetworkClient)
 * and keeps it. Runs on the manager's worker.
 */
public final class AppService implements Listener {
    public final MeasurementManager measurement;
    /** The same manager, read under these names by the tasks. */
    public final MeasurementManager core;
    public final MeasurementManager runtime;
    /** Work to run when the engine next flushes. */
    public List<Runnable> pending;
    public final Context context;
    public List<Long> pendingEventIds;
    public List<Long> pendingIds;
    public UploadTask uploadTask;
    /**
     * The engine's parts: the config fetch and the upload scheduling, and the stats and event parts,
     * which its start (TaskDispatcher kind 4) creates on the worker.
     */
    public NetworkClient configTask;
    public UploadService syncTask;
    public StatsTask statsTask;
    public EventSink eventSink;
    private EventStore sessionHelper;
    /** Counts of the parts created and of those initialized, which the start compares. */
    public int expectedCount;
    public int initializedCount;
    /**
     * Set by the engine's start. Until then ensureInitialized throws, and so does every data call
     * that goes through prepare.
     */
    public boolean initialized;

    public AppService(MeasurementManager measurementManager) {
        this.measurement = measurementManager;
        this.core = measurementManager;
        this.runtime = measurementManager;
        this.context = measurementManager.context;
    }

    /** The engine's own engagement timer, apart from the host's; the engine's start resets it. */
    public EventStore getSessionHelper() {
        // Created and initialized on the first call, and the same instance is returned afterwards.
        if (this.sessionHelper == null) {
            this.sessionHelper = new EventStore(this.measurement);
            this.sessionHelper.initialize();
        }
        return this.sessionHelper;
    }

    public void ensureInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("UploadController is not initialized");
        }
    }

    /** Checks that the call runs on the worker. */
    public void checkReady() {
        this.measurement.getWorker().checkThread();
    }

    /** Checks that the store is ready for the next write. */
    public void finish() {
        this.uploadTask.checkReady();
    }

    public UploadTask getUploadTask() {
        return this.uploadTask;
    }

    /** Stores or updates the app's metadata; a fetched configuration stays. */
    public void storeAppMetadata(AppMetadata appMetadata) {
        checkReady();
        ContentValues values = new ContentValues();
        // remote_config and app_instance_id are never put here, so an update leaves a fetched
        // configuration and an instance id on the row.
        values.put("gmp_app_id", appMetadata.gmpAppId);
        values.put("app_version", appMetadata.appVersion);
        values.put("app_version_int", appMetadata.appVersionCode);
        values.put("installer", appMetadata.installer);
        values.put("install_time", appMetadata.installTime);
        values.put("gmp_version", appMetadata.sdkVersion);
        values.put("admob_app_id", appMetadata.adMobAppId);
        values.put("measurement_enabled", appMetadata.measurementEnabled);
        values.put("dynamite_version", appMetadata.dynamiteVersion);
        values.put("ad_id_collection_enabled", appMetadata.adIdCollectionEnabled);
        values.put("safelisted_events", appMetadata.safelistedEvents);
        values.put("ga_app_id", appMetadata.gaAppId);
        try {
            SQLiteDatabase db = this.uploadTask.getWritableDatabase();
            // update returns the number of rows it changed, so 0 means the app is new and gets an
            // insert. The app_id is added only for the insert, since the update finds the row by
            // that id.
            if (db.update("apps", values, "app_id=?", new String[] {appMetadata.appId}) == 0) {
                values.put("app_id", appMetadata.appId);
                db.insertOrThrow("apps", null, values);
            }
        } catch (SQLiteException e) {
            // A failed write is logged and not rethrown, so callers go on to write their own rows.
            this.measurement.getLogger().error.logWithTwoArgs("Error storing app. appId", LogFormatter.sanitize(appMetadata.appId), e);
        }
    }

    /** Records a new install and has the configuration for it fetched at once; null is ignored. */
    public void queueAppInstall(AppMetadata appMetadata) {
        if (appMetadata == null) {
            return;
        }
        storeAppMetadata(appMetadata);
        this.syncTask.scheduleUpload(0);
    }

    /** Fetches this app's configuration from the configured address. */
    public void upload() {
        checkReady();
        String address = this.measurement.config.getString(AnalyticsConstants.UPLOAD_URL);
        // Stops when the manifest sets no address; AppConfig.getString then gives the flag's
        // default.
        if (TextUtils.isEmpty(address)) {
            this.measurement.getLogger().warning.log("Upload address not set. Not uploading");
            return;
        }
        // When offline, the request is dropped with a log line and is not retried here.
        if (!this.configTask.isNetworkConnected()) {
            this.measurement.getLogger().verbose.log("Network not connected, ignoring upload request");
            return;
        }
        String appId = this.context.getPackageName();
        try {
            // An address with no query gets a query of app_id set to the package name; an address
            // that already has one gets app_id appended to it. onResult reads the same parameter
            // back.
            this.configTask.fetch(new URL(Uri.parse(address).buildUpon().appendQueryParameter("app_id", appId).build().toString()), this);
        } catch (MalformedURLException e) {
            // Uri.parse accepts any text, so a bad address surfaces only when URL construction
            // fails, and is then logged.
            this.measurement.getLogger().error.logWithTwoArgs("Failed to parse upload URL. appId, url", LogFormatter.sanitize(appId), address);
        }
    }

    /** Keeps a fetched configuration for the app named in the address; a failure is logged. */
    @Override
    public void onResult(String url, int statusCode, Throwable error, byte[] body, Map<String, List<String>> headers) {
        checkReady();
        // The app id comes from the address, not from this app's package, so the result is filed
        // under the app the request named.
        String appId = Uri.parse(url).getQueryParameter("app_id");
        // Example: a 304 with a body fails just as a 500 does; only status 200 with a non-null
        // body is stored.
        if (error != null || statusCode != 200 || body == null) {
            this.measurement.getLogger().warning.logWithThreeArgs("Fetching config failed. appId, code, error", LogFormatter.sanitize(appId), statusCode, error);
            return;
        }
        ContentValues values = new ContentValues();
        // Only remote_config is written, so an existing row keeps its metadata, and a missing row
        // is created holding just the app id and the body.
        values.put("remote_config", body);
        try {
            SQLiteDatabase db = this.uploadTask.getWritableDatabase();
            if (db.update("apps", values, "app_id=?", new String[] {appId}) == 0) {
                values.put("app_id", appId);
                db.insertOrThrow("apps", null, values);
            }
        } catch (SQLiteException e) {
            this.measurement.getLogger().error.logWithTwoArgs("Error storing remote config. appId", LogFormatter.sanitize(appId), e);
        }
    }

    public LogFormatter getLogger() {
        return this.measurement.getLogger();
    }

    public UploadTask storage() {
        return this.uploadTask;
    }

    /** Checks that the call runs on the worker, in a started engine. */
    public void prepare() {
        checkReady();
        ensureInitialized();
    }

    /** Runs the work waiting for the engine. */
    public void flush() {
        checkReady();
        List<Runnable> waiting = this.pending;
        // The list is detached and cleared before any runnable runs, so the same work never runs
        // twice, even if a runnable calls flush again.
        this.pending = null;
        if (waiting != null) {
            for (Runnable runnable : waiting) {
                runnable.run();
            }
        }
    }

    /** The app's stored metadata, or null for an app the engine doesn't know. */
    public AppMetadata lookupMetadata(String appId) {
        AppInfo appInfo = this.uploadTask.getAppInfo(appId);
        // Fields that the apps table does not keep are filled with null, 0 or false.
        return appInfo == null ? null : new AppMetadata(appId, appInfo.getGmpAppId(), appInfo.getAppVersion(), appInfo.getAppVersionCode(),
                appInfo.getAppStore(), appInfo.getGmpVersion(), appInfo.getInstallTime(), null, appInfo.isMeasurementEnabled(), false,
                appInfo.getAdMobAppId(), appInfo.getDynamiteVersion(), 0L, 0, appInfo.isAdIdCollectionEnabled(), appInfo.getSafelistedEvents(),
                false, appInfo.getGaAppId());
    }

    /** Whether the installed app's version is the stored one; null when the app is not installed. */
    public Boolean checkAppVersion(AppInfo appInfo) {
        try {
            // Compares version names, not version codes; TextUtils.equals counts a null on both
            // sides as equal.
            String installed = this.context.getPackageManager().getPackageInfo(appInfo.appId, 0).versionName;
            return TextUtils.equals(installed, appInfo.getAppVersion());
        } catch (PackageManager.NameNotFoundException e) {
            // Null rather than false, so an app that is not installed stays apart from one whose
            // version changed.
            return null;
        }
    }

    /** Stores the event for the app, with the app's metadata. */
    public void logEvent(EventParams2 event, AppMetadata appMetadata) {
        prepare();
        storeAppMetadata(appMetadata);
        // The row keeps the event's name, timestamp and origin, with a null value.
        this.uploadTask.insertRow("events", appMetadata.appId, event.name, event.timestamp, event.origin, null);
    }

    /** Stores the user property for the app; a property set again replaces the one before. */
    public void setUserAttribute(UserAttributeParcel attribute, AppMetadata appMetadata) {
        prepare();
        storeAppMetadata(appMetadata);
        // Deleting before inserting keeps one row per property name for the app; the delete also
        // runs when nothing was stored before.
        this.uploadTask.deleteUserAttribute(appMetadata.appId, attribute.name);
        this.uploadTask.insertRow("user_attributes", appMetadata.appId, attribute.name, attribute.timestamp, attribute.origin, attribute.getValue());
    }

    /** Stores the conditional user property for the app; one set again replaces the one before. */
    public void setConditionalProperty(ConditionalUserProperty property, AppMetadata appMetadata) {
        prepare();
        storeAppMetadata(appMetadata);
        // The same delete-then-insert as for user attributes, keyed on the property's name, with
        // creationTimestamp as the stored timestamp.
        this.uploadTask.deleteRow("conditional_properties", appMetadata.appId, property.property.name);
        this.uploadTask.insertRow("conditional_properties", appMetadata.appId, property.property.name, property.creationTimestamp, property.origin,
                property.property.getValue());
    }

    /** The app's instance id, made once and kept with the app's metadata. */
    public String getAppInstanceId(AppMetadata appMetadata) {
        prepare();
        // Storing first makes sure the apps row exists. stringForQuery throws SQLiteDoneException
        // when the query finds no row, and returns null when the row has no instance id yet.
        storeAppMetadata(appMetadata);
        SQLiteDatabase db = this.uploadTask.getWritableDatabase();
        String instanceId = DatabaseUtils.stringForQuery(db, "SELECT app_instance_id FROM apps WHERE app_id=?", new String[] {appMetadata.appId});
        if (instanceId == null) {
            // A random UUID, written to the row so that later calls read back the same id.
            instanceId = UUID.randomUUID().toString();
            ContentValues values = new ContentValues();
            values.put("app_instance_id", instanceId);
            db.update("apps", values, "app_id=?", new String[] {appMetadata.appId});
        }
        return instanceId;
    }

    /** The app's user properties (user_attributes) or conditional properties, as UploadTask.queryProperties finds them. */
    public List<UserAttributeParcel> getProperties(String table, String appId, String origin, String name, boolean includeInternal) {
        prepare();
        // Only prepare runs here, so a read writes no metadata for the app.
        return this.uploadTask.queryProperties(table, appId, origin, name, includeInternal);
    }

    /** Stores a conditional user property that has a value, and removes one that has none. */
    public void handleConditionalUserProperty(ConditionalUserProperty property, AppMetadata appMetadata) {
        // A null value means removal: the row is deleted and nothing is inserted, and this path
        // does not store the app's metadata.
        if (property.property.getValue() != null) {
            setConditionalProperty(property, appMetadata);
            return;
        }
        // prepare is called here because this path skips setConditionalProperty, which would
        // otherwise run it.
        prepare();
        this.uploadTask.deleteRow("conditional_properties", appMetadata.appId, property.property.name);
    }
}
