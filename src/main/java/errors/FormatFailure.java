/*
 * Carries only a message; being unchecked, it needs no throws clause.
 */
package errors;

/**
 * Unchecked form of a malformed-data failure, keeping only the message.
 */
public class FormatFailure extends RuntimeException {
    public FormatFailure(String message) {
        super(message);
    }
}
