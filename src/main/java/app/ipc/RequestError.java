/*
 * A checked exception that carries a numeric failure code besides its message; MessengerClient
 * uses code 1 when a send fails.
 */
package app.ipc;

/**
 * Why a Messenger request failed: a code (3: timed out) and a message.
 */
public final class RequestError extends Exception {
    public final int code;

    public RequestError(int code, String message) {
        super(message);
        this.code = code;
    }
}
