/*
 * Holds a request id and the Task its caller waits on: complete sets the reply Bundle as the
 * task's result, and fail sets a RequestError as its exception.
 */
package app.ipc;

import android.os.Bundle;

import tasks.Task;

/**
 * A Messenger request waiting for its reply; its task ends with the reply's data or the failure.
 */
public final class PendingRequest {
    public final int id;
    public final Task task = new Task();

    public PendingRequest(int id) {
        this.id = id;
    }

    public void complete(Bundle data) {
        this.task.setResult(data);
    }

    public void fail(RequestError error) {
        this.task.setException(error);
    }
}
