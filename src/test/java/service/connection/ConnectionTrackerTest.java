/*
 * Checks that ConnectionTracker's bindService returns true and binds a service whose package runs,
 * but returns false and binds nothing when the package carries FLAG_STOPPED. serviceOf installs a
 * package with the given application flags in the shadow PackageManager and returns an explicit
 * intent for a service in it. The shadow application's list of bound connections shows which binds
 * reached the Context.
 */
package service.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An empty connection; only its identity is compared against the list of bound connections.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private Intent serviceOf(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        // Installing the package lets the tracker read the package's application flags before
        // binding.
        shadowOf(app.getPackageManager()).installPackage(info);
        return new Intent().setComponent(new ComponentName(packageName, packageName + ".Service"));
    }

    @Test
    public void bindsServiceUnlessItsPackageIsStopped() {
        ConnectionTracker tracker = ConnectionTracker.getInstance();
        assertTrue(tracker.bindService(app, serviceOf("com.example.running", 0), connection, Context.BIND_AUTO_CREATE));
        // Only the stopped flag differs from the first call.
        assertFalse(tracker.bindService(app, serviceOf("com.example.stopped", ApplicationInfo.FLAG_STOPPED), connection, Context.BIND_AUTO_CREATE));
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // A single entry shows the refused call never reached the Context.
        assertEquals(List.of(connection), bound);
    }
}
