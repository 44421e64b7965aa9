/*
 * Wraps the cause through RuntimeException(Throwable), so the message is the cause's toString().
 */
package tasks;

/**
 * Thrown by Task.getResult() for a task that failed; its cause is the task's exception.
 */
public final class TaskException extends RuntimeException {
    public TaskException(Throwable cause) {
        super(cause);
    }
}
