/*
 * Turns a match on one kind of NFC-A tag into a FatalReaderException instead of a card type.
 * matchesUid tests the tag's first UID byte and, on a hit, compares the start of a command reply
 * with an expected value. When it reports a match, createReader builds a 22-character message from
 * packed words using CharArrayMixer and the keyWords key and throws it; otherwise it returns
 * UNIDENTIFIED. Both methods and the static initializer share the stateD and stateE counters,
 * whose parity picks between branches.
 */
package app.desfire;

import android.nfc.tech.NfcA;

import java.io.IOException;
import java.util.Arrays;

import codec.CharArrayMixer;
import app.codec.ByteUtils;
import app.codec.LogBuffer;
import s2.FatalReaderException;

public class NfcAChecker extends AbstractTagOperation {

    public final static String TAG = NfcAChecker.class.getSimpleName();

    public static int stateD = 0;
    public static int stateE = 1;

    @Override
    public final CardType createReader(ReaderContext reader) {
        int step = stateD + 7;
        stateE = step % 128;
        boolean matched;
        if (step % 2 != 0) {
            // Both branches call matchesUid; only the counter parity differs between them.
            matched = this.matchesUid();
        } else {
            matched = this.matchesUid();
            step = 38 / 0;
        }

        if (matched) {
            int[] words = {};
            char[] block = new char[4];
            char[] text = new char[24];
            // Cloning keeps CharArrayMixer working on a private copy, so the static keyWords stays
            // the same for every call.
            int[] key = keyWords.clone();

            for (int index = 0; index < 12; index += 2) {
                step = stateD + 47;
                stateE = step % 128;
                // Each int carries two chars, high 16 bits first, so six iterations over twelve
                // words fill all 24 slots of text.
                block[0] = (char) (words[index] >> 16);
                block[1] = (char) words[index];
                block[2] = (char) (words[index + 1] >> 16);
                block[3] = (char) words[index + 1];
                CharArrayMixer.process(block, key, false);
                // The block for index i lands at text[2i]; example: index 4 writes positions 8 to
                // 11 from words[4] and words[5].
                int position = index << 1;
                text[position] = block[0];
                text[position + 1] = block[1];
                text[position + 2] = block[2];
                text[position + 3] = block[3];
                step = stateE + 73;
                stateD = step % 128;
            }

            // Only the first 22 of the 24 chars form the message.
            String message = new String(text, 0, 22);
            throw new FatalReaderException(message.intern());
        }

        CardType result = CardType.UNIDENTIFIED;
        step = stateD + 109;
        stateE = step % 128;
        if (step % 2 == 0) {
            step = 80 / 0;
        }

        return result;
    }

    public final boolean matchesUid() {
        int step = stateD + 17;
        stateE = step % 128;
        boolean matched;
        NfcA nfcA;
        byte[] expected;
        // Counter parity picks which first UID byte counts as a candidate, 52 or 123.
        if (step % 2 != 0) {
            nfcA = NfcA.get(tag);
            byte[] uid = tag.getId();
            expected = new byte[]{};
            matched = uid[0] == 52;
        } else {
            nfcA = NfcA.get(tag);
            byte[] uid = tag.getId();
            expected = new byte[]{};
            matched = uid[0] == 123;
        }

        if (matched) {
            step = stateE + 13;
            stateD = step % 128;
            boolean not = step % 2 != 0;
            try {
                if (not) {
                    // The command (92, 19) is checked on its first 3 reply bytes and (48, 19) on
                    // its first 4; copyOfRange pads a shorter reply with zeros instead of
                    // throwing.
                    if (!Arrays.equals(Arrays.copyOfRange(nfcA.transceive(ByteUtils.ofPair((byte) 92, (byte) 19)), 0, 3), expected)) {
                        nfcA.close();
                        return false;
                    }
                } else if (!Arrays.equals(Arrays.copyOfRange(nfcA.transceive(ByteUtils.ofPair((byte) 48, (byte) 19)), 0, 4), expected)) {
                    nfcA.close();
                    return false;
                }

                // The NfcA handle is closed on every return path, including I/O failure and a
                // first-byte miss.
                nfcA.close();
            } catch (IOException e) {
                // An I/O error is logged and reported as no match; a failure to close is logged
                // too but not rethrown.
                LogBuffer.logInfoWithCause(TAG, e.getMessage(), e);

                try {
                    nfcA.close();
                } catch (IOException closeError) {
                    LogBuffer.logInfoWithCause(TAG, closeError.getMessage(), closeError);
                }

                return false;
            }

            step = stateD + 77;
            stateE = step % 128;
            if (step % 2 == 0) {
                step = 58 / 0;
            }

            return true;
        } else {
            try {
                nfcA.close();
            } catch (IOException e) {
                LogBuffer.logInfoWithCause(TAG, e.getMessage(), e);
            }

            return false;
        }
    }

    /**
     * Set by initKeyWords from the static initializer, so it exists before createReader clones it.
     */
    public static int[] keyWords;
    public static void initKeyWords() {
        keyWords = new int[]{};
    }

    static {
        initKeyWords();
        int step = stateE + 39;
        stateD = step % 128;
        if (step % 2 != 0) {
            Object absent = null;
            absent.getClass();
        }
    }
}
