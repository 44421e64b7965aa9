/*
 * Holds one block as a tag byte, a payload array and a trailer byte, plus two static helpers: one
 * builds a string from a slice of a shared character table and the other tests the trailer's low
 * bit, both also updating the shared counters within 0..127.
 */
package app.codec2;

import java.util.Objects;

public final class EncodedBlock {
    // Counters that steer the scrambled control flow.
    public static int branchCounter;
    public final byte tag;
    public static int branchState = 1;
    public static char[] decodeTable = new char[0];
    /**
     * The constructor keeps the caller's array itself, so later changes to that array show here.
     */
    public final byte[] payload;
    public final byte trailer;

    // Decodes a slice of the obfuscated character table.
    public static String decode(char decodeMask, int offset, int length) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            int step = branchCounter + 93;
            branchState = step % 128;
            int stepParity = step % 2;
            // Each char is table char XOR index times the constant XOR the mask, cut to its low 16
            // bits; at index 0 the product is zero, so only the mask applies.
            out[i] = (char) ((decodeTable[offset + i] ^ (i * -7187865697501714287L)) ^ ((long) decodeMask));
        }
        String str = new String(out);
        int exitStep = branchCounter + 33;
        branchState = exitStep % 128;
        if (exitStep % 2 != 0) {
            return str;
        }
        throw new NullPointerException();
    }

    public EncodedBlock(byte tag, byte[] payload, byte trailer) {
        this.tag = tag;
        this.payload = payload;
        this.trailer = trailer;
    }

    // True when the low bit of the trailer is set.
    public static boolean isFlagged(byte trailer) {
        int state = branchState;
        int i = state + 121;
        int counter = i % 128;
        branchCounter = counter;
        int parity = i % 2;
        // The byte is widened to int before the test, so a negative trailer such as -1 still has
        // low bit 1 and returns true.
        if ((trailer & 1) != 1) {
            counter += 35;
            branchState = counter % 128;
            if (counter % 2 != 0) {
                return false;
            }
            Objects.requireNonNull(null);
            throw null;
        }
        state += 85;
        branchCounter = state % 128;
        int stateParity = state % 2;
        return true;
    }
}
