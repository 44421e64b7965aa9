/*
 * Unchecked exception keeping only a message string, no cause.
 */
package exceptions;

public class UsageException extends RuntimeException {

    public UsageException(String message) {
        super(message);
    }
}
