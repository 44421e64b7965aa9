/*
 * Resolves the service for an intent through PackageManager and keeps it only when its package's
 * version code reaches a minimum; one shared instance is exposed.
 */
package availability;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Tells whether a service for an action is installed in a version the client can use.
 */
public class ServiceAvailability {
    public static final ServiceAvailability instance = new ServiceAvailability();

    /** The installed service for the intent's action, or null when none is at least minVersion. */
    public ResolveInfo findService(Context context, Intent intent, int minVersion) {
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveService(intent, 0);
        // No match, or a match that is not a service, gives null.
        if (resolveInfo == null || resolveInfo.serviceInfo == null) {
            return null;
        }
        try {
            // For example, an installed version 120 against a minVersion of 100 returns the match,
            // while against 200 it gives null.
            long version = packageManager.getPackageInfo(resolveInfo.serviceInfo.packageName, 0).getLongVersionCode();
            return version >= minVersion ? resolveInfo : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
