/*
 * Unchecked and message-only; callers needn't declare or catch it.
 */
package errors;

/**
 * Unchecked failure the card products report for a refused request.
 */
public class NfcLibException extends RuntimeException {
    public NfcLibException(String message) {
        super(message);
    }
}
