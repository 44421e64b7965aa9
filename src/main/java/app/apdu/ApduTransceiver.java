/*
 * Sends commands to a card through the reader context's reader, either unchanged or wrapped as an
 * APDU with class byte 0x90, and turns wrapped replies into a status byte followed by data.
 * checkResponse accepts replies whose first byte is 0x00 or 0xAF, strips that byte and throws
 * otherwise. readValue chains both steps over three frames. The constructor starts in RAW mode, so
 * mode must be set to WRAPPED before exchange wraps anything.
 */
package app.apdu;

import androidx.fragment.app.d_2;
import androidx.fragment.app.TransportWrapper;
import app.crypto.ChannelRegistry;
import app.crypto.LogSink;
import app.desfire.ReaderContext;
import app.desfire.StatusMessages;
import exceptions.ErrorResponseException;
import util.BlockOps;
import core.ChannelBridge;
import util.Logger;

import java.util.Arrays;
import java.util.Objects;

public abstract class ApduTransceiver extends CipherBase {
    public static int stateA;
    public static int stateB = 1;
    public static char[] chars;
    public static long mask;
    public DataSerializer mode;

    static {
        char[] charArray = new char[832];
        d_2.g("", "ISO-8859-1", charArray, 0, 832);
        chars = charArray;
        mask = 1778599267499673629L;
    }

    public ApduTransceiver(ReaderContext readerContext) {
        super(readerContext);
        decodeString('\u2435', 0, 15).intern();
        this.mode = DataSerializer.RAW;
        ((ChannelRegistry) this.readerContext.channel).setMode(ChannelBridge.ChannelMode.DEFAULT);
    }

    /**
     * In any mode other than WRAPPED the command goes to the reader as is, and the reader's reply
     * comes back unchanged.
     */
    public byte[] exchange(byte[] command) {
        if (this.mode != DataSerializer.WRAPPED) {
            int i = stateA + 99;
            stateB = i % 128;
            int parity = i % 2;
            byte[] rawResponse = this.readerContext.reader.transceive(command);
            int i2 = stateB + 125;
            stateA = i2 % 128;
            if (i2 % 2 != 0) {
                int poison = 29 / 0;
                return rawResponse;
            }
            return rawResponse;
        }
        // Wrap the native command into an APDU: CLA 0x90, INS = command byte, Lc, data, Le
        byte[] headerWrapped = {(byte) 144, command[0], 0, 0};
        byte[] response;
        if (command.length > 1) {
            TransportWrapper reader = this.readerContext.reader;
            BlockOps ops = ReaderContext.getProvider();
            byte[][] chunks = {headerWrapped, {(byte) (command.length - 1)}, Arrays.copyOfRange(command, 1, command.length), {0}};
            response = reader.transceive(((codec.DataSerializer) ops).concat(chunks));
        } else {
            TransportWrapper reader = this.readerContext.reader;
            BlockOps ops = ReaderContext.getProvider();
            byte[][] chunks = {headerWrapped, {0}};
            response = reader.transceive(((codec.DataSerializer) ops).concat(chunks));
        }
        // The last two reply bytes are SW1 and SW2, so a reply shorter than two bytes makes
        // copyOfRange throw.
        byte[] statusWord = Arrays.copyOfRange(response, response.length - 2, response.length);
        ((LogSink) this.readerContext.listener).log(Logger.LogLevel.INFO, decodeString('\u2435', 0, 15).intern(), ((codec.DataSerializer) ReaderContext.getProvider()).toHex(statusWord));
        // SW1 0x91 carries the card's own status code in SW2.
        if (statusWord[0] == (byte) 145) {
            int check = stateB + 43;
            stateA = check % 128;
            // On the branch that tests SW2, a status of 0x00 or 0xAF keeps the data, so a reply D1
            // D2 91 00 becomes 00 D1 D2.
            if ((check % 2 != 0 ? statusWord[0] == 29 : statusWord[1] == 0) || statusWord[1] == (byte) -81) {
                BlockOps ops = ReaderContext.getProvider();
                byte[][] result = {new byte[]{statusWord[1]}, Arrays.copyOfRange(response, 0, response.length - 2)};
                return ((codec.DataSerializer) ops).concat(result);
            }
        }
        // Any other status returns only the SW2 byte and drops the reply data.
        byte[] status = {statusWord[1]};
        int i2 = stateA + 99;
        stateB = i2 % 128;
        i2 %= 2;
        return status;
    }

    // XOR-decodes a slice of the static character table
    public static String decodeString(char key, int offset, int length) {
        int i = stateB + 23;
        stateA = i % 128;
        int i2 = i % 2;
        // offset plus length must stay within the 832-char table, or the indexing below throws.
        char[] data = new char[length];
        int i4 = 0;
        while (true) {
            if (!(i4 < length)) {
                String decoded = new String(data);
                int i3 = stateA + 53;
                stateB = i3 % 128;
                if (!(i3 % 2 == 0)) {
                    return decoded;
                }
                Objects.requireNonNull((Object) null);
                throw null;
            } else {
                // Each char is XORed with the key and with the low 16 bits of mask times its
                // position.
                data[i4] = (char) (chars[offset + i4] ^ (key ^ (mask * ((long) i4))));
                i4++;
            }
        }
    }

    /**
     * Leading byte 0xAF means more frames follow and 0x00 means success; both return the remaining
     * bytes.
     */
    public final byte[] checkResponse(byte[] response) {
        if (response != null) {
            int i = stateB + 51;
            stateA = i % 128;
            int i2 = i % 2;
            if (response.length != 0) {
                if (response[0] == -81) {
                    return Arrays.copyOfRange(response, 1, response.length);
                }
                if (response[0] == 0) {
                    byte[] payload = Arrays.copyOfRange(response, 1, response.length);
                    int i3 = stateA + 39;
                    stateB = i3 % 128;
                    int i4 = i3 % 2;
                    return payload;
                }
                // The message appends the StatusMessages entry for the status byte, which prints
                // as "null" when the map has none.
                throw new ErrorResponseException(decodeString('\0', 214, 11).intern() + StatusMessages.messages.get(Byte.valueOf(response[0])));
            }
        }
        // A null or empty response is rejected here.
        throw new ErrorResponseException(decodeString('\uda5b', 186, 28).intern());
    }

    // Sends command 0x60 and collects the two following frames requested with 0xAF
    public byte[] readValue() {
        int i = stateA + 109;
        stateB = i % 128;
        if (i % 2 != 0) {
            byte[] first = checkResponse(exchange(new byte[]{96}));
            byte[] more = {-81};
            // Each frame must start with 0x00 or 0xAF; their payloads are joined in order, so
            // payloads of 2, 3 and 1 bytes give 6 bytes.
            return CipherBase.combine(CipherBase.combine(first, checkResponse(exchange(more))), checkResponse(exchange(more)));
        }
        throw null;
    }
}
