/*
 * Runs on the worker, but the elapsedRealtime it reports was fixed when the caller built it, so a
 * busy worker doesn't shift the recorded pause time.
 */
package app.analytics;

/**
 * Tells the event store, on the worker, that the activity paused at the given time.
 */
public final class TimeTask implements Runnable {
    public final EventStore eventStore;
    public final long elapsedRealtime;

    public TimeTask(EventStore eventStore, long elapsedRealtime) {
        this.eventStore = eventStore;
        this.elapsedRealtime = elapsedRealtime;
    }

    @Override
    public void run() {
        this.eventStore.onPause(this.elapsedRealtime);
    }
}
