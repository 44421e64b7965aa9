/*
 * Tracks outgoing requests in a SparseArray keyed by an increasing id; send, the reply handler and
 * checkEmpty share it under this object's lock. Replies arrive on the main looper through replyTo
 * and are matched by arg1, then removed and completed. When the table empties, every posted
 * time-out is cancelled at once.
 */
package app.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import app.tasks.TaskRunner;
import tasks.Task;

/**
 * Sends requests to a service's Messenger. Each request carries its id in arg1 and this client's
 * Messenger in replyTo; the reply, with the same arg1, completes it, and a request with no reply
 * after 30 seconds fails with a time-out.
 */
public final class MessengerClient {
    static final long TIMEOUT_MILLIS = 30000;

    public final SparseArray<PendingRequest> requests = new SparseArray<>();
    private final Messenger service;
    private final Handler handler = new Handler(Looper.getMainLooper(), this::onReply);
    private final Messenger replyTo = new Messenger(this.handler);
    /**
     * Ids start at 0 and rise by one for each request; after Integer.MAX_VALUE requests the id
     * wraps around to negative values.
     */
    private int nextId;

    public MessengerClient(Messenger service) {
        this.service = service;
    }

    /** Sends the request; the task ends with the reply's data, or a RequestError. */
    public synchronized Task send(int what, Bundle data) {
        PendingRequest request = new PendingRequest(this.nextId++);
        // The request is registered before the message is sent. The lock is held, so a reply that
        // arrives early waits until send returns and then finds it.
        this.requests.put(request.id, request);
        Message message = Message.obtain(null, what, request.id, 0);
        message.setData(data);
        message.replyTo = this.replyTo;
        try {
            this.service.send(message);
        } catch (RemoteException e) {
            this.requests.remove(request.id);
            // Code 1: the request could not be sent.
            request.fail(new RequestError(1, "Error sending request"));
            checkEmpty();
            return request.task;
        }
        // Each sent request gets its own delayed TaskRunner. Pending time-outs are dropped only
        // all together, when checkEmpty finds no request left.
        this.handler.postDelayed(new TaskRunner(request, this, 9), TIMEOUT_MILLIS);
        return request.task;
    }

    private boolean onReply(Message message) {
        synchronized (this) {
            // A reply whose id is no longer in the table is ignored.
            PendingRequest request = this.requests.get(message.arg1);
            if (request != null) {
                this.requests.remove(message.arg1);
                request.complete(message.getData());
                checkEmpty();
            }
        }
        // Returning true tells the Handler that the message was handled.
        return true;
    }

    /** With no request left waiting, drops the time-outs still posted. */
    public synchronized void checkEmpty() {
        if (this.requests.size() == 0) {
            // A null token removes every callback and message of this handler, which includes
            // every pending time-out.
            this.handler.removeCallbacksAndMessages(null);
        }
    }
}
