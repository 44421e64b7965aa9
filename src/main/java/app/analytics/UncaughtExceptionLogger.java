/*
 * Handles uncaught thread exceptions by logging the throwable at error level through the owning
 * executor's logger, under the tag given at construction.
 */
package app.analytics;

public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    
    public final TaskExecutor owner;
    public final String logTag;

    public UncaughtExceptionLogger(TaskExecutor taskExecutor, String logTag) {
        this.owner = taskExecutor;
        this.logTag = logTag;
    }

    @Override
    public final synchronized void uncaughtException(Thread thread, Throwable throwable) {
        this.owner.getLogger().error.logWithValue(this.logTag, throwable);
    }
}
