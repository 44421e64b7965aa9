/*
 * Schedules one delayed run of a task through the scheduler's handler, and tracks in count whether
 * that run is still pending.
 */
package app.analytics;

/**
 * A task that its scheduler runs on the worker once a delay has passed; scheduling it again
 * replaces the pending run.
 */
public abstract class BaseTask {
    private final Scheduler scheduler;
    private final Runnable trigger;
    /** 1 while a run is pending, else 0. */
    public volatile long count;

    public BaseTask(Scheduler scheduler) {
        this.scheduler = scheduler;
        // The trigger is one object for the task's whole life, so removeCallbacks in cancel finds
        // exactly the run that schedule posted.
        this.trigger = new TaskDispatcher(this, this, 5);
    }

    public abstract void runTask();

    /** The worker that runs the task. */
    public TaskExecutor chain() {
        return this.scheduler.worker;
    }

    /** Checks that the worker still runs before the task is handed to it. */
    public void release() {
        this.scheduler.worker.checkInitialized();
    }

    public final void schedule(long delayMillis) {
        // Cancelling first makes a second schedule replace the pending run instead of adding
        // another one.
        cancel();
        this.count = 1;
        this.scheduler.handler.postDelayed(this.trigger, delayMillis);
    }

    public final void cancel() {
        this.count = 0;
        this.scheduler.handler.removeCallbacks(this.trigger);
    }
}
