/*
 * Feeds activity lifecycle events into measurement. On creation, a hierarchical data URI in the
 * launching intent can yield a "_cmp" campaign event and, if its "referrer" query parameter passes
 * the gclid/utm test, the "_ldl" user property. Screen info for each activity lives in the
 * controller's screenInfos map: it is restored from saved state on create, written back on
 * save-instance-state and dropped on destroy. Resume makes the activity's screen current, and
 * pause shifts it to previous. Both pause and resume read an elapsed-realtime stamp and post tasks
 * to worker executors.
 */
package app.analytics;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Objects;

import app.tasks.TaskRunner;

@TargetApi(14)
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public final AppMeasurementImpl appMeasurement;

    public ActivityLifecycleTracker(AppMeasurementImpl appMeasurementImpl, NoopTask noopTask) {
        this.appMeasurement = appMeasurementImpl;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // The try covers only intent parsing, so a failure there is logged at error level and the
        // screen-info restore below still runs.
        try {
            this.appMeasurement.getLogger().info.log("onActivityCreated");
            Intent intent = activity.getIntent();
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null && data.isHierarchical()) {
                    // The campaign event is logged only when there is no saved state, so an
                    // activity re-created from a saved bundle does not log it a second time.
                    if (bundle == null) {
                        Bundle referrerBundle = this.appMeasurement.getUtils().parseReferrer(data);
                        this.appMeasurement.getUtils();
                        String referrerName = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
                        boolean isGoogleSearch = false;
                        if ("android-app://com.google.android.googlequicksearchbox/https/www.google.com".equals(referrerName) || "https://www.google.com".equals(referrerName) ||
                                "android-app://com.google.appcrawler".equals(referrerName)) {
                            isGoogleSearch = true;
                        }
                        // A REFERRER_NAME equal to one of the three listed strings gives origin
                        // "gs"; any other value, including null, gives "auto".
                        String origin = isGoogleSearch ? "gs" : "auto";
                        if (referrerBundle != null) {
                            this.appMeasurement.logWithOrigin(origin, "_cmp", referrerBundle);
                        }
                    }
                    String referrer = data.getQueryParameter("referrer");
                    if (!TextUtils.isEmpty(referrer)) {
                        // Passes only when gclid appears together with at least one utm field:
                        // "gclid=a&utm_source=b" passes, while "gclid=a" alone or "utm_source=b"
                        // alone fails and is only warned about.
                        boolean hasCampaignParams = referrer.contains("gclid") && (referrer.contains("utm_campaign") || referrer.contains("utm_source") || referrer.contains("utm_medium") || 
                                referrer.contains("utm_term") || referrer.contains("utm_content"));
                        if (!hasCampaignParams) {
                            this.appMeasurement.getLogger().warn.log("Activity created with data 'referrer' param without gclid and at least one utm field");
                        } else {
                            this.appMeasurement.getLogger().warn.logWithValue("Activity created with referrer", referrer);
                            if (!TextUtils.isEmpty(referrer)) {
                                this.appMeasurement.setUserPropertyInternal("auto", "_ldl", referrer, true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.appMeasurement.getLogger().error.logWithValue("Throwable caught in onActivityCreated", e);
        }
        MeasurementController measurementController = this.appMeasurement.getController();
        Objects.requireNonNull(measurementController);
        // The bundle variable is reassigned to the nested bundle under the key that
        // onActivitySaveInstanceState writes, so id, name and referrer_name round-trip unchanged.
        if (bundle != null && (bundle = bundle.getBundle("com.google.app_measurement.screen_service")) != null) {
            ScreenInfo screenInfo = new ScreenInfo(bundle.getString("name"), bundle.getString("referrer_name"), bundle.getLong("id"));
            measurementController.screenInfos.put(activity, screenInfo);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Removing the entry keeps the map from holding destroyed activities.
        this.appMeasurement.getController().screenInfos.remove(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        MeasurementController measurementController = this.appMeasurement.getController();
        ScreenInfo screenInfo = measurementController.getScreenInfo(activity);
        // Previous is set before current is cleared, so the screen being left stays recorded while
        // no screen is current until the next resume.
        measurementController.previousScreen = measurementController.currentScreen;
        measurementController.currentScreen = null;
        measurementController.getTaskExecutor().execute(new TaskRunner(measurementController, screenInfo, 4));
        EventStore eventStore = this.appMeasurement.getEventStore();
        Objects.requireNonNull(eventStore.appMeasurement.clock);
        // The timestamp is read here on the calling thread, so the task records the moment of the
        // pause rather than the moment it later runs on the worker.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        eventStore.getTaskExecutor().execute(new TimeTask(eventStore, elapsedRealtime));
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        MeasurementController measurementController = this.appMeasurement.getController();
        measurementController.setCurrentScreen(activity, measurementController.getScreenInfo(activity), false);
        BackgroundTracker backgroundTracker = measurementController.getBackgroundTracker();
        Objects.requireNonNull(backgroundTracker.appMeasurement.clock);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        TaskExecutor backgroundExecutor = backgroundTracker.getTaskExecutor();
        ActivityTask backgroundTask = new ActivityTask(backgroundTracker, elapsedRealtime, 0);
        // Each executor is prepared before its submit, and each task is wrapped so an exception on
        // the worker is reported with the given message.
        backgroundExecutor.prepare();
        backgroundExecutor.submit(new ExceptionCatchingTask<>(backgroundExecutor, backgroundTask, "Task exception on worker thread"));
        EventStore eventStore = this.appMeasurement.getEventStore();
        Objects.requireNonNull(eventStore.appMeasurement.clock);
        long elapsedRealtime1 = SystemClock.elapsedRealtime();
        TaskExecutor taskExecutor = eventStore.getTaskExecutor();
        ActivityTask activityTask = new ActivityTask(eventStore, elapsedRealtime1, 1);
        taskExecutor.prepare();
        taskExecutor.submit(new ExceptionCatchingTask<>(taskExecutor, activityTask, "Task exception on worker thread"));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        MeasurementController measurementController = this.appMeasurement.getController();
        Objects.requireNonNull(measurementController);
        // Nothing is saved when there is no outState bundle or no tracked screen for this
        // activity.
        if (bundle == null) {
            return;
        }
        ScreenInfo screenInfo = measurementController.screenInfos.get(activity);
        if (screenInfo == null) {
            return;
        }
        Bundle screenBundle = new Bundle();
        screenBundle.putLong("id", screenInfo.id);
        screenBundle.putString("name", screenInfo.name);
        screenBundle.putString("referrer_name", screenInfo.screenClass);
        // Written under the same key that onActivityCreated reads back when the activity is
        // re-created.
        bundle.putBundle("com.google.app_measurement.screen_service", screenBundle);
    }

    /**
     * Start and stop are ignored; screen tracking relies on resume and pause only.
     */
    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }
}
