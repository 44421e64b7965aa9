package app.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the analytics settings (AnalyticsConstants) from the app's manifest meta-data.
 */
public final class AppConfig {
    private final Context context;
    private Bundle metaData;

    public AppConfig(Context context) {
        this.context = context;
    }

    /** Reads the meta-data again. */
    public synchronized void refresh() {
        try {
            this.metaData = this.context.getPackageManager()
                    .getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            this.metaData = null;
        }
    }

    private synchronized Bundle metaData() {
        if (this.metaData == null) {
            refresh();
        }
        return this.metaData;
    }

    public boolean isEnabledFor(String appId, AnalyticsConstants.Flag<Boolean> flag) {
        Bundle values = metaData();
        return values != null && values.containsKey(flag.key) ? values.getBoolean(flag.key) : flag.defaultValue;
    }

    /** Whether a screen change ends the previous screen's engagement for the app. */
    public boolean isEnabledFor(String appId) {
        return isEnabledFor(appId, AnalyticsConstants.SCREEN_ENGAGEMENT_FLAG);
    }

    public boolean isAppEnabled(String appId) {
        return isEnabledFor(appId, AnalyticsConstants.MEASUREMENT_ENABLED_FLAG);
    }

    public String getString(AnalyticsConstants.Flag<String> flag) {
        Bundle values = metaData();
        String value = values == null ? null : values.getString(flag.key);
        return value == null ? flag.defaultValue : value;
    }
}
