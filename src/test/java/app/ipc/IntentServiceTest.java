/*
 * Checks that IntentService passes each processed intent to its handler through the executor it is
 * given. process returns an IntentJob whose task completes once the handler has run, or after nine
 * seconds if it has not. The executor decides the timing: Runnable::run runs the handler at once,
 * while adding runnables to a list holds the work back.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentServiceTest {
    private final List<String> handled = new ArrayList<>();

    @Test
    public void intentReachesTheIntentService() {
        IntentService service = new IntentService(intent -> this.handled.add(intent.getAction()), Runnable::run);
        IntentJob job = service.process(new Intent("app.action.SYNC"));
        assertEquals(List.of("app.action.SYNC"), this.handled);
        assertTrue(job.task.isComplete());
        // Idling well past the nine-second limit after completion leaves the task successful, so
        // the timer does not overwrite a finished job.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(job.task.isSuccessful());
    }

    @Test
    public void jobStillWaitingAfterNineSecondsIsReleased() {
        List<Runnable> waiting = new ArrayList<>();
        IntentService service = new IntentService(intent -> this.handled.add(intent.getAction()), waiting::add);
        IntentJob job = service.process(new Intent("app.action.SYNC"));
        // At eight seconds the held job is still open; one second more reaches the limit and
        // releases it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(job.task.isComplete());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(job.task.isComplete());

        // Running the held work after the release still delivers the intent to the handler.
        waiting.get(0).run();
        assertEquals(List.of("app.action.SYNC"), this.handled);
    }
}
