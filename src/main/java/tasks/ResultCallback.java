/*
 * Each callback creates its own Task, which stays fixed for the callback's lifetime.
 */
package tasks;

/**
 * Receives the outcome of a call: the call completes this callback's task.
 */
public final class ResultCallback {
    public final Task task = new Task();
}
