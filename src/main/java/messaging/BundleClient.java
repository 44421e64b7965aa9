package messaging;

import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.Executor;

import app.analytics.ServiceTask;
import tasks.ResultCallback;
import tasks.Task;

/**
 * Makes Bundle calls through its RPC channel on an executor; each call's task ends with the reply
 * or the IOException.
 */
public final class BundleClient {
    public final Rpc rpc;
    private final Executor executor;

    /** A blocking Bundle call to a service. */
    public interface Rpc {
        Bundle send(Bundle request) throws IOException;
    }

    public BundleClient(Rpc rpc, Executor executor) {
        this.rpc = rpc;
        this.executor = executor;
    }

    public Task call(Bundle request) {
        ResultCallback callback = new ResultCallback();
        this.executor.execute(new ServiceTask(callback, this, request, 5));
        return callback.task;
    }
}
