/*
 * Unchecked exception whose only content is the message given at construction.
 */
package s2;

/** {@code NfcReader.initialize} was given no licence key. */
public class MissingKeyException extends RuntimeException {

    public MissingKeyException(String message) {
        super(message);
    }
}
