/*
 * Static helpers for the measurement code. They give a null-tolerant equality test, a check
 * whether the app id differs from the stored one, and a check whether the app declares
 * AppMeasurementService and leaves it enabled. SERVICE_CLASS is also the class ServiceConnector
 * binds to.
 */
package app.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Objects;

/**
 * Value comparisons for analytics records.
 */
public final class ValueUtils {
    static final String SERVICE_CLASS = "app.analytics.AppMeasurementService";

    private ValueUtils() {
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal; a null against a non-null is not.
        return Objects.equals(first, second);
    }

    /** The app's id (its GMP app id, else its AdMob app id) differs from the one stored before; none stored is no change. */
    public static boolean hasAppIdChanged(String gmpAppId, String storedGmpAppId, String adMobAppId, String storedAdMobAppId) {
        // With gmpAppId empty and adMobAppId "a", current is "a"; a stored gmp id "g" then makes
        // stored "g", and the result is true.
        String current = !TextUtils.isEmpty(gmpAppId) ? gmpAppId : adMobAppId;
        String stored = !TextUtils.isEmpty(storedGmpAppId) ? storedGmpAppId : storedAdMobAppId;
        // Nothing stored gives false. A stored id against a current null also counts as a change,
        // because equals(null) is false.
        return !TextUtils.isEmpty(stored) && !stored.equals(current);
    }

    /** The app declares the measurement service, enabled. */
    public static boolean isServiceRegistered(Context context) {
        try {
            return context.getPackageManager().getServiceInfo(new ComponentName(context, SERVICE_CLASS), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
