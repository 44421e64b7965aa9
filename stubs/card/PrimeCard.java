/*
 * Stand-in for a device: a MIFARE Prime card (the DESFire Light / NTAG 424 DNA kind) in memory, on top of the
 * DESFire stand-in. Its selected application holds standard data files, each with a file number and an ISO file
 * identifier; it answers the ISO-wrapped WriteData (0x8D), ReadData (0xAD) and GetKeyVersion (0x64), the ISO 7816 SELECT (of the
 * application by its DF name, of a file by its identifier), READ BINARY and UPDATE BINARY (of the selected file, or
 * by short file identifier: P1 bit 8 set, the SFI the low five bits of the file's ISO identifier, offset in P2) in
 * plain communication mode, with real status words. Each file also keeps its settings (file option, access
 * rights, and the Secure Dynamic Messaging settings of NTAG 424 DNA) and its SDM read counter: GetFileSettings
 * (0xF5), ChangeFileSettings (0x5F) and GetFileCounters (0xF6) answer them. Its value and record files are the
 * DESFire stand-in's, in the application it has selected (the PICC level): GetValue, Credit, Debit, LimitedCredit,
 * WriteRecord and ReadRecords (0x8B, 0xAB, the ISO-chained forms), UpdateRecord (0xBA) and the transactions are
 * DesfireCard's. Read_Sig (0x3C) answers the 56-byte originality signature written when the card was made. A right
 * that is a key is refused with the authentication error (69 82 for ISO 7816), as no session can exist.
 */
package card;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class PrimeCard extends DesfireCard {
    public static final byte FILE_NOT_FOUND = (byte) 0xF0;
    public static final byte BOUNDARY_ERROR = (byte) 0xBE;
    public static final byte AUTHENTICATION_ERROR = (byte) 0xAE;
    public static final byte PERMISSION_DENIED = (byte) 0x9D;
    public static final byte NO_SUCH_KEY = 0x40;
    private static final int FREE = 0x0E;

    /** A standard data file: its ISO file identifier (two bytes, most significant first) and its contents. */
    public static final class DataFile {
        public final byte[] isoFileId;
        public final byte[] data;
        /** File option (communication mode; 0x40: SDM on), access rights as sent (RW|Change, Read|Write). */
        public byte fileOption;
        public byte[] accessRights = {(byte) 0xEE, (byte) 0xEE};
        /** SDM options, SDM access rights (RFU|CtrRet, MetaRead|FileRead) and the offsets that follow them. */
        public byte[] sdmSettings = new byte[0];
        public int sdmReadCounter;

        public DataFile(byte[] isoFileId, int size) {
            this.isoFileId = isoFileId;
            this.data = new byte[size];
        }
    }

    /** The originality signature, fixed for the card's life. */
    public final byte[] signature = new byte[56];

    {
        new java.security.SecureRandom().nextBytes(signature);
    }

    /** The versions of the application's keys, by key number. */
    public final byte[] keyVersions = new byte[5];
    /** The DF name of the application: the NDEF application's. */
    public byte[] dfName = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};
    /** The files of the selected application, by file number. */
    public final Map<Integer, DataFile> files = new TreeMap<>();
    private DataFile selectedFile;

    @Override
    protected Reply nativeCommand(byte command, byte[] data) {
        if (command == (byte) 0x8D) { // WriteData: file number, offset and length (3 bytes each, LSB first), data
            pendingFrames.clear();
            return writeData(data);
        }
        if (command == 0x64) { // GetKeyVersion: key number
            pendingFrames.clear();
            int key = data[0] & 0xFF;
            return key < keyVersions.length ? new Reply(OK, new byte[]{keyVersions[key]}) : new Reply(NO_SUCH_KEY, null);
        }
        if (command == (byte) 0xAD) { // ReadData: file number, offset and length (3 bytes each; length 0: to the end)
            pendingFrames.clear();
            return readData(data);
        }
        if (command == (byte) 0xF5 || command == 0x5F || command == (byte) 0xF6) {
            pendingFrames.clear();
            return fileCommand(command, data);
        }
        if (command == (byte) 0x8B || command == (byte) 0xAB) { // WriteRecord, ReadRecords: ISO-chained 0x3B, 0xBB
            return super.nativeCommand(command == (byte) 0x8B ? (byte) 0x3B : (byte) 0xBB, data);
        }
        if (command == (byte) 0xBA) { // UpdateRecord
            pendingFrames.clear();
            return updateRecord(selected().files.get(data[0] & 0xFF), data);
        }
        if (command == 0x3C) { // Read_Sig: address 0
            pendingFrames.clear();
            return data.length == 1 && data[0] == 0 ? new Reply(OK, signature.clone()) : new Reply(PARAMETER_ERROR, null);
        }
        return super.nativeCommand(command, data);
    }

    private Reply readData(byte[] data) {
        DataFile file = files.get(data[0] & 0xFF);
        if (file == null) {
            return new Reply(FILE_NOT_FOUND, null);
        }
        if ((file.accessRights[1] >> 4 & 0x0F) != FREE && (file.accessRights[0] >> 4 & 0x0F) != FREE) {
            return new Reply(AUTHENTICATION_ERROR, null);
        }
        int offset = threeBytes(data, 1);
        int length = threeBytes(data, 4);
        int end = length == 0 ? file.data.length : offset + length;
        if (offset > file.data.length || end > file.data.length) {
            return new Reply(BOUNDARY_ERROR, null);
        }
        return new Reply(OK, Arrays.copyOfRange(file.data, offset, end));
    }

    private Reply fileCommand(byte command, byte[] data) {
        DataFile file = files.get(data[0] & 0xFF);
        if (file == null) { // a value or record file, or none
            return command == (byte) 0xF6 ? new Reply(FILE_NOT_FOUND, null) : super.nativeCommand(command, data);
        }
        switch (command) {
            case (byte) 0xF5: // GetFileSettings: type (standard data), option, access rights, size, SDM settings
                int size = file.data.length;
                return new Reply(OK, concat(new byte[]{0x00, file.fileOption}, file.accessRights,
                        new byte[]{(byte) size, (byte) (size >> 8), (byte) (size >> 16)}, file.sdmSettings));
            case 0x5F: // ChangeFileSettings: file number, option, access rights, SDM settings when SDM is on
                if ((file.accessRights[0] & 0x0F) != FREE) {
                    return new Reply(AUTHENTICATION_ERROR, null);
                }
                if (data.length < 4 || (data[1] & 0x40) != 0 && data.length < 7) {
                    return new Reply(LENGTH_ERROR, null);
                }
                file.fileOption = data[1];
                file.accessRights = Arrays.copyOfRange(data, 2, 4);
                file.sdmSettings = (data[1] & 0x40) != 0 ? Arrays.copyOfRange(data, 4, data.length) : new byte[0];
                return new Reply(OK, null);
            default: // GetFileCounters: SDM read counter (3 bytes, LSB first), two reserved bytes
                if ((file.fileOption & 0x40) == 0) {
                    return new Reply(PERMISSION_DENIED, null);
                }
                if ((file.sdmSettings[1] & 0x0F) != FREE) {
                    return new Reply(AUTHENTICATION_ERROR, null);
                }
                int counter = file.sdmReadCounter;
                return new Reply(OK, new byte[]{(byte) counter, (byte) (counter >> 8), (byte) (counter >> 16), 0, 0});
        }
    }

    private Reply writeData(byte[] data) {
        DataFile file = files.get(data[0] & 0xFF);
        if (file == null) {
            return new Reply(FILE_NOT_FOUND, null);
        }
        byte status = access(file.accessRights[1], file.accessRights[0] >> 4);
        if (status != OK) {
            return new Reply(status, null);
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
            case (byte) 0xA4: // SELECT: the application by its DF name (P1 4), else a file by its identifier
                if (apdu[2] == 0x04) {
                    selectedFile = null;
                    boolean found = apdu.length >= 5 && Arrays.equals(dfName, Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)));
                    return found ? new byte[]{(byte) 0x90, 0x00} : new byte[]{0x6A, (byte) 0x82};
                }
                selectedFile = null;
                for (DataFile file : files.values()) {
                    if (apdu.length >= 7 && Arrays.equals(file.isoFileId, Arrays.copyOfRange(apdu, 5, 7))) {
                        selectedFile = file;
                        return new byte[]{(byte) 0x90, 0x00};
                    }
                }
                return new byte[]{0x6A, (byte) 0x82};
            case (byte) 0xB0: // READ BINARY: offset in P1 P2 (or the SFI in P1, offset in P2), length in Le
            case (byte) 0xD6: { // UPDATE BINARY: the same, data after Lc
                boolean sfi = (apdu[2] & 0x80) != 0;
                DataFile file = sfi ? null : selectedFile;
                for (DataFile f : files.values()) {
                    file = sfi && (f.isoFileId[1] & 0x1F) == (apdu[2] & 0x1F) ? f : file;
                }
                if (file == null) {
                    return sfi ? new byte[]{0x6A, (byte) 0x82} : new byte[]{0x69, (byte) 0x86};
                }
                selectedFile = file; // a file named by its short identifier becomes the current one
                byte[] rights = file.accessRights;
                if (access(apdu[1] == (byte) 0xD6 ? rights[1] : rights[1] >> 4, rights[0] >> 4) != OK) {
                    return new byte[]{0x69, (byte) 0x82};
                }
                int offset = sfi ? apdu[3] & 0xFF : (apdu[2] & 0x7F) << 8 | (apdu[3] & 0xFF);
                int length = apdu[4] & 0xFF;
                if (offset + length > file.data.length) {
                    return new byte[]{0x6B, 0x00};
                }
                if (apdu[1] == (byte) 0xD6) {
                    System.arraycopy(apdu, 5, file.data, offset, length);
                    return new byte[]{(byte) 0x90, 0x00};
                }
                if ((file.fileOption & 0x40) != 0 && (file.sdmSettings[0] & 0x40) != 0) {
                    file.sdmReadCounter++;
                }
                return concat(Arrays.copyOfRange(file.data, offset, offset + length), new byte[]{(byte) 0x90, 0x00});
            }
            default:
                return super.isoCommand(apdu);
        }
    }
}
