/*
 * Unchecked and message-only; the transports convert IOException into it.
 */
package exceptions;

public class NfcIoException extends RuntimeException {

    public NfcIoException(String message) {
        super(message);
    }
}
