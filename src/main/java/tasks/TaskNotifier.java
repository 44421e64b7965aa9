/*
 * Checks isSuccessful before touching the executor, so a failed or canceled task schedules nothing
 * and the listener is never called; a successful one schedules a TaskDispatcher of kind 9.
 */
package tasks;

import java.util.concurrent.Executor;

import app.analytics.TaskDispatcher;

/**
 * Holds a success listener; when its task succeeds, the listener gets the result on the executor.
 */
public final class TaskNotifier implements Task.Completion {
    public final Object lock = new Object();
    public Task.OnSuccessListener listener;
    private final Executor executor;

    public TaskNotifier(Executor executor, Task.OnSuccessListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onTaskCompleted(Task task) {
        if (task.isSuccessful()) {
            this.executor.execute(new TaskDispatcher(this, task, 9));
        }
    }
}
