/*
 * Subclasses parse with mergeFrom and write with writeTo. getSerializedSize recomputes the size on
 * every call and records it in memoizedSize, so a length prefix and the body written after it are
 * counted the same way.
 */
package protobuf.lite;

import java.io.IOException;

/**
 * A nano protocol-buffer message: reads its fields from a CodedInputStream and writes them to a
 * CodedOutputStream.
 */
public abstract class MessageLite {
    /**
     * Size in bytes from the last computeSize, or -1 before the first.
     */
    public int memoizedSize = -1;

    public abstract MessageLite mergeFrom(CodedInputStream cis) throws IOException;

    public abstract void writeTo(CodedOutputStream cos) throws StreamWriter.ProtoException, StreamException;

    public abstract int computeSize();

    public final int getSerializedSize() {
        memoizedSize = computeSize();
        return memoizedSize;
    }
}
