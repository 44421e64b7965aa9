package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.List;

import measurement.MeasurementServiceStandIn;
import referrer.InstallReferrerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    private MeasurementManager manager;

    @After
    public void tearDown() {
        this.manager.stop();
    }

    /**
     * Returns the store's binder so the caller can put Install entries, keyed by app id, in place
     * before the manager starts. The package, the service component and the action filter all have
     * to be registered, or the bind lookup finds nothing.
     */
    private static InstallReferrerStandIn.Stub installStore() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = InstallReferrerStandIn.PACKAGE;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = InstallReferrerStandIn.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName component = new ComponentName(InstallReferrerStandIn.PACKAGE, InstallReferrerStandIn.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(InstallReferrerStandIn.ACTION));
        InstallReferrerStandIn service = Robolectric.setupService(InstallReferrerStandIn.class);
        Intent intent = new Intent(InstallReferrerStandIn.ACTION).setPackage(InstallReferrerStandIn.PACKAGE).setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.binder);
        return service.binder;
    }

    private List<EventParams2> startAndCollect(MeasurementServiceStandIn.Stub service) throws Exception {
        this.manager = new MeasurementManager(RuntimeEnvironment.getApplication());
        // Binding the store's service and then the measurement service takes a few rounds.
        AnalyticsTestSupport.flush(this.manager);
        AnalyticsTestSupport.flush(this.manager);
        return service.events(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void installReferrerReplyBecomesACampaignEvent() throws Exception {
        MeasurementServiceStandIn.Stub service = AnalyticsTestSupport.installStandIn();
        String appId = RuntimeEnvironment.getApplication().getPackageName();
        // The first long, 1600000000, comes back below as click_timestamp 1600000000000, so it is
        // scaled by 1000.
        installStore().installs.put(appId, new InstallReferrerStandIn.Install("utm_source=news&utm_medium=cpc&utm_campaign=spring", 1600000000L, 1600000100L));

        List<EventParams2> events = startAndCollect(service);
        assertEquals(1, events.size());
        assertEquals("_cmp", events.get(0).name);
        assertEquals("auto", events.get(0).origin);
        Bundle params = events.get(0).params.bundle;
        assertEquals("news", params.getString("source"));
        assertEquals("cpc", params.getString("medium"));
        assertEquals("spring", params.getString("campaign"));
        // "_cis" records that the campaign came from the referrer API rather than another source.
        assertEquals("referrer API", params.getString("_cis"));
        assertEquals(1600000000000L, params.getLong("click_timestamp"));
        // Exactly one unbound connection shows that the store is released once its reply has been
        // read.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void adCampaignWithoutClickTimeIsDroppedAndACampaignIsLoggedOnce() throws Exception {
        MeasurementServiceStandIn.Stub service = AnalyticsTestSupport.installStandIn();
        String appId = RuntimeEnvironment.getApplication().getPackageName();
        InstallReferrerStandIn.Stub store = installStore();
        // A cpc medium with a click time of 0 yields no event at all.
        store.installs.put(appId, new InstallReferrerStandIn.Install("utm_source=news&utm_medium=cpc", 0L, 1600000100L));
        assertTrue(startAndCollect(service).isEmpty());
        this.manager.stop();

        // The store's entry is replaced with an organic medium on the same binder, so the next
        // start reads the new reply.
        store.installs.put(appId, new InstallReferrerStandIn.Install("utm_source=friend&utm_medium=organic", 0L, 1600000200L));
        assertEquals(1, startAndCollect(service).size());
        this.manager.stop();
        assertEquals(1, startAndCollect(service).size());
    }

    @Test
    public void aStoppedStoreIsNotBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installStore();
        // The flag is set on the package info the shadow package manager holds, so the manager
        // sees the store as stopped. It must then neither bind nor unbind it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(InstallReferrerStandIn.PACKAGE).applicationInfo.flags |= ApplicationInfo.FLAG_STOPPED;
        this.manager = new MeasurementManager(app);
        AnalyticsTestSupport.flush(this.manager);

        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }
}
