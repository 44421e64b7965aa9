/*
 * Unchecked exception with a single message; no cause is stored.
 */
package exceptions;

public class InvalidResponseException extends RuntimeException {

    public InvalidResponseException(String message) {
        super(message);
    }
}
