/*
 * Sets up the Robolectric environment for the measurement tests. installStandIn registers a
 * package whose service answers the MeasurementServiceStandIn action and is bound to its binder.
 * setMetaData writes manifest meta-data into the app's own package entry, and flush runs the
 * manager's worker and the main looper in turn. Tests call installStandIn and setMetaData before
 * building the MeasurementManager, and call flush after queuing work and before asserting.
 */
package app.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import measurement.MeasurementServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Installs the measurement service stand-in as another package and waits for the worker. */
final class AnalyticsTestSupport {
    static final String SERVICE_PACKAGE = "stand.in.services";

    private AnalyticsTestSupport() {
    }

    static MeasurementServiceStandIn.Stub installStandIn() {
        return installStandIn(ApplicationInfo.FLAG_SYSTEM); // as the phone's Play services are
    }

    /**
     * flags become the package's ApplicationInfo.flags. ServiceAvailability.findService returns
     * null unless FLAG_SYSTEM is among them, so passing 0 gives a package that lookup rejects.
     */
    static MeasurementServiceStandIn.Stub installStandIn(int flags) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = SERVICE_PACKAGE;
        packageInfo.setLongVersionCode(12451000);
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = SERVICE_PACKAGE;
        packageInfo.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName component = new ComponentName(SERVICE_PACKAGE, MeasurementServiceStandIn.class.getName());
        // Registering the component and an intent filter for ACTION lets
        // PackageManager.resolveService find this package for an Intent that carries only the
        // action.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(MeasurementServiceStandIn.ACTION));
        MeasurementServiceStandIn service = Robolectric.setupService(MeasurementServiceStandIn.class);
        // A bind with this intent, the action plus the component, is answered with the service's
        // binder. The same binder is returned so that tests can read the events and user
        // properties it received.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(MeasurementServiceStandIn.ACTION).setComponent(component),
                component, service.binder);
        return service.binder;
    }

    /** An in-app engine, started as AppMeasurementService starts it: TaskDispatcher kind 4 on the manager's worker. */
    static AppService startEngine(MeasurementManager manager) {
        AppService engine = new AppService(manager);
        manager.getWorker().execute(new TaskDispatcher(engine, null, 4));
        return engine;
    }

    /** Sets the app's manifest meta-data, which AppConfig reads. */
    static void setMetaData(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the app's own package entry, so the key must be set before the code that reads
        // meta-data runs.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // metaData can be null, so a Bundle is created on first use.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    /** Runs the worker's queue and the main looper's until both are empty. */
    static void flush(MeasurementManager manager) throws Exception {
        // Each round drains the worker and then the main looper. Work on one side may queue more
        // work on the other, and every round lets one more such hand-off finish.
        for (int i = 0; i < 4; i++) {
            // The empty marker completes only once the worker reaches it, which on a worker taking
            // tasks in order means everything queued before it has run. get gives up with a
            // TimeoutException after 10 seconds instead of hanging the test.
            FutureTask<Void> marker = new FutureTask<>(() -> { }, null);
            manager.getWorker().submit(marker);
            marker.get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
