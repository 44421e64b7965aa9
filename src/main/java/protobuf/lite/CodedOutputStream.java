/*
 * Encodes protocol-buffer wire data into a caller-supplied array of fixed size, advancing one
 * write position. Every byte passes through writeRawByte or writeRawBytes, which throw
 * ProtoException instead of overflowing the array. A length-delimited write needs the payload size
 * before the payload, so writeMessage asks the message for getSerializedSize before writing it.
 * The static size methods give the same byte counts, so a caller can size the array beforehand.
 */
package protobuf.lite;

/**
 * Writes protocol-buffer wire data into a byte array of fixed size; the compute…Size helpers give
 * the bytes each write takes.
 */
public final class CodedOutputStream {
    private final byte[] buffer;
    private int position;

    public CodedOutputStream(byte[] buffer) {
        this.buffer = buffer;
    }

    public void writeTag(int fieldNumber, int wireType) throws StreamWriter.ProtoException {
        // The field number sits above the three wire-type bits; field 2 with wire type 2 gives tag
        // 18.
        writeRawVarint32(fieldNumber << 3 | wireType);
    }

    /**
     * A negative value is sign-extended to ten bytes, as int64 is.
     */
    public void writeInt32(int fieldNumber, int value) throws StreamWriter.ProtoException {
        writeTag(fieldNumber, 0);
        writeRawVarint64(value);
    }

    public void writeBool(int fieldNumber, boolean value) throws StreamWriter.ProtoException {
        writeTag(fieldNumber, 0);
        // A bool is encoded as a one-byte varint, 0 or 1.
        writeRawByte(value ? 1 : 0);
    }

    public void writeString(int fieldNumber, String value) throws StreamWriter.ProtoException {
        writeTag(fieldNumber, 2);
        byte[] bytes = value.getBytes(Internal.CHARSET);
        // The length prefix is the UTF-8 byte count, which matches what readString consumes.
        writeRawVarint32(bytes.length);
        writeRawBytes(bytes);
    }

    public void writeMessage(int fieldNumber, MessageLite message) throws StreamWriter.ProtoException, StreamException {
        writeTag(fieldNumber, 2);
        writeRawVarint32(message.getSerializedSize());
        message.writeTo(this);
    }

    public void writeRawVarint32(int value) throws StreamWriter.ProtoException {
        // Masking to unsigned makes a negative int take five bytes here, rather than the ten a
        // sign-extended value takes.
        writeRawVarint64(value & 0xFFFFFFFFL);
    }

    public void writeRawVarint64(long value) throws StreamWriter.ProtoException {
        // Seven bits are emitted at a time, with the high bit set while more remain; 300 is
        // written as 0xAC 0x02.
        while ((value & ~0x7FL) != 0) {
            writeRawByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeRawByte((int) value);
    }

    public void writeRawBytes(byte[] bytes) throws StreamWriter.ProtoException {
        if (bytes.length > buffer.length - position) {
            throw new StreamWriter.ProtoException(position, buffer.length);
        }
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    private void writeRawByte(int value) throws StreamWriter.ProtoException {
        if (position == buffer.length) {
            throw new StreamWriter.ProtoException(position, buffer.length);
        }
        buffer[position++] = (byte) value;
    }

    public static int computeTagSize(int fieldNumber) {
        // The wire type only fills the low three bits, so it never changes the tag's size and is
        // left out.
        return computeRawVarint32Size(fieldNumber << 3);
    }

    public static int computeInt32Size(int fieldNumber, int value) {
        // The 10 matches the sign-extended encoding that writeInt32 produces for negative values.
        return computeTagSize(fieldNumber) + (value < 0 ? 10 : computeRawVarint32Size(value));
    }

    public static int computeStringSize(int fieldNumber, String value) {
        int length = value.getBytes(Internal.CHARSET).length;
        return computeTagSize(fieldNumber) + computeRawVarint32Size(length) + length;
    }

    public static int computeMessageSize(int fieldNumber, MessageLite message) {
        int size = message.getSerializedSize();
        return computeTagSize(fieldNumber) + computeRawVarint32Size(size) + size;
    }

    public static int computeRawVarint32Size(int value) {
        int size = 1;
        // Counts 7-bit groups; because the shift is unsigned, a negative int stops at 5.
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }
}
