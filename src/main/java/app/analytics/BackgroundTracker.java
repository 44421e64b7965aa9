/*
 * Counts open exposures per ad unit on the worker, and keeps two start times: when each unit's
 * timing began, and when the first of all open units began. Begin and end calls from any thread
 * are queued to the worker. onResume calls checkThread directly, so it must already run there.
 * Finished durations reach the event log through recordExposure and recordTotal.
 */
package app.analytics;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Times ad exposures: per ad unit from its first begin to its last end, and for all units from
 * the first one opened to the last one closed. Counts and times are kept on the worker.
 */
public final class BackgroundTracker extends AnalyticsComponent {
    /**
     * Open begins per ad unit. An empty map means no exposure is being timed, and that is what
     * starts the total timer again on the next begin.
     */
    public final Map<String, Integer> adUnitCounts = new HashMap<>();
    public final Map<String, Long> firstExposureTimes = new HashMap<>();
    public long firstExposureTime;

    public BackgroundTracker(MeasurementManager measurementManager) {
        super(measurementManager);
    }

    public void beginAdUnitExposure(String adUnitId, long elapsedRealtime) {
        // Example: begin A at 100 starts both timers at 100 and counts A once. Begin A at 200 only
        // raises A's count to 2. Begin B at 300 starts B at 300 and leaves the total at 100.
        getTaskExecutor().execute(() -> {
            checkThread();
            if (this.adUnitCounts.isEmpty()) {
                this.firstExposureTime = elapsedRealtime;
            }
            Integer count = this.adUnitCounts.get(adUnitId);
            if (count == null) {
                this.firstExposureTimes.put(adUnitId, elapsedRealtime);
            }
            this.adUnitCounts.put(adUnitId, count == null ? 1 : count + 1);
        });
    }

    public void endAdUnitExposure(String adUnitId, long elapsedRealtime) {
        getTaskExecutor().execute(new EndAdUnitExposureTask(this, adUnitId, elapsedRealtime));
    }

    /** A resume starts the open exposures again: time in the background does not count. */
    public void onResume(long elapsedRealtime) {
        checkThread();
        for (String adUnitId : this.firstExposureTimes.keySet()) {
            this.firstExposureTimes.put(adUnitId, elapsedRealtime);
        }
        if (!this.adUnitCounts.isEmpty()) {
            // The total timer restarts only while some unit is open; with no unit open it is set
            // again by the next begin.
            this.firstExposureTime = elapsedRealtime;
        }
    }

    public void recordExposure(String adUnitId, long durationMillis, ScreenInfo screen) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_unit_id", adUnitId);
        bundle.putLong("exposure_time", durationMillis);
        MeasurementController.putScreenParams(screen, bundle, true);
        // Logged with origin "auto" and the wall-clock time, while the duration itself is measured
        // on elapsedRealtime.
        getEventLogger().logEvent("auto", "ad_unit_exposure", System.currentTimeMillis(), bundle);
    }

    public void recordTotal(long durationMillis, ScreenInfo screen) {
        Bundle bundle = new Bundle();
        bundle.putLong("exposure_time", durationMillis);
        MeasurementController.putScreenParams(screen, bundle, true);
        getEventLogger().logEvent("auto", "ad_exposure", System.currentTimeMillis(), bundle);
    }
}
