/*
 * Records the measured app's identity for the measurement service. startSession fills the fields
 * from PackageManager and the manager's config. getAppMetadata packs them, with the config's
 * per-app enabled flag, into a new AppMetadata on each call. Because initialize() does nothing,
 * checkReady in getAppMetadata and load passes only after the manager's start has marked the
 * component initialized. Calling them earlier throws.
 */
package app.analytics;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app being measured: its id (the package name), version and installer, read once at
 * initialization, and the AppMetadata sent with each call to the measurement service.
 */
public final class SessionConfig extends AnalyticsComponent {
    public String sessionId;
    public String gmpAppId;
    public String adMobAppId;
    public String versionName;
    public long versionCode;
    public String installer;
    public long installTime;

    public SessionConfig(MeasurementManager measurementManager) {
        super(measurementManager);
    }

    /** The manager's start (TaskRunner kind 2) starts the session, counts it and marks it initialized. */
    @Override
    public void initialize() {
    }

    /** Reads the app's package details and ids. */
    public void startSession() {
        PackageManager packageManager = this.manager.context.getPackageManager();
        this.sessionId = this.manager.context.getPackageName();
        // These defaults stay when the lookup fails: versionName "Unknown", versionCode
        // Integer.MIN_VALUE, installer null and installTime 0.
        this.versionName = "Unknown";
        this.versionCode = Integer.MIN_VALUE;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.sessionId, 0);
            this.versionName = packageInfo.versionName;
            // Combines versionCodeMajor and versionCode into one long.
            this.versionCode = packageInfo.getLongVersionCode();
            this.installTime = packageInfo.firstInstallTime;
            // May be null; the field is passed on as it is.
            this.installer = packageManager.getInstallerPackageName(this.sessionId);
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            getLogger().error.logWithOneArg("Error retrieving package info. appId", LogFormatter.sanitize(this.sessionId));
        }
        // Runs whether or not the lookup failed, so the config ids are set even without package
        // info.
        this.gmpAppId = this.manager.config.getString(AnalyticsConstants.GMP_APP_ID);
        this.adMobAppId = this.manager.config.getString(AnalyticsConstants.ADMOB_APP_ID);
    }

    public AppMetadata getAppMetadata() {
        checkReady();
        // A new object on each call; isAppEnabled is evaluated each time, so a changed setting
        // shows in the next metadata.
        return new AppMetadata(this.sessionId, this.gmpAppId, this.versionName, this.versionCode, this.installer, 14711,
                this.installTime, null, this.manager.config.isAppEnabled(this.sessionId), false, "", 0, 0, 0, false, false, false, null);
    }

    /** Checks that the ids have been read. */
    public void load() {
        checkReady();
    }
}
