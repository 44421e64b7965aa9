package app.analytics;

import static org.junit.Assert.assertEquals;

import java.util.List;

import measurement.MeasurementServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdExposureTest {
    private MeasurementServiceStandIn.Stub service;
    private MeasurementManager manager;
    private BackgroundTracker tracker;

    @Before
    public void setUp() {
        this.service = AnalyticsTestSupport.installStandIn();
        this.manager = new MeasurementManager(RuntimeEnvironment.getApplication());
        this.tracker = this.manager.getBackgroundTracker();
    }

    @After
    public void tearDown() {
        this.manager.stop();
    }

    private List<EventParams2> events() {
        return this.service.events(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void exposureDurationIsRecorded() throws Exception {
        this.tracker.beginAdUnitExposure("banner", 2000);
        this.tracker.endAdUnitExposure("banner", 5000);
        AnalyticsTestSupport.flush(this.manager);

        assertEquals(2, events().size());
        assertEquals("ad_unit_exposure", events().get(0).name);
        assertEquals("banner", events().get(0).params.bundle.getString("ad_unit_id"));
        // 5000 minus 2000 gives 3000, reported once for the unit and again in the overall
        // ad_exposure event.
        assertEquals(3000, events().get(0).params.bundle.getLong("exposure_time"));
        assertEquals("ad_exposure", events().get(1).name);
        assertEquals(3000, events().get(1).params.bundle.getLong("exposure_time"));
    }

    @Test
    public void nestedExposuresOfOneUnitCountOnceAndTheTotalSpansAllUnits() throws Exception {
        this.tracker.beginAdUnitExposure("banner", 1000);
        this.tracker.beginAdUnitExposure("banner", 1500);
        this.tracker.beginAdUnitExposure("video", 2000);
        this.tracker.endAdUnitExposure("banner", 3000);
        AnalyticsTestSupport.flush(this.manager);
        // Banner was begun twice, so its first end leaves one exposure open and nothing is logged
        // yet.
        assertEquals(0, events().size());

        this.tracker.endAdUnitExposure("banner", 4000);
        this.tracker.endAdUnitExposure("video", 6000);
        AnalyticsTestSupport.flush(this.manager);
        assertEquals(3, events().size());
        // Banner runs from its first begin at 1000 to its last end at 4000, giving 3000. Video
        // runs from 2000 to 6000, giving 4000. The total spans 1000 to 6000, giving 5000.
        assertEquals(3000, events().get(0).params.bundle.getLong("exposure_time"));
        assertEquals("video", events().get(1).params.bundle.getString("ad_unit_id"));
        assertEquals(4000, events().get(1).params.bundle.getLong("exposure_time"));
        assertEquals(5000, events().get(2).params.bundle.getLong("exposure_time"));
    }

    @Test
    public void endingAnUnknownUnitRecordsNothing() throws Exception {
        // Ending a unit that was never begun must neither throw nor log.
        this.tracker.endAdUnitExposure("never-begun", 5000);
        AnalyticsTestSupport.flush(this.manager);

        assertEquals(0, events().size());
    }
}
