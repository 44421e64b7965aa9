/*
 * Accumulates raw wire bytes in one growing buffer: add appends a field, and writeTo emits the
 * buffer as it is, with no tag or length added, since each stored field carries its own tag. size
 * counts bytes, not fields.
 */
package protobuf.lite;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The fields a message read but does not declare, kept as their wire bytes (tag included) in the
 * order they came.
 */
public final class UnknownFieldSet {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public void add(byte[] field) {
        data.write(field, 0, field.length);
    }

    public boolean isEmpty() {
        return data.size() == 0;
    }

    public int size() {
        return data.size();
    }

    public void writeTo(CodedOutputStream cos) throws StreamWriter.ProtoException {
        cos.writeRawBytes(data.toByteArray());
    }

    @Override
    public boolean equals(Object other) {
        // Compares the bytes, so the same fields added in another order make unequal sets.
        return other instanceof UnknownFieldSet && Arrays.equals(data.toByteArray(), ((UnknownFieldSet) other).data.toByteArray());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data.toByteArray());
    }
}
