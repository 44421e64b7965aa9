/*
 * Lazily creates one shared StringDecoder, but only while NfcPolicy reports availability, and
 * decodes strings from a character table with an index-scaled key. Availability is checked on
 * every getInstance call, so a call can fail even after the instance exists.
 */
package app.codec2;

import exceptions.NfcIoException;
import policy.NfcPolicy;

public class StringDecoder {
    // Counters that steer the scrambled control flow.
    public static int branchState = 1;
    public static int branchCounter;
    public static char[] decodeChars;
    public static StringDecoder instance;
    public static long keySeed;

    // Decodes a slice of the obfuscated character table.
    public static String decode(char decodeKey, int offset, int length) {
        char[] out = new char[length];
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            }
            // Each char is table char XOR index times keySeed XOR the key, cut to its low 16 bits.
            out[index] = (char) ((decodeChars[offset + index] ^ (((long) index) * keySeed)) ^ ((long) decodeKey));
            index++;
            int step = branchState + 31;
            branchCounter = step % 128;
            int stepParity = step % 2;
        }
        String result = new String(out);
        int exitStep = branchCounter + 77;
        branchState = exitStep % 128;
        if (exitStep % 2 != 0) {
            return result;
        }
        throw null;
    }

    public static void initTables() {
        decodeChars = new char[]{};
        keySeed = 151137968255777354L;
    }

    static {
        initTables();
        instance = null;
        // branchCounter is still 0 here, so i is 109 and branchState becomes 109.
        int i = branchCounter + 109;
        branchState = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }

    private StringDecoder() {
    }

    public static StringDecoder getInstance() {
        int i = branchCounter + 95;
        branchState = i % 128;
        boolean available = NfcPolicy.isAvailable();
        if (i % 2 == 0) {
            int trap = 68 / 0;
        }
        if (!available) {
            // This throws before the instance is touched, so none is created while unavailable.
            throw new NfcIoException(decode('\u01ce', 0, 71).intern());
        }
        // Made on the first call that finds it null; the private constructor leaves this as the
        // only place an instance is created.
        if (instance == null) {
            instance = new StringDecoder();
            return instance;
        }
        int next = branchCounter + 69;
        branchState = next % 128;
        int nextParity = next % 2;
        return instance;
    }
}
