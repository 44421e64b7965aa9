/*
 * The runner completes its next task once. onSuccess sets the result, onFailure sets the
 * exception, and onComplete only forwards a cancellation, since success and failure arrive through
 * the other two. A second completion of the same next task would throw IllegalStateException from
 * Task.finish.
 */
package tasks;

import java.util.concurrent.Executor;

import app.analytics.TaskDispatcher;

/**
 * Runs a continuation on the executor once its task completes, and completes the next task with
 * the outcome (kind 6: the continuation's value; kind 7: the outcome of the task it returns, which
 * this runner listens to).
 */
public final class TaskRunner implements Task.Completion, Task.OnSuccessListener, Task.OnFailureListener, Task.OnCompleteListener {
    public final Continuation continuation;
    public final Task completion;
    private final Executor executor;
    private final int kind;

    public TaskRunner(Executor executor, Continuation continuation, Task completion, int kind) {
        this.executor = executor;
        this.continuation = continuation;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public void onTaskCompleted(Task task) {
        // The kind chosen by continueWith or continueWithTask selects what the dispatcher does
        // with this runner.
        this.executor.execute(new TaskDispatcher(this, task, this.kind));
    }

    @Override
    public void onSuccess(Object result) {
        this.completion.setResult(result);
    }

    @Override
    public void onFailure(Exception exception) {
        this.completion.setException(exception);
    }

    @Override
    public void onComplete(Task task) {
        if (task.isCanceled()) {
            this.completion.complete();
        }
    }
}
