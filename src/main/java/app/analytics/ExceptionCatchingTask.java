/*
 * Wraps a Runnable as a FutureTask whose result is null, and whose failure is logged at error
 * level before it is stored.
 */
package app.analytics;

import java.util.concurrent.FutureTask;

/**
 * A worker task whose exception is logged under the given message before it is kept as the
 * task's result.
 */
public final class ExceptionCatchingTask<V> extends FutureTask<V> {
    private final TaskExecutor owner;
    private final String message;

    public ExceptionCatchingTask(TaskExecutor owner, Runnable task, String message) {
        super(task, null);
        this.owner = owner;
        this.message = message;
    }

    @Override
    protected void setException(Throwable throwable) {
        this.owner.getLogger().error.logWithValue(this.message, throwable);
        super.setException(throwable);
    }
}
