/*
 * Pairs an intent with a Task that completes once, with a null result. complete is synchronized
 * and checks isComplete first, so the work finishing and the time-out firing cannot both set the
 * result.
 */
package app.ipc;

import android.content.Intent;

import tasks.Task;

/**
 * The work of one intent in an IntentService; its task completes when the work is done, or when
 * the service gives up waiting for it.
 */
public final class IntentJob {
    public final Intent intent;
    public final Task task = new Task();

    public IntentJob(Intent intent) {
        this.intent = intent;
    }

    /** Marks the work done; later calls change nothing. */
    public synchronized void complete() {
        if (!this.task.isComplete()) {
            this.task.setResult(null);
        }
    }

    /** Releases a job that took too long, so that the service is not held for it. */
    public void execute() {
        complete();
    }
}
