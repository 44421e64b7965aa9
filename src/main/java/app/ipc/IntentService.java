/*
 * Starts each intent's work on the given executor while a timer on the main looper waits
 * TIMEOUT_MILLIS. When the job's task completes, the pending time-out callback is removed; if the
 * time-out fires first, it handles the job.
 */
package app.ipc;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.analytics.TaskDispatcher;
import app.tasks.TaskRunner;
import tasks.TaskExecutors;

/**
 * Hands each intent to its dispatcher on a background executor. A job still running after
 * 9 seconds is logged and released.
 */
public final class IntentService {
    static final long TIMEOUT_MILLIS = 9000;

    public final Dispatcher handler;
    private final Executor executor;
    private final Handler timer = new Handler(Looper.getMainLooper());

    /** The app's handling of an intent, run in the background. */
    public interface Dispatcher {
        void dispatch(Intent intent);
    }

    public IntentService(Dispatcher handler, Executor executor) {
        this.handler = handler;
        this.executor = executor;
    }

    /** Starts the intent's work; the job's task completes when it is done. */
    public IntentJob process(Intent intent) {
        IntentJob job = new IntentJob(intent);
        // The timer is posted before the work is queued, so even work that finishes at once finds
        // a callback to remove.
        Runnable timeout = new TaskDispatcher(intent, job, 11);
        this.timer.postDelayed(timeout, TIMEOUT_MILLIS);
        // Removing the callback on completion keeps a finished job from being timed out later.
        job.task.addOnCompleteListener(TaskExecutors.executor, task -> this.timer.removeCallbacks(timeout));
        this.executor.execute(new TaskRunner(this, job, 10));
        return job;
    }
}
