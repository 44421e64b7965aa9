/*
 * Holds no logic of its own: a Handler bound to the main looper at construction, plus the worker
 * passed in, shared by the tasks built on it.
 */
package app.analytics;

import android.os.Handler;
import android.os.Looper;

/**
 * Delays tasks on the main looper's clock and runs them on the measurement worker.
 */
public final class Scheduler {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskExecutor worker;

    public Scheduler(TaskExecutor worker) {
        this.worker = worker;
    }
}
