/*
 * Round-trips Envelope, SubMessage and TagInfo through CodedOutputStream and CodedInputStream. The
 * tests check that unknown fields survive a write after a read, that merging twice appends
 * repeated fields while singular fields are overwritten, and that a short input or a short output
 * buffer raises its own exception. toBytes sizes the output array exactly with computeSize, so any
 * write that exceeds that size fails.
 */
package protobuf.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class EnvelopeTest {
    /**
     * The array has exactly computeSize bytes, so computeSize and writeTo must agree on the size
     * or the write throws.
     */
    private static byte[] toBytes(MessageLite message) throws IOException {
        byte[] bytes = new byte[message.computeSize()];
        message.writeTo(new CodedOutputStream(bytes));
        return bytes;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static SubMessage item(String label) {
        SubMessage item = new SubMessage();
        item.Label = label;
        return item;
    }

    @Test
    public void envelopeWithSubMessagesRoundTripsKeepingUnknownFields() throws IOException {
        Envelope envelope = new Envelope();
        // A negative value is used to check that the integer field round-trips with its sign.
        envelope.ProtoVersion = -2;
        // A non-ASCII string checks that the string length is counted in encoded bytes, not
        // characters.
        envelope.ExtraData = "données";
        SubMessage first = item("a");
        first.Iney = true;
        // TagInfo declares no fields: field 1 (varint 7) is kept as unknown
        first.MainInfo = new TagInfo();
        first.MainInfo.mergeFrom(new CodedInputStream(new byte[]{8, 7}));
        // The null in the middle is dropped on write, which is why only two items come back.
        envelope.Items = new SubMessage[]{first, null, item("b")};
        envelope.Flag2 = false;
        // Field 9 varint 300 and field 10 "hi" are unknown to Envelope
        byte[] wire = concat(toBytes(envelope), new byte[]{72, (byte) 0xAC, 2, 82, 2, 'h', 'i'});

        Envelope read = new Envelope();
        read.mergeFrom(new CodedInputStream(wire));

        assertEquals(Integer.valueOf(-2), read.ProtoVersion);
        assertEquals("données", read.ExtraData);
        assertEquals(2, read.Items.length);
        assertEquals("b", read.Items[1].Label);
        // Equality covers the unknown field kept inside TagInfo, so it must be carried through the
        // write and the read.
        assertEquals(first, read.Items[0]);
        assertEquals(Boolean.FALSE, read.Flag2);
        // A field that was never set stays null after reading, not false or zero.
        assertNull(read.Flag1);
        assertFalse(read.unknownFields.isEmpty());
        // The rewritten bytes must equal the input, including the appended unknown fields 9 and
        // 10, so unknown fields are written back after the known ones in the order they were read.
        assertArrayEquals(wire, toBytes(read));
    }

    @Test
    public void repeatedFieldsAppendOnMerge() throws IOException {
        Envelope envelope = new Envelope();
        envelope.Items = new SubMessage[]{item("a"), item("b")};
        envelope.ExtraData = "x";
        byte[] wire = toBytes(envelope);
        Envelope read = new Envelope();
        read.mergeFrom(new CodedInputStream(wire));
        read.mergeFrom(new CodedInputStream(wire));
        // Each merge appends its two items to the repeated field, while ExtraData is simply set
        // again to the same value.
        assertEquals(4, read.Items.length);
        assertEquals("b", read.Items[3].Label);
        assertEquals("x", read.ExtraData);
    }

    @Test
    public void truncatedOrOversizedDataFails() throws IOException {
        Envelope envelope = new Envelope();
        envelope.ExtraData = "abcdef";
        byte[] wire = toBytes(envelope);
        // Cutting one byte leaves the string shorter than its length prefix, so the read fails.
        assertThrows(StreamException.class, () -> new Envelope().mergeFrom(new CodedInputStream(Arrays.copyOf(wire, wire.length - 1))));
        // An output buffer one byte smaller than computeSize makes the write fail.
        assertThrows(StreamWriter.ProtoException.class, () -> envelope.writeTo(new CodedOutputStream(new byte[wire.length - 1])));
    }
}
