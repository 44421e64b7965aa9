/*
 * Applies a screen change on the controller. It may first end the current screen. When the screen
 * actually differs, it logs a screen view event carrying the new screen's parameters and the
 * previous screen's name, class and id. It then makes the new screen current and submits a
 * TaskRunner for it to the scheduler.
 */
package app.analytics;

import android.os.Bundle;

import java.util.Objects;

import app.tasks.TaskRunner;

public final class ScreenChangeTask implements Runnable {
    public final MeasurementController controller;
    public final boolean endPrevious;
    public final ScreenInfo newScreen;
    public final ScreenInfo oldScreen;

    public ScreenChangeTask(MeasurementController controller, boolean endPrevious, ScreenInfo oldScreen, ScreenInfo newScreen) {
        this.controller = controller;
        this.endPrevious = endPrevious;
        this.oldScreen = oldScreen;
        this.newScreen = newScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean screenChanged;
        AppConfig config = this.controller.manager.config;
        SessionConfig sessionConfig = this.controller.getSessionConfig();
        sessionConfig.checkReady();
        boolean endedPrevious = false;
        // Both branches end the current screen when asked to and when one exists. Only with the
        // session config enabled does endedPrevious stay true, and that later allows the last
        // duration to be added.
        if (config.isEnabledFor(sessionConfig.sessionId)) {
            if (this.endPrevious && this.controller.currentScreen != null) {
                endedPrevious = true;
            }
            if (endedPrevious) {
                MeasurementController measurementController = this.controller;
                MeasurementController.sendScreenEnd(measurementController, measurementController.currentScreen, true);
            }
        } else {
            if (this.endPrevious && this.controller.currentScreen != null) {
                MeasurementController measurementController = this.controller;
                MeasurementController.sendScreenEnd(measurementController, measurementController.currentScreen, true);
            }
            endedPrevious = false;
        }
        if (this.oldScreen != null) {
            long oldId = this.oldScreen.id;
            long newId = this.newScreen.id;
            // The screen counts as changed when the id, class or name differs; for example, ids 7
            // and 7 with equal class and name log no event.
            screenChanged = oldId != newId || !ValueUtils.areEqual(this.oldScreen.screenClass, this.newScreen.screenClass) || !ValueUtils.areEqual(this.oldScreen.name, this.newScreen.name);
        } else {
            // With no previous screen, the change is always logged.
            screenChanged = true;
        }
        if (screenChanged) {
            Bundle bundle = new Bundle();
            MeasurementController.putScreenParams(this.newScreen, bundle, true);
            // Parameters describing the previous screen
            if (this.oldScreen != null) {
                if (this.oldScreen.name != null) {
                    bundle.putString("_pn", this.oldScreen.name);
                }
                bundle.putString("_pc", this.oldScreen.screenClass);
                bundle.putLong("_pi", this.oldScreen.id);
            }
            AppConfig config2 = this.controller.manager.config;
            SessionConfig sessionConfig2 = this.controller.getSessionConfig();
            sessionConfig2.checkReady();
            // The enabled check is repeated after the screen end was sent; a last duration of 0 or
            // less adds nothing to the bundle.
            if (config2.isEnabledFor(sessionConfig2.sessionId) && endedPrevious) {
                long lastDuration = this.controller.getEventStore().getLastDuration();
                if (lastDuration > 0) {
                    this.controller.getDurationHelper().addDuration(bundle, lastDuration);
                }
            }
            AppMeasurementImpl appMeasurement = this.controller.getEventLogger();
            Objects.requireNonNull(appMeasurement.manager);
            appMeasurement.checkThread();
            Objects.requireNonNull(appMeasurement.manager.clock);
            // The event is stamped with the current wall-clock time.
            appMeasurement.logEvent("auto", "_vs", System.currentTimeMillis(), bundle);
        }
        // The new screen becomes current even when no event was logged.
        this.controller.currentScreen = this.newScreen;
        ServiceConnector scheduler = this.controller.getScheduler();
        ScreenInfo screenInfo = this.newScreen;
        scheduler.checkThread();
        scheduler.checkReady();
        // The scheduler's thread and readiness checks run before the task for the new screen is
        // submitted.
        scheduler.submit(new TaskRunner(scheduler, screenInfo, 5));
    }
}
