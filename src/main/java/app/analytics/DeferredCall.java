/*
 * Stores the arguments of one AppMeasurementImpl.logEvent call so that it can be run later as a
 * Runnable. run passes the stored values back unchanged, in the order the constructor received
 * them.
 */
package app.analytics;

import android.os.Bundle;

public final class DeferredCall implements Runnable {

    public final String appId;
    public final String eventName;
    public final Bundle params;
    public final boolean enabled;
    public final boolean internal;
    public final boolean realtime;
    public final String origin;
    public final long timestamp;
    public final AppMeasurementImpl service;

    @Override
    public final void run() {
        // Each run repeats the same call with the same final values, so running one instance twice
        // logs the event twice.
        AppMeasurementImpl appMeasurementImpl = this.service;
        String appId = this.appId;
        String eventName = this.eventName;
        long timestamp = this.timestamp;
        Bundle bundle = this.params;
        boolean enabled = this.enabled;
        boolean internal = this.internal;
        boolean realtime = this.realtime;
        String origin = this.origin;
        appMeasurementImpl.logEvent(appId, eventName, timestamp, bundle, enabled, internal, realtime, origin);
    }

    /**
     * The constructor takes timestamp before the bundle, and run passes them in that same order.
     */
    public DeferredCall(AppMeasurementImpl appMeasurementImpl, String appId, String eventName, long timestamp, Bundle bundle, boolean enabled, boolean internal, boolean realtime, String origin) {
        this.service = appMeasurementImpl;
        this.appId = appId;
        this.eventName = eventName;
        this.timestamp = timestamp;
        this.params = bundle;
        this.enabled = enabled;
        this.internal = internal;
        this.realtime = realtime;
        this.origin = origin;
    }
}
