/*
 * Codec subclass that writes an error-level log entry as soon as it is built and otherwise passes
 * commands to the inherited exchange. Its static decode turns slices of a character table into the
 * strings for that entry, and the static initializer sets the table and key before any decode
 * call.
 */
package app.codec2;

import app.crypto.LogSink;
import app.desfire.ReaderContext;
import exceptions.NfcIoException;
import util.Logger;

public class ErrorReportingTask extends PacketCodec {
    // Counters that steer the scrambled control flow.
    public static int branchState = 1;
    public static int branchCounter;
    public static char[] decodeChars;
    public static long keySeed;

    public static void initTables() {
        decodeChars = new char[]{};
        keySeed = -7137731914485852767L;
    }

    static {
        // With branchCounter still 0, this leaves branchState at 123, replacing the 1 from its
        // field initializer.
        initTables();
        int i = branchCounter + 123;
        branchState = i % 128;
        int parity = i % 2;
    }

    // Decodes a slice of the obfuscated character table.
    public static String decode(char decodeKey, int offset, int length) {
        int entry = branchState + 121;
        branchCounter = entry % 128;
        int entryParity = entry % 2;
        char[] out = new char[length];
        for (int index = 0; index < length; ) {
            int step = branchState + 119;
            branchCounter = step % 128;
            boolean oddStep = true;
            // branchState never changes inside the loop, so every index takes the same branch: the
            // first when branchState is even, the second otherwise.
            if (step % 2 == 0) {
                oddStep = false;
            }
            if (oddStep) {
                long tableChar = decodeChars[offset >> index];
                out[index] = (char) ((index - keySeed) + tableChar + decodeKey);
                index += 46;
            } else {
                // Table char XOR index times keySeed XOR the key, keeping the low 16 bits.
                out[index] = (char) ((decodeChars[offset + index] ^ (((long) index) * keySeed)) ^ ((long) decodeKey));
                index++;
            }
        }
        return new String(out);
    }

    @Override // app.codec2.PacketCodec
    public byte[] exchange(byte command) {
        int i = branchState + 87;
        branchCounter = i % 128;
        boolean oddStep = i % 2 != 0;
        byte[] response = super.exchange(command);
        if (oddStep) {
            int trap = 51 / 0;
        }
        int next = branchState + 35;
        branchCounter = next % 128;
        // The response comes back only when branchState + 35 is even, that is when branchState is
        // odd.
        if (next % 2 == 0) {
            return response;
        }
        throw null;
    }

    public ErrorReportingTask(ReaderContext readerContext) {
        super(readerContext);
        try {
            ((LogSink) this.logger).log(Logger.LogLevel.ERROR, decode('\0', 0, 9).intern(), decode((char) 44168, 9, 22).intern());
        } catch (Exception e) {
            ((LogSink) this.logger).log(Logger.LogLevel.ERROR, decode('\0', 0, 9).intern(), e.getMessage());
            // The failure is logged first, then rethrown as NfcIoException carrying only the
            // message, so the original exception type and stack trace are dropped.
            throw new NfcIoException(e.getMessage());
        }
    }
}
