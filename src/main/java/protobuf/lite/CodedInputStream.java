/*
 * Decodes protocol-buffer wire data from one in-memory array, keeping a read position and a limit
 * that marks the end of the message currently being read. Callers loop on readTag until it returns
 * 0, reading each field with the matching read method or passing its tag to skipField. readMessage
 * narrows the limit for a nested message and lets that message's mergeFrom run the same loop.
 * lastTag records the most recent tag, so readMessage can tell how the nested parse stopped. Every
 * read passes through checkAvailable, so reading past the limit raises StreamException rather than
 * an array index error.
 */
package protobuf.lite;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads protocol-buffer wire data from a byte array. A tag is (field number << 3) | wire type;
 * readTag gives 0 at the end of the data or of the message being read.
 */
public final class CodedInputStream {
    private final byte[] buffer;
    private int position;
    private int limit;
    private int lastTag;

    public CodedInputStream(byte[] buffer) {
        this.buffer = buffer;
        this.limit = buffer.length;
    }

    public int readTag() throws IOException {
        // At the limit the current message is finished: 0 is both returned and stored in lastTag,
        // and readMessage relies on that stored value.
        if (position == limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = readRawVarint32();
        // A genuine tag has a field number of at least 1, so a decoded 0 can only come from
        // malformed data.
        if (lastTag == 0) {
            throw new StreamException("Protocol message contained an invalid tag (zero).");
        }
        return lastTag;
    }

    public boolean readBool() throws IOException {
        return readRawVarint64() != 0;
    }

    public int readInt32() throws IOException {
        // The value is read as 64 bits and truncated, so the ten-byte sign-extended form of a
        // negative int comes back as the original int.
        return (int) readRawVarint64();
    }

    public String readString() throws IOException {
        int length = readRawVarint32();
        checkAvailable(length);
        // The length is a count of UTF-8 bytes, not characters, and checkAvailable has already
        // ensured that many bytes lie before the limit.
        String value = new String(buffer, position, length, Internal.CHARSET);
        position += length;
        return value;
    }

    /**
     * Reads a length-delimited message into message, merging with what it holds.
     */
    public void readMessage(MessageLite message) throws IOException {
        int length = readRawVarint32();
        checkAvailable(length);
        int outerLimit = limit;
        // Narrowing the limit makes readTag report 0 exactly at the nested message's end; for
        // example, length 5 read at position 10 sets the limit to 15.
        limit = position + length;
        message.mergeFrom(this);
        if (lastTag != 0) {
            throw new StreamException("Protocol message end-group tag did not match expected tag.");
        }
        // Restoring the enclosing limit lets reading continue in the outer message after the
        // nested one.
        limit = outerLimit;
    }

    /**
     * Skips the value of the field whose tag was just read. False for an end-group tag.
     */
    public boolean skipField(int tag) throws IOException {
        // The low three bits are the wire type: 0 varint, 1 fixed 64-bit, 2 length-delimited, 3
        // start group, 4 end group, 5 fixed 32-bit.
        switch (tag & 7) {
            case 0:
                readRawVarint64();
                return true;
            case 1:
                skip(8);
                return true;
            case 2:
                skip(readRawVarint32());
                return true;
            case 3:
                int inner;
                do {
                    // Nested fields are skipped recursively until end of data or an end-group tag,
                    // for which skipField returns false.
                    inner = readTag();
                } while (inner != 0 && skipField(inner));
                // The group must close with an end-group tag of the same field number; start tag
                // 11 (field 1, type 3) needs end tag 12.
                if (inner != ((tag >>> 3) << 3 | 4)) {
                    throw new StreamException("Protocol message end-group tag did not match expected tag.");
                }
                return true;
            case 4:
                return false;
            case 5:
                skip(4);
                return true;
            default:
                throw new StreamException("Protocol message tag had invalid wire type.");
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Only the position moves; the limit stays as it is.
     */
    public void rewindToPosition(int position) {
        this.position = position;
    }

    /**
     * Copies bytes independently of the position and limit, which lets ExtendableMessage keep a
     * field's raw bytes.
     */
    public byte[] getData(int start, int length) {
        return Arrays.copyOfRange(buffer, start, start + length);
    }

    public int readRawVarint32() throws IOException {
        return (int) readRawVarint64();
    }

    public long readRawVarint64() throws IOException {
        long value = 0;
        // Each byte supplies seven bits, lowest first, and a set high bit means another byte
        // follows. Ten bytes cover 64 bits; for example, bytes 0x96 0x01 give 0x16 | 1 << 7 = 150.
        for (int shift = 0; shift < 64; shift += 7) {
            checkAvailable(1);
            byte b = buffer[position++];
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        // Ten continuation bytes in a row mean the varint is longer than any 64-bit value needs.
        throw new StreamException("CodedInputStream encountered a malformed varint.");
    }

    private void skip(int length) throws IOException {
        checkAvailable(length);
        position += length;
    }

    private void checkAvailable(int length) throws StreamException {
        // A length read as a varint can turn negative after truncation to int.
        if (length < 0) {
            throw new StreamException("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        if (length > limit - position) {
            throw new StreamException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
        }
    }
}
