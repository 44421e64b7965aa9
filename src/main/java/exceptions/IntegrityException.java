/*
 * Message-only runtime exception, so methods throwing it declare nothing.
 */
package exceptions;

public class IntegrityException extends RuntimeException {

    public IntegrityException(String message) {
        super(message);
    }
}
