/*
 * Callback for a finished network fetch, given the URL along with its status code, error, body and
 * headers.
 */
package app.analytics;

import java.util.List;
import java.util.Map;

/**
 * Receives the result of a network fetch: status code, error, body and headers, any of which may
 * be empty.
 */
public interface Listener {
    void onResult(String url, int statusCode, Throwable error, byte[] body, Map<String, List<String>> headers);
}
