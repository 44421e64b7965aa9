package app.analytics;

import android.os.Bundle;

/**
 * The app's side of measurement: logs events and sets user properties, which the
 * ServiceConnector sends on to the measurement service.
 */
public final class AppMeasurementImpl extends AnalyticsComponent {
    public AppMeasurementImpl(MeasurementManager measurementManager) {
        super(measurementManager);
    }

    /** Logs an event from any thread; it is sent from the worker. */
    public void logWithOrigin(String origin, String name, Bundle params) {
        getTaskExecutor().execute(new DeferredCall(this, origin, name, System.currentTimeMillis(), params, true, false, false, null));
    }

    public void logEvent(String origin, String name, long timestamp, Bundle params) {
        logEvent(origin, name, timestamp, params, true, false, false, null);
    }

    /**
     * Logs an event on the worker; with addScreen the current screen's parameters are added
     * unless the event has its own. The other flags and the app id are not used here.
     */
    public void logEvent(String origin, String name, long timestamp, Bundle params, boolean addScreen, boolean internal, boolean realtime, String appId) {
        checkThread();
        Bundle bundle = params == null ? new Bundle() : new Bundle(params);
        if (addScreen) {
            MeasurementController.putScreenParams(getController().getCurrentScreen(), bundle, false);
        }
        getScheduler().logEvent(new EventParams2(name, new EventParams(bundle), origin, timestamp));
    }

    /** Sets a user property from any thread; the last argument is not used. */
    public void setUserPropertyInternal(String origin, String name, Object value, boolean unused) {
        long timestamp = System.currentTimeMillis();
        getTaskExecutor().execute(() -> getScheduler().setUserAttribute(new UserAttributeParcel(name, timestamp, value, origin)));
    }
}
