/*
 * With executor, listeners run synchronously on whichever thread calls the Completion.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Executors for task listeners.
 */
public final class TaskExecutors {
    /** Runs the work at once, on the calling thread. */
    public static final Executor executor = Runnable::run;

    private TaskExecutors() {
    }
}
