/*
 * Checks MessengerClient's request and reply bookkeeping against a Messenger whose handler only
 * records copies of what it receives. Each send returns a Task. A reply whose arg1 matches a
 * request's arg1 completes that task with the reply's data bundle. A request left unanswered fails
 * after thirty seconds with RequestError code 3 and is removed from the client's requests.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tasks.Task;

@RunWith(RobolectricTestRunner.class)
public class MessengerClientTest {
    /** A service that keeps the requests it gets and answers none by itself. */
    private final List<Message> received = new ArrayList<>();
    private final Messenger service = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        // A copy is kept because the looper recycles the original message once the handler
        // returns.
        this.received.add(Message.obtain(message));
        return true;
    }));

    @Test
    public void requestWithoutReplyTimesOutWithItsError() {
        MessengerClient client = new MessengerClient(this.service);
        Task task = client.send(1, new Bundle());
        // At 29 seconds the request is still open; the next second reaches the 30-second timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(task.isComplete());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RequestError error = (RequestError) task.getException();
        assertEquals(3, error.code);
        assertEquals("Timed out waiting for response", error.getMessage());
        assertEquals(0, client.requests.size());
    }

    @Test
    public void replyCompletesItsRequestAndNoTimeOutFollows() throws RemoteException {
        MessengerClient client = new MessengerClient(this.service);
        Task first = client.send(1, new Bundle());
        Task second = client.send(2, new Bundle());
        // Idling delivers both requests to the handler, so received holds them in the order they
        // were sent.
        shadowOf(Looper.getMainLooper()).idle();
        Message request = this.received.get(1);
        // The reply carries the second request's arg1 as its own arg1, which is how the client
        // matches it, and goes back through that request's replyTo.
        Message reply = Message.obtain(null, 0, request.arg1, 0);
        Bundle data = new Bundle();
        data.putString("answer", "two");
        reply.setData(data);
        request.replyTo.send(reply);
        // Idling 31 seconds passes the timeout: the answered second request keeps its result while
        // the first fails with a RequestError.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertEquals("two", ((Bundle) second.getResult()).getString("answer"));
        assertTrue(first.getException() instanceof RequestError);
    }
}
