/*
 * Runtime exception with just a message; throwing it needs no throws clause.
 */
package exceptions;

public class ParameterException extends RuntimeException {

    public ParameterException(String message) {
        super(message);
    }
}
