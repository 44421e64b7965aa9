package availability;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Tells whether a service for an action is installed in a version the client can use.
 */
public class ServiceAvailability {
    public static final ServiceAvailability instance = new ServiceAvailability();

    /** The installed service for the intent's action, or null when none is a system one of at least minVersion. */
    public ResolveInfo findService(Context context, Intent intent, int minVersion) {
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveService(intent, 0);
        if (resolveInfo == null || resolveInfo.serviceInfo == null) {
            return null;
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(resolveInfo.serviceInfo.packageName, 0);
            // only a service that is part of the system image, as the phone's Play services are, is trusted: any other
            // app may declare the same action and answer with the same interface descriptor
            if (packageInfo.applicationInfo == null || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                return null;
            }
            long version = packageInfo.getLongVersionCode();
            return version >= minVersion ? resolveInfo : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
