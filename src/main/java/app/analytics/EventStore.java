package app.analytics;

import android.os.Bundle;

/**
 * Times the user's engagement: from an activity's resume to its pause or to the next screen
 * change. A pause logs the engagement as a "_e" event with its duration in "_et".
 */
public final class EventStore extends AnalyticsComponent {
    private long resumeTime;
    private long lastDuration;
    public long lastWallTime;

    public EventStore(MeasurementManager measurementManager) {
        super(measurementManager);
    }

    public void onResume(long elapsedRealtime) {
        checkThread();
        this.resumeTime = elapsedRealtime;
    }

    /**
     * Ends the engagement running since the last resume and keeps its duration; with restart a
     * new one begins now.
     */
    public long endEngagement(long elapsedRealtime, boolean restart) {
        checkThread();
        this.lastDuration = this.resumeTime == 0 ? 0 : elapsedRealtime - this.resumeTime;
        this.resumeTime = restart && this.resumeTime != 0 ? elapsedRealtime : 0;
        return this.lastDuration;
    }

    public void onPause(long elapsedRealtime) {
        if (endEngagement(elapsedRealtime, false) > 0) {
            Bundle bundle = new Bundle();
            getUtils().addDuration(bundle, this.lastDuration);
            MeasurementController.putScreenParams(getController().previousScreen, bundle, true);
            getEventLogger().logEvent("auto", "_e", System.currentTimeMillis(), bundle);
        }
    }

    public long getLastDuration() {
        return this.lastDuration;
    }

    /** Keeps the wall-clock time of the last recorded moment. */
    public void recordTime(long currentTimeMillis) {
        checkThread();
        this.lastWallTime = currentTimeMillis;
    }
}
