/*
 * Being an IOException, it passes through the read and write methods' IOException declarations
 * without extra throws clauses.
 */
package protobuf.lite;

import java.io.IOException;

/**
 * A protocol-buffer stream that is malformed or ends too soon, or that a message cannot be
 * written to.
 */
public class StreamException extends IOException {
    public StreamException(String message) {
        super(message);
    }
}
