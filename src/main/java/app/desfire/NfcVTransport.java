/*
 * Adapts an Android NfcV handle to the TagInfoProvider contract, turning each IOException from
 * connect, close and transceive into an unchecked NfcIoException. The handle lives in a static
 * field that every constructor call overwrites, so all instances talk to the most recently
 * supplied tag. getCardInfo builds a CardInfo on first call and returns the cached object
 * afterwards. throwDecodedError rebuilds a message from decodeChars and always ends by throwing.
 * The stateA and stateB counters are shared by all methods and kept modulo 128.
 */
package app.desfire;

import android.nfc.tech.NfcV;

import java.io.IOException;

import exceptions.NfcIoException;
import exceptions.ParameterException;
import api.TagInfoProvider;

public class NfcVTransport implements TagInfoProvider {

    public static int stateA = 0;
    public static int stateB = 1;

    public CardInfo cardInfo = null;

    public static NfcV nfcV = null;

    public NfcVTransport(NfcV tech) {
        // Replaces the shared handle for every existing instance as well.
        nfcV = tech;
    }

    @Override
    public boolean isConnected() {
        int step = stateA + 73;
        stateB = step % 128;
        boolean connected;
        if (step % 2 != 0) {
            connected = nfcV.isConnected();
        } else {
            connected = nfcV.isConnected();
            Object absent = null;
            absent.getClass();
        }

        return connected;
    }

    @Override
    public CardInfo getCardInfo() {
        int step = stateA + 63;
        int state = step % 128;
        stateB = state;
        if (step % 2 == 0) {
            Object absent = null;
            absent.getClass();
        }

        CardInfo info = this.cardInfo;
        // Only maxTransceiveLength and uid are filled; getResponseFlags and getDsfId are called
        // but their results are dropped, and atqa and sak keep their unset defaults.
        if (info == null) {
            this.cardInfo = new CardInfo();
            this.cardInfo.maxTransceiveLength = nfcV.getMaxTransceiveLength();
            nfcV.getResponseFlags();
            this.cardInfo.historicalBytes = null;
            nfcV.getDsfId();
            this.cardInfo.uid = nfcV.getTag().getId();
            // The cache is per instance, so another instance reads the values again even though
            // the handle is shared.
            return this.cardInfo;
        }

        state += 3;
        stateA = state % 128;
        if (state % 2 != 0) {
            Object absent = null;
            absent.getClass();
        }

        return info;
    }

    @Override
    public void connect() {
        int step = stateB + 39;
        stateA = step % 128;
        try {
            nfcV.connect();
        } catch (IOException e) {
            // Only the IOException's message is passed on, not the exception itself.
            throw new NfcIoException(e.getMessage());
        }

        int next = stateA + 35;
        stateB = next % 128;
        if (next % 2 != 0) {
            return;
        }

        Object absent = null;
        absent.getClass();
    }

    @Override
    public void close() {
        int step = stateB + 91;
        stateA = step % 128;
        try {
            nfcV.close();
        } catch (IOException e) {
            throw new NfcIoException(e.getMessage());
        }

        step = stateB + 31;
        stateA = step % 128;
    }

    @Override
    public byte[] transceive(byte[] command) {
        int step = stateB + 91;
        stateA = step % 128;
        byte[] response;
        if (step % 2 == 0) {
            try {
                response = nfcV.transceive(command);
            } catch (IOException e) {
                throw new NfcIoException(e.getMessage());
            }
        } else {
            try {
                nfcV.transceive(command);
            } catch (IOException e) {
                throw new NfcIoException(e.getMessage());
            }
            throw new NullPointerException();
        }

        step = stateA + 37;
        stateB = step % 128;
        if (step % 2 == 0) {
            step = 81 / 0;
        }

        return response;
    }

    @Override
    public void throwDecodedError(long code) {
        try {
            int[] layout = {};
            byte[] flags = "".getBytes("ISO-8859-1");
            // layout holds offset, length, shift and rotation in that order; chars are copied from
            // decodeChars starting at offset.
            int offset = layout[0];
            int length = layout[1];
            int shift = layout[2];
            int rotation = layout[3];
            char[] source = decodeChars;
            char[] chars = new char[length];
            System.arraycopy(source, offset, chars, 0, length);
            if (flags != null) {
                char[] decoded = new char[length];
                char previous = '\0';

                // Each char is doubled, plus one where flags is 1, minus the previous decoded
                // char; example: inputs 3 and 5 with flags 1 and 0 give 6 + 1 - 0 = 7, then 10 - 7
                // = 3.
                for (int index = 0; index < length; index++) {
                    if (flags[index] == 1) {
                        int step = stateA + 107;
                        stateB = step % 128;
                        decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                    } else {
                        decoded[index] = (char) ((chars[index] << 1) - previous);
                    }

                    previous = decoded[index];
                }

                chars = decoded;
            }

            // Rotates left by rotation places; example: length 5 and rotation 2 turn abcde into
            // cdeab.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int tail = length - rotation;
                System.arraycopy(copy, 0, chars, tail, rotation);
                System.arraycopy(copy, rotation, chars, 0, tail);
                int step = stateA + 37;
                stateB = step % 128;
            }

            // Each char is then lowered by the shift value held in layout[2].
            if (shift > 0) {
                for (int index = 0; index < length; index++) {
                    chars[index] -= layout[2];
                }
            }

            String text = new String(chars);
            int step = stateB + 79;
            stateA = step % 128;
            // Thrown inside the try, so the catch passes it on unchanged through sneakyThrow, as
            // it does any failure in the steps above.
            throw new ParameterException(text.intern());
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Source chars for throwDecodedError, set by initDecodeChars from the static initializer.
     */
    public static char[] decodeChars;
    public static void initDecodeChars() {
        decodeChars = new char[]{};
    }

    static {
        initDecodeChars();
        nfcV = null;
        int step = stateA + 65;
        stateB = step % 128;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
