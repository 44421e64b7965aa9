/*
 * Builds an immutable snapshot of one apps-table row from a Cursor and exposes it through getters.
 * AppService.lookupMetadata copies these values into an AppMetadata. AppService.checkAppVersion
 * compares the stored version name with the one installed.
 */
package app.analytics;

import android.database.Cursor;

/**
 * An app as the engine stores it (a row of the apps table). Each value is the one that
 * AppMetadata carries at the same place.
 */
public final class AppInfo {
    /**
     * The package name that the row is keyed by; AppService.checkAppVersion looks the installed
     * package up by it.
     */
    public final String appId;
    private final String gmpAppId;
    private final String appVersion;
    private final long appVersionCode;
    private final String appStore;
    private final long gmpVersion;
    private final long installTime;
    private final boolean measurementEnabled;
    private final String adMobAppId;
    private final long dynamiteVersion;
    private final boolean adIdCollectionEnabled;
    private final boolean safelistedEvents;
    private final String gaAppId;

    /**
     * The cursor must already be on a row. getColumnIndexOrThrow throws IllegalArgumentException
     * when a column is absent, so the query must select every column read here.
     */
    public AppInfo(Cursor cursor) {
        this.appId = cursor.getString(cursor.getColumnIndexOrThrow("app_id"));
        // A column that holds SQL NULL reads as null in the string reads here, and as 0 in the
        // numeric reads.
        this.gmpAppId = cursor.getString(cursor.getColumnIndexOrThrow("gmp_app_id"));
        this.appVersion = cursor.getString(cursor.getColumnIndexOrThrow("app_version"));
        // The integer version code, kept in the app_version_int column.
        this.appVersionCode = cursor.getLong(cursor.getColumnIndexOrThrow("app_version_int"));
        this.appStore = cursor.getString(cursor.getColumnIndexOrThrow("installer"));
        this.gmpVersion = cursor.getLong(cursor.getColumnIndexOrThrow("gmp_version"));
        // AppMetadata carries the install time at the place of the certificate hash.
        this.installTime = cursor.getLong(cursor.getColumnIndexOrThrow("install_time"));
        // Boolean flags are stored as integers: any nonzero value reads as true, and 0 reads as
        // false.
        this.measurementEnabled = cursor.getInt(cursor.getColumnIndexOrThrow("measurement_enabled")) != 0;
        this.adMobAppId = cursor.getString(cursor.getColumnIndexOrThrow("admob_app_id"));
        this.dynamiteVersion = cursor.getLong(cursor.getColumnIndexOrThrow("dynamite_version"));
        this.adIdCollectionEnabled = cursor.getInt(cursor.getColumnIndexOrThrow("ad_id_collection_enabled")) != 0;
        this.safelistedEvents = cursor.getInt(cursor.getColumnIndexOrThrow("safelisted_events")) != 0;
        this.gaAppId = cursor.getString(cursor.getColumnIndexOrThrow("ga_app_id"));
    }

    public String getGmpAppId() {
        return this.gmpAppId;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public long getAppVersionCode() {
        return this.appVersionCode;
    }

    public String getAppStore() {
        return this.appStore;
    }

    public long getGmpVersion() {
        return this.gmpVersion;
    }

    public long getInstallTime() {
        return this.installTime;
    }

    public boolean isMeasurementEnabled() {
        return this.measurementEnabled;
    }

    public String getAdMobAppId() {
        return this.adMobAppId;
    }

    public long getDynamiteVersion() {
        return this.dynamiteVersion;
    }

    public boolean isAdIdCollectionEnabled() {
        return this.adIdCollectionEnabled;
    }

    public boolean getSafelistedEvents() {
        return this.safelistedEvents;
    }

    public String getGaAppId() {
        return this.gaAppId;
    }
}
