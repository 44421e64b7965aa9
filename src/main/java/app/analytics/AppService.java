package app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The measurement engine: keeps each app's metadata in its SQLite store (UploadTask), and on each
 * scheduled upload fetches the app's configuration from the configured address (NetworkClient)
 * and keeps it. Runs on the manager's worker.
 */
public final class AppService implements Listener {
    public final MeasurementManager measurement;
    public final Context context;
    public List<Long> pendingEventIds;
    public List<Long> pendingIds;
    private final UploadTask uploadTask;
    private final NetworkClient networkClient;
    private final UploadService uploadService;
    private final boolean initialized;

    public AppService(MeasurementManager measurementManager) {
        this.measurement = measurementManager;
        this.context = measurementManager.context;
        this.uploadTask = new UploadTask(this);
        this.uploadTask.initialize();
        this.networkClient = new NetworkClient(this);
        this.networkClient.initialize();
        this.uploadService = new UploadService(this);
        this.uploadService.initialize();
        this.initialized = true;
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

    public UploadService getUploadService() {
        return this.uploadService;
    }

    /** Stores or updates the app's metadata; a fetched configuration stays. */
    public void storeAppMetadata(AppMetadata appMetadata) {
        checkReady();
        ContentValues values = new ContentValues();
        values.put("gmp_app_id", appMetadata.gmpAppId);
        values.put("app_version", appMetadata.appVersion);
        values.put("app_version_int", appMetadata.appVersionCode);
        values.put("installer", appMetadata.installer);
        values.put("install_time", appMetadata.installTime);
        try {
            SQLiteDatabase db = this.uploadTask.getWritableDatabase();
            if (db.update("apps", values, "app_id=?", new String[] {appMetadata.appId}) == 0) {
                values.put("app_id", appMetadata.appId);
                db.insertOrThrow("apps", null, values);
            }
        } catch (SQLiteException e) {
            this.measurement.getLogger().error.logWithTwoArgs("Error storing app. appId", LogFormatter.sanitize(appMetadata.appId), e);
        }
    }

    /** Records a new install and has the configuration for it fetched at once; null is ignored. */
    public void queueAppInstall(AppMetadata appMetadata) {
        if (appMetadata == null) {
            return;
        }
        storeAppMetadata(appMetadata);
        this.uploadService.scheduleUpload(0);
    }

    /** Fetches this app's configuration from the configured address. */
    public void upload() {
        checkReady();
        String address = this.measurement.config.getString(AnalyticsConstants.UPLOAD_URL);
        if (TextUtils.isEmpty(address)) {
            this.measurement.getLogger().warning.log("Upload address not set. Not uploading");
            return;
        }
        if (!this.networkClient.isNetworkConnected()) {
            this.measurement.getLogger().verbose.log("Network not connected, ignoring upload request");
            return;
        }
        String appId = this.context.getPackageName();
        try {
            this.networkClient.fetch(new URL(Uri.parse(address).buildUpon().appendQueryParameter("app_id", appId).build().toString()), this);
        } catch (MalformedURLException e) {
            this.measurement.getLogger().error.logWithTwoArgs("Failed to parse upload URL. appId, url", LogFormatter.sanitize(appId), address);
        }
    }

    /** Keeps a fetched configuration for the app named in the address; a failure is logged. */
    @Override
    public void onResult(String url, int statusCode, Throwable error, byte[] body, Map<String, List<String>> headers) {
        checkReady();
        String appId = Uri.parse(url).getQueryParameter("app_id");
        if (error != null || statusCode != 200 || body == null) {
            this.measurement.getLogger().warning.logWithThreeArgs("Fetching config failed. appId, code, error", LogFormatter.sanitize(appId), statusCode, error);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("remote_config", body);
        try {
            this.uploadTask.getWritableDatabase().update("apps", values, "app_id=?", new String[] {appId});
        } catch (SQLiteException e) {
            this.measurement.getLogger().error.logWithTwoArgs("Error storing remote config. appId", LogFormatter.sanitize(appId), e);
        }
    }
}
