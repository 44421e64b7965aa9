/*
 * Builds strings from slices of a shared character table, which the static initializer loads once.
 * Each character is XOR-ed with a fixed key times its index and with a per-call base. Every decode
 * and label call updates the static counters cursor and phase. The constructor decodes and interns
 * four slices, then creates a ReaderContext.
 */
package app.desfire;

public class StringTable {

    public static char[] charTable;
    public static long key;
    public static int phase = 1;
    public static int cursor;
    public ReaderContext helper = null;

    public StringTable() {
        {
            decode('\0', 0, 21).intern();
            decode('\0', 21, 70).intern();
            decode('\u3a6e', 91, 27).intern();
            decode('\u48f2', 118, 6).intern();
            helper = new ReaderContext();
        }
    }

    public static void initTable() {
        // Holds 1252 characters, so decode calls must keep offset plus length within that size.
        char[] chars = new char[1252];
        androidx.fragment.app.d_2.g("", "ISO-8859-1", chars, 0, 1252);

        charTable = chars;
        key = 8647268170361366914L;
    }

    // Decodes a slice of the character table with the given XOR base
    public static String decode(char xorBase, int offset, int length) {
        int next = cursor + 51;
        phase = next % 128;
        int start = 0;
        char[] chars;
        if (next % 2 != 0) {
            chars = new char[length];
        } else {
            chars = new char[length];
            // even counter values leave the first character unset
            start = 1;
        }
        // Runs while i2 < length. For example, with length 3 and start 1 it writes indexes 1 and
        // 2, and index 0 stays '\0'.
        for (int i2 = start; (i2 < length ? 25 : 85) == 25; i2++) {
            // The cast to char keeps only the low 16 bits of the long XOR result.
            chars[i2] = (char) (charTable[offset + i2] ^ i2 * key ^ xorBase);
        }
        String string = new String(chars);
        cursor = (phase + 29) % 128;
        return string;
    }

    public static String label() {
        cursor = (phase + 15) % 128;
        String string = decode('\ue7df', 124, 3).intern();
        int next = phase + 93;
        cursor = next % 128;
        if (next % 2 != 0) {
            // throws ArithmeticException when the counter is odd
            int failure = 96 / 0;
            return string;
        }
        return string;
    }

    static {
        {
            // Must run before any decode, because decode reads charTable and key.
            initTable();
            cursor = (phase + 117) % 128;
        }
    }
}
