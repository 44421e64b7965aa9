/*
 * Wraps one single-thread executor. The thread factory records the thread it creates, and
 * checkThread compares the current thread against it. execute checks that the executor is still
 * running and wraps the task in ExceptionCatchingTask; submit posts the task as it is. After stop,
 * tasks already queued still finish, but execute throws from checkInitialized.
 */
package app.analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The measurement worker: one thread that runs the manager's tasks in order. A task's exception
 * is logged, and an uncaught one is logged by UncaughtExceptionLogger.
 */
public final class TaskExecutor extends ComponentBase {
    private final ExecutorService executor;
    private volatile Thread thread;

    public TaskExecutor(MeasurementManager measurementManager) {
        super(measurementManager, 1);
        // The factory runs when the first task arrives, and again if the thread dies from an
        // uncaught exception, because the single-thread executor replaces a dead thread.
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread worker = new Thread(runnable, "Measurement Worker");
            // A daemon thread does not keep the process's JVM from exiting.
            worker.setDaemon(true);
            worker.setUncaughtExceptionHandler(new UncaughtExceptionLogger(this, "Thread death: Uncaught exception on worker thread"));
            // Recorded before the thread starts, so checkThread already sees it during the first
            // task; volatile makes it visible to other threads.
            this.thread = worker;
            return worker;
        });
    }

    @Override
    public void checkThread() {
        if (Thread.currentThread() != this.thread) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    @Override
    public void checkInitialized() {
        // isShutdown turns true as soon as stop is called, even while queued tasks still run.
        if (this.executor.isShutdown()) {
            throw new IllegalStateException("Worker stopped");
        }
    }

    public void prepare() {
        checkInitialized();
    }

    public void submit(Runnable task) {
        // No checks or exception wrapping; after stop the executor rejects the task with
        // RejectedExecutionException.
        this.executor.execute(task);
    }

    /** Runs the task on the worker, its exception logged. */
    public void execute(Runnable task) {
        prepare();
        submit(new ExceptionCatchingTask<>(this, task, "Task exception on worker thread"));
    }

    public void stop() {
        this.executor.shutdown();
    }
}
