/*
 * State lives in fields guarded by lock and is written once, by finish, which also drains the
 * pending completions and runs them on the completing thread after releasing the lock. Every
 * listener kind is wrapped as a Completion and goes through addCompletion, so a completion runs
 * exactly once, whether it was added before or after completion. Continuations return a new Task
 * that a TaskRunner completes.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The outcome of an asynchronous operation: a result, the exception that ended it, or a
 * cancellation. Listeners and continuations added to it run on their executor once it completes.
 */
public class Task {
    private final Object lock = new Object();
    /**
     * Holds the pending completions; finish empties it, and nothing is added once the task is
     * complete.
     */
    private final List<Completion> completions = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;

    /** Told once, on the completing thread, when the task completes. */
    public interface Completion {
        void onTaskCompleted(Task task);
    }

    public interface OnSuccessListener {
        void onSuccess(Object result);
    }

    public interface OnFailureListener {
        void onFailure(Exception exception);
    }

    public interface OnCompleteListener {
        void onComplete(Task task);
    }

    public void setResult(Object result) {
        finish(result, null, false);
    }

    public void setException(Exception exception) {
        finish(null, exception, false);
    }

    /** Completes the task as canceled, with no result and no failure. */
    public void complete() {
        finish(null, null, true);
    }

    private void finish(Object result, Exception exception, boolean canceled) {
        List<Completion> waiting;
        synchronized (this.lock) {
            // A second setResult, setException or complete throws here, so a task ends exactly
            // once.
            if (this.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
            // The copy is taken under the lock, so a completion added concurrently is either in
            // the copy or sees complete as true and runs itself. Running completions after
            // releasing the lock lets them read the task's state without blocking.
            waiting = new ArrayList<>(this.completions);
            this.completions.clear();
        }
        for (Completion completion : waiting) {
            completion.onTaskCompleted(this);
        }
    }

    public boolean isComplete() {
        synchronized (this.lock) {
            return this.complete;
        }
    }

    public boolean isCanceled() {
        synchronized (this.lock) {
            return this.canceled;
        }
    }

    public boolean isSuccessful() {
        synchronized (this.lock) {
            // A canceled task is never successful, even though its exception is null.
            return this.complete && !this.canceled && this.exception == null;
        }
    }

    public Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    /** The result; a failure is thrown wrapped in a TaskException. */
    public Object getResult() {
        synchronized (this.lock) {
            if (!this.complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (this.exception != null) {
                throw new TaskException(this.exception);
            }
            // A canceled task returns null here rather than throwing. For example, a task that
            // failed with an IOException throws a TaskException whose cause is that IOException.
            return this.result;
        }
    }

    /**
     * The result. A failure of the given type is thrown as it is; any other failure is thrown
     * wrapped in an unchecked exception.
     */
    public <X extends Throwable> Object getResult(Class<X> failureType) throws X {
        if (failureType.isInstance(exception)) {
            throw failureType.cast(exception);
        }
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /** Runs the completion now if the task is complete, else once it completes. */
    public void addCompletion(Completion completion) {
        synchronized (this.lock) {
            if (!this.complete) {
                this.completions.add(completion);
                return;
            }
        }
        // Runs on the caller's thread when the task was already complete.
        completion.onTaskCompleted(this);
    }

    public Task addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        // TaskNotifier checks for success itself, so failed or canceled tasks never reach this
        // listener.
        addCompletion(new TaskNotifier(executor, listener));
        return this;
    }

    public Task addOnFailureListener(Executor executor, OnFailureListener listener) {
        addCompletion(task -> {
            // Only tasks with an exception notify the listener; successful and canceled ones skip
            // it.
            if (task.getException() != null) {
                executor.execute(() -> listener.onFailure(task.getException()));
            }
        });
        return this;
    }

    public Task addOnCompleteListener(Executor executor, OnCompleteListener listener) {
        addCompletion(new TaskLock(executor, listener));
        return this;
    }

    /** A task completed with the continuation's value for this task once this one completes. */
    public Task continueWith(Executor executor, Continuation continuation) {
        Task next = new Task();
        // Kinds 6 and 7 pass through to the TaskDispatcher that the runner schedules; next is
        // returned at once, before this task completes.
        addCompletion(new TaskRunner(executor, continuation, next, 6));
        return next;
    }

    /** A task completed like the task that the continuation returns for this one. */
    public Task continueWithTask(Executor executor, Continuation continuation) {
        Task next = new Task();
        addCompletion(new TaskRunner(executor, continuation, next, 7));
        return next;
    }
}
