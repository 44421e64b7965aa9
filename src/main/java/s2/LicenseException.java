/*
 * Unchecked exception that carries only a message, passed to RuntimeException.
 */
package s2;

/** The licence check refused the library. */
public class LicenseException extends RuntimeException {

    public LicenseException(String message) {
        super(message);
    }
}
