/*
 * Unchecked exception carrying only a message, so readTag can throw it without declaring it.
 */
package s2;

/** A tag that the reader must not go on with: {@code NfcReader.readTag} stops its listeners and rethrows it. */
public class FatalReaderException extends RuntimeException {

    public FatalReaderException(String message) {
        super(message);
    }
}
