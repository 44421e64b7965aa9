package decode;

/**
 * Base of {@code DecodeHelper}; it adds nothing.
 */
public class ResponseFrame {
}
