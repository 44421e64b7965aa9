/*
 * Unchecked exception with just a message; throwing it needs no declaration.
 */
package exceptions;

public class AuthenticationException extends RuntimeException {

    public AuthenticationException(String message) {
        super(message);
    }
}
