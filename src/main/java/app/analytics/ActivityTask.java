/*
 * A Runnable that carries a resume time to one of two analytics components, chosen by kind only
 * when it runs.
 */
package app.analytics;

/**
 * Tells a component, on the worker, that an activity resumed at the given time: kind 0 the
 * BackgroundTracker, any other kind the EventStore.
 */
public final class ActivityTask implements Runnable {
    public final AnalyticsComponent target;
    public final long elapsedRealtime;
    public final int kind;

    public ActivityTask(AnalyticsComponent target, long elapsedRealtime, int kind) {
        this.target = target;
        this.elapsedRealtime = elapsedRealtime;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind == 0) {
            ((BackgroundTracker) this.target).onResume(this.elapsedRealtime);
        } else {
            ((EventStore) this.target).onResume(this.elapsedRealtime);
        }
    }
}
