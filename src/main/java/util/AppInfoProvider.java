/*
 * A cached singleton tied to the application context; getApplicationLabel and isInstalled both
 * read through that context.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.analytics.MeasurementServiceClient;
import availability.ServiceAvailability;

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
        // Falls back to the given context when getApplicationContext returns null.
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The cache is replaced whenever a different application context arrives, such as a fresh
        // Application in another test; synchronized keeps two callers from building two instances
        // at once.
        if (instance == null || instance.context != applicationContext) {
            instance = new AppInfoProvider(applicationContext);
        }
        return instance;
    }

    public CharSequence getApplicationLabel(String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = this.context.getPackageManager();
        // Throws NameNotFoundException when the package is not installed.
        return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
    }

    /** A measuring service is installed for the START action, in a version MeasurementServiceClient can use. */
    public boolean isInstalled() {
        return ServiceAvailability.instance.findService(this.context, new Intent(MeasurementServiceClient.START_ACTION),
                MeasurementServiceClient.MIN_SERVICE_VERSION) != null;
    }
}
