/*
 * Dispatches for every outcome (success, failure or cancellation), unlike TaskNotifier; the
 * executor decides the thread, and a TaskDispatcher of kind 8 makes the call.
 */
package tasks;

import java.util.concurrent.Executor;

import app.analytics.TaskDispatcher;

/**
 * Holds a completion listener; when its task completes, the listener is called on the executor.
 */
public final class TaskLock implements Task.Completion {
    public final Object lock = new Object();
    public Task.OnCompleteListener listener;
    private final Executor executor;

    public TaskLock(Executor executor, Task.OnCompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onTaskCompleted(Task task) {
        this.executor.execute(new TaskDispatcher(this, task, 8));
    }
}
