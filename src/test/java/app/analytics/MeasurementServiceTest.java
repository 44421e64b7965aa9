/*
 * Tests the MeasurementManager's path from logWithOrigin and setUserPropertyInternal to whichever
 * service it binds. With a system package installed by installStandIn, events, user properties,
 * the first open time and the instance ID pass through a MeasurementServiceProxy to that package's
 * binder. The connection is dropped after a minute without calls and is remade for the next event.
 * A non-system package receives nothing. With no package installed, the in-app
 * AppMeasurementService stores events in analytics.db. Every test flushes the worker and main
 * looper before asserting.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import measurement.MeasurementServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MeasurementServiceTest {
    private MeasurementManager manager;

    @After
    public void tearDown() {
        // Every test assigns manager, and it is stopped after each test so that no running manager
        // is left for the next one.
        this.manager.stop();
    }

    @Test
    public void theStartKeepsTheFirstOpenAndTheServicesInstanceIdAndEventsReachTheServiceThroughTheProxy() throws Exception {
        MeasurementServiceStandIn.Stub service = AnalyticsTestSupport.installStandIn();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions and the GMP app ID are set before getInstance, so they are in place
        // whenever the manager reads them.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        AnalyticsTestSupport.setMetaData(AnalyticsConstants.GMP_APP_ID.key, "1:123:android:abc");
        this.manager = MeasurementManager.getInstance(app);
        String appId = app.getPackageName();
        Bundle params = new Bundle();
        params.putLong("value", 42);
        this.manager.getMeasurementImpl().logWithOrigin("app", "purchase", params);
        this.manager.getMeasurementImpl().setUserPropertyInternal("app", "favorite", "blue", true);
        // Nothing reaches the binder until flush has run the worker and the looper.
        AnalyticsTestSupport.flush(this.manager);

        // A MeasurementServiceProxy in remoteService shows that the calls went to the bound binder
        // and not to the in-app engine.
        assertTrue(this.manager.getScheduler().remoteService instanceof MeasurementServiceProxy);
        List<EventParams2> events = service.events(appId);
        assertEquals(1, events.size());
        assertEquals("purchase", events.get(0).name);
        assertEquals("app", events.get(0).origin);
        // The long put into params arrives inside EventParams2.params.bundle with the same value,
        // 42.
        assertEquals(42, events.get(0).params.bundle.getLong("value"));
        assertEquals("blue", service.userProperties.get(appId).get("favorite").getValue());
        // first_open_time in analytics_prefs must equal the manager's startTime.
        assertEquals(this.manager.startTime, app.getSharedPreferences("analytics_prefs", 0).getLong("first_open_time", 0));
        // The instance ID cached by the measurement object is the one the service answers for the
        // session's app metadata.
        assertEquals(service.getAppInstanceId(this.manager.getSessionConfig().getAppMetadata()), this.manager.getMeasurementImpl().instanceId.get());
    }

    @Test
    public void userPropertiesAreReadBackFromTheService() throws Exception {
        AnalyticsTestSupport.installStandIn();
        this.manager = new MeasurementManager(RuntimeEnvironment.getApplication());
        AppMeasurementImpl measurement = this.manager.getMeasurementImpl();
        measurement.setUserPropertyInternal("app", "level", 7L, true);
        // The second property has origin auto and a name starting with an underscore. Only the
        // first property, level, is expected back.
        measurement.setUserPropertyInternal("auto", "_internal", "x", true);
        AtomicReference<List<UserAttributeParcel>> result = new AtomicReference<>();
        // UploadRunnable runs on the worker and stores the properties it reads into result.
        this.manager.getWorker().execute(new UploadRunnable(measurement, result, null, null, null, false));
        AnalyticsTestSupport.flush(this.manager);

        // A single entry, level with 7L, means the _internal property is left out of the
        // read-back.
        assertEquals(1, result.get().size());
        assertEquals("level", result.get().get(0).name);
        assertEquals(7L, result.get().get(0).getValue());
    }

    @Test
    public void connectionIsDroppedAfterAMinuteWithoutCallsAndMadeAgainForTheNextEvent() throws Exception {
        MeasurementServiceStandIn.Stub service = AnalyticsTestSupport.installStandIn();
        this.manager = new MeasurementManager(RuntimeEnvironment.getApplication());
        this.manager.getMeasurementImpl().logWithOrigin("app", "first", new Bundle());
        AnalyticsTestSupport.flush(this.manager);

        // 59 idle seconds leave the connection up, and one more second drops it, so the drop comes
        // at the full minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        AnalyticsTestSupport.flush(this.manager);
        assertTrue(this.manager.getScheduler().isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AnalyticsTestSupport.flush(this.manager);
        assertFalse(this.manager.getScheduler().isConnected());

        this.manager.getMeasurementImpl().logWithOrigin("app", "second", new Bundle());
        AnalyticsTestSupport.flush(this.manager);
        // Two events at the binder show that the second logWithOrigin reconnected rather than
        // losing the event.
        assertEquals(2, service.events(RuntimeEnvironment.getApplication().getPackageName()).size());
    }

    @Test
    public void aServiceOfAnAppOutsideTheSystemIsNotBound() throws Exception {
        // Flags 0 make the package a non-system one, which ServiceAvailability.findService turns
        // away.
        MeasurementServiceStandIn.Stub other = AnalyticsTestSupport.installStandIn(0);
        Application app = RuntimeEnvironment.getApplication();
        this.manager = new MeasurementManager(app);
        this.manager.getMeasurementImpl().logWithOrigin("app", "first", new Bundle());
        AnalyticsTestSupport.flush(this.manager);

        assertEquals(0, other.events(app.getPackageName()).size());
    }

    @Test
    public void withNoServiceInstalledAHostsEventLandsInTheInAppEnginesDatabaseAndItsUserPropertyIsReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        this.manager = MeasurementManager.getInstance(app);
        AppMeasurementService service = Robolectric.setupService(AppMeasurementService.class);
        // The bind intent names the app's own ValueUtils.SERVICE_CLASS and is answered with the
        // binder of an AppMeasurementService created here, so the in-app engine serves the calls.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClassName(app, ValueUtils.SERVICE_CLASS),
                new ComponentName(app, ValueUtils.SERVICE_CLASS), service.onBind(null));
        AppMeasurementImpl measurement = this.manager.getMeasurementImpl();
        measurement.logWithOrigin("app", "purchase", new Bundle());
        measurement.setUserPropertyInternal("app", "level", 7L, true);
        AnalyticsTestSupport.flush(this.manager);
        AtomicReference<List<UserAttributeParcel>> result = new AtomicReference<>();
        this.manager.getWorker().execute(new UploadRunnable(measurement, result, null, null, null, false));
        AnalyticsTestSupport.flush(this.manager);

        SQLiteDatabase db = app.openOrCreateDatabase("analytics.db", 0, null);
        // The in-app engine keeps events in the events table of analytics.db, keyed by app_id.
        assertEquals("purchase", DatabaseUtils.stringForQuery(db, "SELECT name FROM events WHERE app_id=?", new String[] {app.getPackageName()}));
        assertEquals(7L, result.get().get(0).getValue());
        // The test also expects the log line saying AppMeasurementService is not
        // registered/enabled, even though the bind is answered here.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("AppMeasurementService not registered/enabled")));
    }
}
