/*
 * Unchecked, so no throws clause is needed; keeps only the message.
 */
package errors;

/**
 * Unchecked failure of an NFC exchange.
 */
public class NfcException extends RuntimeException {
    public NfcException(String message) {
        super(message);
    }
}
