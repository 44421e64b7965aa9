/*
 * Maps each activity to a ScreenInfo and holds the current and previous screens. These are
 * volatile so that threads other than the worker see their latest values. Screen changes are
 * queued to the worker as a ScreenChangeTask carrying the old and new screens. putScreenParams
 * copies a screen into an event's bundle, and sendScreenEnd closes the engagement of the screen
 * being left through EventStore.
 */
package app.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the screens: one ScreenInfo per activity, the current and the previous screen, and the
 * screen changes, which ScreenChangeTask records on the worker.
 */
public final class MeasurementController extends AnalyticsComponent {
    public final Map<Activity, ScreenInfo> screenInfos = new ConcurrentHashMap<>();
    public volatile ScreenInfo currentScreen;
    public volatile ScreenInfo previousScreen;

    public MeasurementController(MeasurementManager measurementManager) {
        super(measurementManager);
    }

    /** The activity's screen, created with the activity's class and no name on first use. */
    public ScreenInfo getScreenInfo(Activity activity) {
        // computeIfAbsent creates one ScreenInfo per activity with a fresh id from the utilities.
        // Later calls for the same activity return that same object and id.
        return this.screenInfos.computeIfAbsent(activity,
                key -> new ScreenInfo(null, key.getClass().getCanonicalName(), getUtils().nextId()));
    }

    public ScreenInfo getCurrentScreen() {
        return this.currentScreen;
    }

    public BackgroundTracker getBackgroundTracker() {
        return this.manager.getBackgroundTracker();
    }

    public MeasurementUtils getDurationHelper() {
        return getUtils();
    }

    /**
     * A screen change (restart) ends the engagement of the screen being left and times the next one
     * from now; a pause leaves the engagement to EventStore.onPause, which logs it.
     */
    public static void sendScreenEnd(MeasurementController controller, ScreenInfo screen, boolean restart) {
        if (restart) {
            // The engagement restarts at the same instant, so the next screen's time begins where
            // this one's ended.
            controller.getEventStore().endEngagement(SystemClock.elapsedRealtime(), true);
        }
    }

    /** Puts the screen's name, class and id in "_sn", "_sc" and "_si"; without overwrite, values there stay. */
    public static void putScreenParams(ScreenInfo screen, Bundle bundle, boolean overwrite) {
        if (screen == null || (!overwrite && bundle.containsKey("_sc"))) {
            return;
        }
        if (screen.name != null) {
            bundle.putString("_sn", screen.name);
        } else {
            // Removing "_sn" stops a name from an earlier screen staying next to this screen's
            // class and id.
            bundle.remove("_sn");
        }
        bundle.putString("_sc", screen.screenClass);
        bundle.putLong("_si", screen.id);
    }

    /** Makes the screen current; the change is recorded on the worker. */
    public void setCurrentScreen(Activity activity, ScreenInfo screenInfo, boolean endPrevious) {
        // When no screen is current yet, the previous one stands as the screen being left.
        ScreenInfo oldScreen = this.currentScreen == null ? this.previousScreen : this.currentScreen;
        // A screen without a class takes the activity's canonical class name and keeps its own
        // name and id.
        ScreenInfo newScreen = screenInfo.screenClass != null ? screenInfo
                : new ScreenInfo(screenInfo.name, activity.getClass().getCanonicalName(), screenInfo.id);
        getTaskExecutor().execute(new ScreenChangeTask(this, endPrevious, oldScreen, newScreen));
    }
}
