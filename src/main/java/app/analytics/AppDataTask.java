/*
 * Runs one of two jobs for an app, chosen by kind. Kind 0 stores the given AppMetadata after the
 * service readiness calls. Any other kind resets the app: it snapshots the pending event ids and
 * deletes the app's rows from nine database tables. It then builds fresh install metadata from the
 * package manager and, depending on whether the app is enabled and on the measurementEnabled flag,
 * queues it as an app install.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Objects;

import util.AppInfoProvider;
import util.CharArrayMixer;

public final class AppDataTask implements Runnable {
    /**
     * Zero selects storing the metadata; every other value, positive or negative, selects the
     * reset path.
     */
    public final int kind;
    public final AppMetadata appMetadata;
    public final ServiceWrapper owner;

    public AppDataTask(ServiceWrapper serviceWrapper, AppMetadata appMetadata, int kind) {
        this.kind = kind;
        this.owner = serviceWrapper;
        this.appMetadata = appMetadata;
    }

    @Override
    public final void run() {
        AppMetadata installMetadata;
        switch (this.kind) {
            case 0:
                this.owner.app.ensureInitialized();
                AppService service = this.owner.app;
                AppMetadata appMetaData = this.appMetadata;
                service.checkReady();
                service.finish();
                // An empty app id fails here, before anything is stored.
                CharArrayMixer.checkNotEmpty(appMetaData.appId);
                service.storeAppMetadata(appMetaData);
                return;
            default:
                this.owner.app.ensureInitialized();
                AppService appService = this.owner.app;
                AppMetadata metadata = this.appMetadata;
                // pendingIds gets a new list of its own, filled with the current pending event
                // ids; when pendingEventIds is null, pendingIds keeps whatever it held before.
                if (appService.pendingEventIds != null) {
                    appService.pendingIds = new ArrayList<>();
                    appService.pendingIds.addAll(appService.pendingEventIds);
                }
                UploadTask uploadTask = appService.getUploadTask();
                String resetAppId = metadata.appId;
                CharArrayMixer.checkNotEmpty(resetAppId);
                uploadTask.checkThread();
                uploadTask.checkNotMainThread();
                try {
                    SQLiteDatabase writableDatabase = uploadTask.getWritableDatabase();
                    // Every delete binds the app id through this same single-argument selection.
                    String[] selectionArgs = {resetAppId};
                    // The row counts from all nine deletes are added up. For example, one apps
                    // row, four events and two user attributes give 7, and tables with no rows for
                    // the app add 0.
                    int deleted = 0 + writableDatabase.delete("apps", "app_id=?", selectionArgs) + writableDatabase.delete("events", "app_id=?", selectionArgs) + writableDatabase.delete("user_attributes", "app_id=?", selectionArgs) + writableDatabase.delete("conditional_properties", "app_id=?", selectionArgs) + writableDatabase.delete("raw_events", "app_id=?", selectionArgs) + writableDatabase.delete("raw_events_metadata", "app_id=?", selectionArgs) + writableDatabase.delete("queue", "app_id=?", selectionArgs) + writableDatabase.delete("audience_filter_values", "app_id=?", selectionArgs) + writableDatabase.delete("main_event_params", "app_id=?", selectionArgs);
                    // Nothing is logged when the app had no stored rows.
                    if (deleted > 0) {
                        uploadTask.getLogger().info.logWithTwoArgs("Reset analytics data. app, records", resetAppId, Integer.valueOf(deleted));
                    }
                } catch (SQLiteException e) {
                    uploadTask.getLogger().error.logWithTwoArgs("Error resetting analytics data. appId, error",
                            LogFormatter.sanitize(resetAppId), e);
                }
                Context context = appService.measurement.context;
                String appId = metadata.appId;
                String gmpAppId = metadata.gmpAppId;
                // The flag is held as 1 or 0 here and turned back into a boolean when the new
                // metadata is built.
                long measurementEnabledValue = metadata.measurementEnabled ? 1 : 0;
                boolean adIdCollectionEnabled = metadata.adIdCollectionEnabled;
                boolean safelistedEvents = metadata.safelistedEvents;
                long minTime = metadata.minTime;
                String gaAppId = metadata.gaAppId;
                String appName = "Unknown";
                PackageManager packageManager = context.getPackageManager();
                // Without a package manager no install details can be read, so installMetadata
                // stays null.
                if (packageManager == null) {
                    appService.measurement.getLogger().error
                            .log("PackageManager is null, can not log app install information");
                    installMetadata = null;
                } else {
                    // The installer defaults to manual_install when the package manager reports
                    // none. One specific installer name is replaced by an empty string, and an
                    // IllegalArgumentException from the lookup sets the installer to Unknown.
                    String installer = "manual_install";
                    try {
                        String installerPackageName = packageManager.getInstallerPackageName(appId);
                        if (installerPackageName != null) {
                            if ("com.android.vending".equals(installerPackageName)) {
                                installerPackageName = "";
                            }
                            installer = installerPackageName;
                        }
                    } catch (IllegalArgumentException unused) {
                        appService.measurement.getLogger().error
                                .logWithOneArg("Error retrieving installer package name. appId",
                                LogFormatter.sanitize(appId));
                        installer = "Unknown";
                    }
                    String versionName = "Unknown";
                    // These defaults stay when getPackageInfo returns null, giving version name
                    // Unknown and version code Integer.MIN_VALUE.
                    int versionCode = Integer.MIN_VALUE;
                    boolean packageInfoFailed = false;
                    try {
                        PackageInfo packageInfo = AppInfoProvider
                                .getInstance(context).context.getPackageManager()
                                .getPackageInfo(appId, 0);
                        if (packageInfo != null) {
                            CharSequence label = AppInfoProvider
                                    .getInstance(context).getApplicationLabel(appId);
                            // A null or empty label keeps the app name Unknown.
                            if (!TextUtils.isEmpty(label)) {
                                appName = label.toString();
                            }
                            versionName = packageInfo.versionName;
                            versionCode = packageInfo.versionCode;
                        }
                    } catch (PackageManager.NameNotFoundException unused2) {
                        appService.measurement.getLogger().error
                                .logWithTwoArgs("Error retrieving newly installed package info. appId, appName",
                                        LogFormatter.sanitize(appId), appName);
                        // A missing package drops the install metadata entirely instead of falling
                        // back to the defaults.
                        packageInfoFailed = true;
                    }
                    if (packageInfoFailed) {
                        installMetadata = null;
                    } else {
                        Objects.requireNonNull(appService.measurement);
                        AppConfig config = appService.measurement.config;
                        Objects.requireNonNull(config);
                        // When the app-install flag is off for this app, minTime is cleared to 0
                        // in the new metadata.
                        if (!config.isEnabledFor(appId, AnalyticsConstants.APP_INSTALL_FLAG)) {
                            minTime = 0;
                        }
                        // The int version code is widened to long for AppMetadata, so the
                        // minimum-int default stays negative.
                        long versionCodeLong = (long) versionCode;
                        appService.measurement.config.refresh();
                        // Only the app id, GMP app id, measurementEnabled, the ad-id and
                        // safelisted-event flags, GA app id and minTime come from the given
                        // metadata. The version fields, installer and install time come from the
                        // package lookups.
                        installMetadata = new AppMetadata(appId, gmpAppId, versionName, versionCodeLong, installer, 14711, appService.measurement
                                .getUtils().getInstallTime(context, appId), null, measurementEnabledValue != 0, false, "", 0, minTime, 0, adIdCollectionEnabled, safelistedEvents, false,
                                gaAppId);
                    }
                }
                // The install is queued when the app is not enabled or measurementEnabled is set;
                // installMetadata may be null here.
                if (!appService.measurement.config.isAppEnabled(metadata.appId)
                        || metadata.measurementEnabled) {
                    appService.queueAppInstall(installMetadata);
                    return;
                }
                return;
        }
    }
}
