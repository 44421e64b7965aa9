/*
 * Asks the package manager whether the app's manifest declares the receiver class, and whether
 * that declaration is enabled. An undeclared receiver gives false instead of an exception.
 */
package app.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app declares the measurement receiver.
 */
public final class ReceiverRegistration {
    static final String RECEIVER_CLASS = "app.analytics.AppMeasurementReceiver";

    private ReceiverRegistration() {
    }

    public static boolean isRegistered(Context context) {
        try {
            return context.getPackageManager().getReceiverInfo(new ComponentName(context, RECEIVER_CLASS), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
