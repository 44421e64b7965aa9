/*
 * A holder that cannot be instantiated; its ProtoException reports the write position and the
 * array length at the moment space ran out.
 */
package protobuf.lite;

/**
 * Failures of writing a message to a CodedOutputStream.
 */
public final class StreamWriter {
    private StreamWriter() {
    }

    /**
     * The message does not fit in the space left in the output buffer.
     */
    public static final class ProtoException extends StreamException {
        public ProtoException(int position, int limit) {
            // Writing one byte at position 16 into a 16-byte array gives "pos 16 limit 16".
            super("CodedOutputStream was writing to a flat byte array and ran out of space (pos " + position + " limit " + limit + ").");
        }
    }
}
