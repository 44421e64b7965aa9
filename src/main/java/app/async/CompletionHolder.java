/*
 * Calls an optional completion listener with a null result, reading and invoking it while holding
 * the public lock, so code that swaps listener under the same lock cannot interleave with the
 * call.
 */
package app.async;

/**
 * Holds a listener that is told, under the holder's lock, when some work has finished.
 */
public final class CompletionHolder {
    public final Object lock = new Object();
    public Listener listener;

    public interface Listener {
        void onComplete(Object result);
    }

    /** Tells the listener, if one is set, that the work has finished, with no result. */
    public void finish() {
        synchronized (this.lock) {
            if (this.listener != null) {
                this.listener.onComplete(null);
            }
        }
    }
}
