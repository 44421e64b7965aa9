/*
 * Stand-in for a device: a DESFire-family card in memory. It stands where an IsoDep transport stands
 * (api.TagInfoProvider, wrapped in g_2 inside the ReaderContext) and answers the commands the library's jobs send,
 * native, ISO-wrapped (CLA 0x90) and ISO 7816 (CLA 0x00), with real status words and data. It grows issue by issue:
 * only what the jobs use.
 */
package card;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import api.TagInfoProvider;
import app.desfire.CardInfo;

public class DesfireCard implements TagInfoProvider {
    public static final byte OK = 0x00;
    public static final byte ADDITIONAL_FRAME = (byte) 0xAF;
    public static final byte ILLEGAL_COMMAND = 0x1C;
    public static final byte LENGTH_ERROR = 0x7E;

    /** Seven-byte UID, NXP (0x04) first. */
    public byte[] uid = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    /** Hardware and software version frames: vendor, type, subtype, major, minor, storage size, protocol. */
    public byte[] hardwareVersion = {0x04, 0x01, 0x01, 0x01, 0x00, 0x18, 0x05};
    public byte[] softwareVersion = {0x04, 0x01, 0x01, 0x01, 0x04, 0x18, 0x05};
    public byte[] batch = {0x01, 0x02, 0x03, 0x04, 0x05};
    public byte productionWeek = 0x10;
    public byte productionYear = 0x24;

    private boolean connected;
    /** Frames still owed to the reader after an ADDITIONAL_FRAME status. */
    protected final Deque<byte[]> pendingFrames = new ArrayDeque<>();

    /** A card answer: the status byte and the data. */
    public static final class Reply {
        public final byte status;
        public final byte[] data;

        public Reply(byte status, byte[] data) {
            this.status = status;
            this.data = data == null ? new byte[0] : data;
        }
    }

    @Override
    public void connect() {
        connected = true;
    }

    @Override
    public void close() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public CardInfo getCardInfo() {
        CardInfo info = new CardInfo();
        info.uid = uid.clone();
        info.atqa = new byte[]{0x44, 0x03};
        info.sak = 0x20;
        info.historicalBytes = new byte[]{(byte) 0x80};
        info.maxTransceiveLength = 253;
        return info;
    }

    @Override
    public byte[] transceive(byte[] apdu) {
        if ((apdu[0] & 0xFF) == 0x90 && apdu.length >= 4) {
            int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
            Reply reply = nativeCommand(apdu[1], Arrays.copyOfRange(apdu, 5, 5 + lc));
            return concat(reply.data, new byte[]{(byte) 0x91, reply.status});
        }
        if (apdu[0] == 0x00 && apdu.length >= 4) {
            return isoCommand(apdu);
        }
        Reply reply = nativeCommand(apdu[0], Arrays.copyOfRange(apdu, 1, apdu.length));
        return concat(new byte[]{reply.status}, reply.data);
    }

    /** A native command: its code and the bytes after it. */
    protected Reply nativeCommand(byte command, byte[] data) {
        if (command == ADDITIONAL_FRAME && !pendingFrames.isEmpty()) {
            byte[] frame = pendingFrames.poll();
            return new Reply(pendingFrames.isEmpty() ? OK : ADDITIONAL_FRAME, frame);
        }
        pendingFrames.clear();
        switch (command) {
            case 0x60: // GetVersion
                pendingFrames.add(softwareVersion);
                pendingFrames.add(concat(uid, batch, new byte[]{productionWeek, productionYear}));
                return new Reply(ADDITIONAL_FRAME, hardwareVersion);
            default:
                return new Reply(ILLEGAL_COMMAND, null);
        }
    }

    /** An ISO 7816 command (CLA 0x00): the whole APDU; the answer ends with SW1 SW2. */
    protected byte[] isoCommand(byte[] apdu) {
        return new byte[]{0x6D, 0x00};
    }

    /** Sends a multi-frame answer: the first frame now, the rest on ADDITIONAL_FRAME. */
    protected Reply frames(byte[] data, int frameSize) {
        for (int i = frameSize; i < data.length; i += frameSize) {
            pendingFrames.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + frameSize)));
        }
        byte[] first = Arrays.copyOfRange(data, 0, Math.min(data.length, frameSize));
        return new Reply(pendingFrames.isEmpty() ? OK : ADDITIONAL_FRAME, first);
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
