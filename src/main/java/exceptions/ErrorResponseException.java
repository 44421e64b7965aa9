/*
 * Unchecked exception carrying a message only; no throws clause is needed.
 */
package exceptions;

public class ErrorResponseException extends RuntimeException {

    public ErrorResponseException(String message) {
        super(message);
    }
}
