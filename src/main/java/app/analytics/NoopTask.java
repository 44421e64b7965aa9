/*
 * A Runnable whose run does nothing, for callers that need one.
 */
package app.analytics;

public final class NoopTask implements Runnable {

    @Override
    public void run() {
    }
}
