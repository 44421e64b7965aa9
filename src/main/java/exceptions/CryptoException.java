/*
 * Runtime exception holding only a message string, with no cause.
 */
package exceptions;

public class CryptoException extends RuntimeException {

    public CryptoException(String message) {
        super(message);
    }
}
