package app.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * Helpers of the measurement manager: campaign parameters of a link, install times, engagement
 * durations and screen ids.
 */
public final class MeasurementUtils {
    private static final String[][] CAMPAIGN_PARAMS = {
            {"utm_campaign", "campaign"}, {"utm_source", "source"}, {"utm_medium", "medium"},
            {"utm_term", "term"}, {"utm_content", "content"}, {"gclid", "gclid"}};

    private final SecureRandom random = new SecureRandom();

    /** The campaign parameters of a link, or null when it has none. */
    public Bundle parseReferrer(Uri uri) {
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String[] param : CAMPAIGN_PARAMS) {
            String value = uri.getQueryParameter(param[0]);
            if (!TextUtils.isEmpty(value)) {
                bundle.putString(param[1], value);
            }
        }
        return bundle.isEmpty() ? null : bundle;
    }

    /** The first install time of a package, or 0 when it is not installed. */
    public long getInstallTime(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Adds an engagement duration to the event's "_et" parameter. */
    public void addDuration(Bundle bundle, long durationMillis) {
        bundle.putLong("_et", bundle.getLong("_et") + durationMillis);
    }

    public long nextId() {
        return this.random.nextLong();
    }
}
