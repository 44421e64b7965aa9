package util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package information for analytics, through the application's package manager.
 */
public final class AppInfoProvider {
    private static AppInfoProvider instance;
    public final Context context;

    private AppInfoProvider(Context context) {
        this.context = context;
    }

    public static synchronized AppInfoProvider getInstance(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != applicationContext) {
            instance = new AppInfoProvider(applicationContext);
        }
        return instance;
    }

    public CharSequence getApplicationLabel(String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = this.context.getPackageManager();
        return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
    }
}
