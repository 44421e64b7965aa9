/*
 * Tests how Task chains work and how listeners are called. continueWith and continueWithTask each
 * build a dependent Task from an antecedent. Listeners fire once when setResult, setException or
 * complete settles a task. Each test builds tasks, registers callbacks on one shared executor,
 * settles the antecedent, and then checks the dependent task or the recorded calls.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class TaskTest {
    /**
     * Every test reads its lists and tasks right after settling the antecedent, with no waiting.
     * The tests therefore pass only if this executor has run the callbacks by the time setResult,
     * setException or complete returns.
     */
    private final Executor executor = TaskExecutors.executor;

    @Test
    public void continuationAndSuccessFailureAndCompletionListenersRunOnceEach() {
        List<String> calls = new ArrayList<>();
        Task task = new Task();
        Task next = task.continueWith(this.executor, t -> {
            calls.add("continuation");
            return "hello " + t.getResult();
        });
        next.addOnSuccessListener(this.executor, result -> calls.add("success " + result));
        next.addOnCompleteListener(this.executor, t -> calls.add("complete"));
        Task failing = new Task();
        failing.addOnFailureListener(this.executor, e -> calls.add("failure " + e.getMessage()));
        failing.addOnSuccessListener(this.executor, result -> calls.add("no success"));

        task.setResult("world");
        failing.setException(new IOException("offline"));

        // The expected order shows three things: the continuation runs before next's listeners,
        // the success listener runs before the complete listener, and the failing task's success
        // listener never adds "no success".
        assertEquals(List.of("continuation", "success hello world", "complete", "failure offline"), calls);
    }

    @Test
    public void failedAntecedentFailsTheContinuationWithItsCause() {
        Task task = new Task();
        IOException failure = new IOException("offline");
        Task next = task.continueWith(this.executor, t -> t.getResult());
        task.setException(failure);
        assertSame(failure, next.getException());
    }

    @Test
    public void canceledAntecedentCancelsWithoutRunningTheContinuation() {
        Task task = new Task();
        List<String> calls = new ArrayList<>();
        Task next = task.continueWith(this.executor, t -> calls.add("continuation"));
        // complete() gives neither a result nor an exception. The continuation must end canceled
        // with no exception, and its function must not run.
        task.complete();
        assertTrue(next.isCanceled());
        assertNull(next.getException());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void continuationTaskIsMirroredAndNullFails() {
        Task inner = new Task();
        Task task = new Task();
        Task next = task.continueWithTask(this.executor, t -> inner);
        Task nothing = task.continueWithTask(this.executor, t -> null);
        task.setResult(1);
        // inner is settled after task, so next can only hold "inner" by following inner's outcome
        // rather than task's result 1. The function that returns null must instead fail its
        // continuation with a NullPointerException.
        inner.setResult("inner");
        assertEquals("inner", next.getResult());
        assertTrue(nothing.getException() instanceof NullPointerException);
    }
}
