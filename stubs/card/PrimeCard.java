/*
 * Stand-in for a device: a MIFARE Prime card (the DESFire Light / NTAG 424 DNA kind) in memory, on top of the
 * DESFire stand-in. Its selected application holds standard data files, each with a file number and an ISO file
 * identifier; it answers the ISO-wrapped WriteData (0x8D) and the ISO 7816 SELECT, READ BINARY and UPDATE BINARY
 * in plain communication mode, with real status words.
 */
package card;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class PrimeCard extends DesfireCard {
    public static final byte FILE_NOT_FOUND = (byte) 0xF0;
    public static final byte BOUNDARY_ERROR = (byte) 0xBE;

    /** A standard data file: its ISO file identifier (two bytes, most significant first) and its contents. */
    public static final class DataFile {
        public final byte[] isoFileId;
        public final byte[] data;

        public DataFile(byte[] isoFileId, int size) {
            this.isoFileId = isoFileId;
            this.data = new byte[size];
        }
    }

    /** The files of the selected application, by file number. */
    public final Map<Integer, DataFile> files = new TreeMap<>();
    private DataFile selectedFile;

    @Override
    protected Reply nativeCommand(byte command, byte[] data) {
        if (command == (byte) 0x8D) { // WriteData: file number, offset and length (3 bytes each, LSB first), data
            pendingFrames.clear();
            return writeData(data);
        }
        return super.nativeCommand(command, data);
    }

    private Reply writeData(byte[] data) {
        DataFile file = files.get(data[0] & 0xFF);
        if (file == null) {
            return new Reply(FILE_NOT_FOUND, null);
        }
        int offset = threeBytes(data, 1);
        int length = threeBytes(data, 4);
        if (data.length != 7 + length) {
            return new Reply(LENGTH_ERROR, null);
        }
        if (offset + length > file.data.length) {
            return new Reply(BOUNDARY_ERROR, null);
        }
        System.arraycopy(data, 7, file.data, offset, length);
        return new Reply(OK, null);
    }

    private static int threeBytes(byte[] data, int from) {
        return (data[from] & 0xFF) | (data[from + 1] & 0xFF) << 8 | (data[from + 2] & 0xFF) << 16;
    }

    @Override
    protected byte[] isoCommand(byte[] apdu) {
        switch (apdu[1]) {
            case (byte) 0xA4: // SELECT by file identifier
                selectedFile = null;
                for (DataFile file : files.values()) {
                    if (apdu.length >= 7 && Arrays.equals(file.isoFileId, Arrays.copyOfRange(apdu, 5, 7))) {
                        selectedFile = file;
                        return new byte[]{(byte) 0x90, 0x00};
                    }
                }
                return new byte[]{0x6A, (byte) 0x82};
            case (byte) 0xB0: // READ BINARY: offset in P1 P2, length in Le
            case (byte) 0xD6: // UPDATE BINARY: offset in P1 P2, data after Lc
                if (selectedFile == null || (apdu[2] & 0x80) != 0) {
                    return new byte[]{0x69, (byte) 0x86};
                }
                int offset = (apdu[2] & 0x7F) << 8 | (apdu[3] & 0xFF);
                int length = apdu[4] & 0xFF;
                if (offset + length > selectedFile.data.length) {
                    return new byte[]{0x6B, 0x00};
                }
                if (apdu[1] == (byte) 0xD6) {
                    System.arraycopy(apdu, 5, selectedFile.data, offset, length);
                    return new byte[]{(byte) 0x90, 0x00};
                }
                return concat(Arrays.copyOfRange(selectedFile.data, offset, offset + length), new byte[]{(byte) 0x90, 0x00});
            default:
                return super.isoCommand(apdu);
        }
    }
}
