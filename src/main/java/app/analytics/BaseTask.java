package app.analytics;

/**
 * A task that its scheduler runs on the worker once a delay has passed; scheduling it again
 * replaces the pending run.
 */
public abstract class BaseTask {
    private final Scheduler scheduler;
    private final Runnable trigger;
    private volatile boolean scheduled;

    public BaseTask(Scheduler scheduler) {
        this.scheduler = scheduler;
        this.trigger = () -> scheduler.worker.execute(() -> {
            if (this.scheduled) {
                this.scheduled = false;
                runTask();
            }
        });
    }

    public abstract void runTask();

    public final void schedule(long delayMillis) {
        cancel();
        this.scheduled = true;
        this.scheduler.handler.postDelayed(this.trigger, delayMillis);
    }

    public final void cancel() {
        this.scheduled = false;
        this.scheduler.handler.removeCallbacks(this.trigger);
    }
}
