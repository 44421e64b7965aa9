package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import measurement.MeasurementServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenTrackingTest {
    @Test
    public void resumedAndPausedActivityGivesAScreenChangeWithItsName() throws Exception {
        MeasurementServiceStandIn.Stub service = AnalyticsTestSupport.installStandIn();
        MeasurementManager manager = MeasurementManager.getInstance(RuntimeEnvironment.getApplication());
        String appId = RuntimeEnvironment.getApplication().getPackageName();
        Bundle screen = new Bundle();
        screen.putString("name", "Home");
        screen.putLong("id", 7);
        Bundle saved = new Bundle();
        // The screen is passed in through the saved instance state under this key, so
        // create(saved) makes its name "Home" and id 7 come back as _sn and _si.
        saved.putBundle("com.google.app_measurement.screen_service", screen);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create(saved).start().resume();
        AnalyticsTestSupport.flush(manager);

        List<EventParams2> events = service.events(appId);
        assertEquals(1, events.size());
        assertEquals("_vs", events.get(0).name);
        Bundle params = events.get(0).params.bundle;
        assertEquals("Home", params.getString("_sn"));
        // _sc carries the activity's canonical class name.
        assertEquals(Activity.class.getCanonicalName(), params.getString("_sc"));
        assertEquals(7, params.getLong("_si"));
        assertEquals("Home", service.currentScreens.get(appId).name);

        activity.pause();
        AnalyticsTestSupport.flush(manager);
        // The pause clears the current screen on the service side, not just locally.
        assertFalse(service.currentScreens.containsKey(appId));
        manager.stop();
    }

    @Test
    public void pauseAfterEngagementLogsTheEngagedTime() throws Exception {
        MeasurementServiceStandIn.Stub service = AnalyticsTestSupport.installStandIn();
        MeasurementManager manager = MeasurementManager.getInstance(RuntimeEnvironment.getApplication());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start().resume();
        AnalyticsTestSupport.flush(manager);
        // The in-app engine starting between the resume and the pause leaves the host's engagement as it is.
        Robolectric.setupService(AppMeasurementService.class);
        // Seven seconds on the main looper between resume and pause come back as _et of 7000
        // milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        activity.pause();
        AnalyticsTestSupport.flush(manager);

        List<EventParams2> events = service.events(RuntimeEnvironment.getApplication().getPackageName());
        // Only the last event is checked, since the count of earlier events is not fixed by this
        // test.
        assertEquals("_e", events.get(events.size() - 1).name);
        assertEquals(7000, events.get(events.size() - 1).params.bundle.getLong("_et"));
        manager.stop();
    }
}
