/*
 * Wraps an event's parameter bundle; size and the string form come straight from the bundle.
 */
package app.analytics;

import android.os.Bundle;

/**
 * The parameters of one event.
 */
public final class EventParams {
    public final Bundle bundle;

    public EventParams(Bundle bundle) {
        this.bundle = bundle;
    }

    public int size() {
        return this.bundle.size();
    }

    @Override
    public String toString() {
        return this.bundle.toString();
    }
}
