/*
 * Holds one finished network result (URL, status, error, body, headers) and passes it unchanged to
 * a Listener when run. The result is therefore delivered on whichever thread or executor runs this
 * object.
 */
package app.analytics;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ResultCallback implements Runnable {
    public final byte[] body;
    public final Throwable error;
    public final Listener listener;
    public final Map<String, List<String>> headers;
    public final int statusCode;
    public final String url;

    public ResultCallback(String url, Listener listener, int statusCode, Throwable error, byte[] body, Map headers, b.ConstructorMarker marker) {
        // Only the listener is checked, so a null one fails at construction instead of inside run;
        // the other values pass through as given.
        Objects.requireNonNull(listener, "null reference");
        this.listener = listener;
        this.statusCode = statusCode;
        this.error = error;
        this.body = body;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public final void run() {
        this.listener.onResult(this.url, this.statusCode, this.error, this.body, this.headers);
    }
}
