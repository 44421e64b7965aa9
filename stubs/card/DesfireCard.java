/*
 * Stand-in for a device: a DESFire-family card in memory. It stands where an IsoDep transport stands
 * (api.TagInfoProvider, wrapped in TransportWrapper inside the ReaderContext) and answers the commands the library's
 * jobs send, native, ISO-wrapped (CLA 0x90) and ISO 7816 (CLA 0x00), with real status words and data. It holds
 * only what the jobs use.
 */
package card;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import api.TagInfoProvider;
import app.desfire.CardInfo;

public class DesfireCard implements TagInfoProvider {
    public static final byte OK = 0x00;
    public static final byte ADDITIONAL_FRAME = (byte) 0xAF;
    public static final byte ILLEGAL_COMMAND = 0x1C;
    public static final byte INTEGRITY_ERROR = 0x1E;
    public static final byte LENGTH_ERROR = 0x7E;
    public static final byte NO_SUCH_KEY = 0x40;
    public static final byte PARAMETER_ERROR = (byte) 0x9E;
    public static final byte PERMISSION_DENIED = (byte) 0x9D;
    public static final byte APPLICATION_NOT_FOUND = (byte) 0xA0;
    public static final byte AUTHENTICATION_ERROR = (byte) 0xAE;
    public static final byte BOUNDARY_ERROR = (byte) 0xBE;
    public static final byte DUPLICATE_ERROR = (byte) 0xDE;
    public static final byte FILE_NOT_FOUND = (byte) 0xF0;

    /** Seven-byte UID, NXP (0x04) first. */
    public byte[] uid = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    /** Hardware and software version frames: vendor, type, subtype, major, minor, storage size, protocol. */
    public byte[] hardwareVersion = {0x04, 0x01, 0x01, 0x01, 0x00, 0x18, 0x05};
    public byte[] softwareVersion = {0x04, 0x01, 0x01, 0x01, 0x04, 0x18, 0x05};
    public byte[] batch = {0x01, 0x02, 0x03, 0x04, 0x05};
    public byte productionWeek = 0x10;
    public byte productionYear = 0x24;
    /** Bytes of user memory (4 KB card). */
    public int freeMemory = 4096;

    private boolean connected;
    /** Frames still owed to the reader after an ADDITIONAL_FRAME status. */
    protected final Deque<byte[]> pendingFrames = new ArrayDeque<>();

    /** The PICC level (AID 0) and the applications, by AID. */
    public final Map<Integer, Application> applications = new TreeMap<>();
    private Application selected;

    /** The selected application. */
    protected Application selected() {
        return selected;
    }

    public DesfireCard() {
        Application picc = new Application(0, (byte) 0x0F, (byte) 0x01, null, null);
        applications.put(0, picc);
        selected = picc;
    }

    /** An application (or the PICC at AID 0) with its keys and files. */
    public static final class Application {
        public final int aid;
        public byte keySettings;
        public final byte keyCount;
        public final byte[][] keys;
        public final byte[] keyVersions;
        public final byte[] isoFid;
        public final byte[] dfName;
        public final Map<Integer, DataFile> files = new TreeMap<>();

        Application(int aid, byte keySettings, byte keyCount, byte[] isoFid, byte[] dfName) {
            this.aid = aid;
            this.keySettings = keySettings;
            this.keyCount = keyCount;
            this.keys = new byte[keyCount & 0x0F][];
            this.keyVersions = new byte[keys.length];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = new byte[(keyCount & 0x40) != 0 ? 24 : 16];
            }
            this.isoFid = isoFid;
            this.dfName = dfName;
        }
    }

    /** A file: its type (0 standard, 1 backup, 2 value, 3 linear record, 4 cyclic record) and content. */
    public static final class DataFile {
        public final int type;
        public byte comm;
        public byte accessRW;
        public byte accessRead;
        public final byte[] isoFid;
        /** Data files: the content. Record files: the record size. */
        public byte[] data;
        public final int recordSize;
        public final int maxRecords;
        public final List<byte[]> records = new ArrayList<>();
        public int lower;
        public int upper;
        public int value;
        public int limitedCredit;
        public byte valueFlags;
        /** Changes a commit makes lasting (backup, value and record files). */
        byte[] pendingData;
        Integer pendingValue;
        boolean pendingLimitedCredit;
        final List<byte[]> pendingRecords = new ArrayList<>();
        boolean pendingClear;
        final Map<byte[], byte[]> pendingUpdates = new IdentityHashMap<>();

        public DataFile(int type, byte[] settings, byte[] isoFid) {
            this.type = type;
            this.comm = settings[0];
            this.accessRW = settings[1];
            this.accessRead = settings[2];
            this.isoFid = isoFid;
            if (type <= 1) {
                data = new byte[toInt(settings, 3, 3)];
                recordSize = 0;
                maxRecords = 0;
            } else if (type == 2) {
                lower = toInt(settings, 3, 4);
                upper = toInt(settings, 7, 4);
                value = toInt(settings, 11, 4);
                valueFlags = settings[15];
                recordSize = 0;
                maxRecords = 0;
            } else {
                recordSize = toInt(settings, 3, 3);
                maxRecords = toInt(settings, 6, 3);
            }
        }

        byte[] settings() {
            byte[] head = {(byte) type, comm, accessRW, accessRead};
            if (type <= 1) {
                return concat(head, toBytes(data.length, 3));
            }
            if (type == 2) {
                return concat(head, toBytes(lower, 4), toBytes(upper, 4), toBytes(limitedCredit, 4),
                        new byte[]{valueFlags});
            }
            return concat(head, toBytes(recordSize, 3), toBytes(maxRecords, 3), toBytes(records.size(), 3));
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
        // transceive never checks the connected flag, so it answers even before connect() or after
        // close(). Android's IsoDep, by contrast, throws IllegalStateException from transceive
        // until connect() has been called.
        if ((apdu[0] & 0xFF) == 0x90 && apdu.length >= 4) {
            // Lc: one byte, or (extended) 00 and two bytes, most significant first
            boolean extended = apdu.length > 7 && apdu[4] == 0;
            int lc = extended ? (apdu[5] & 0xFF) << 8 | apdu[6] & 0xFF : apdu.length > 5 ? apdu[4] & 0xFF : 0;
            Reply reply = gather(apdu[1], Arrays.copyOfRange(apdu, extended ? 7 : 5, (extended ? 7 : 5) + lc));
            return concat(reply.data, new byte[]{(byte) 0x91, reply.status});
        }
        if (apdu[0] == 0x00 && apdu.length >= 4) {
            return isoCommand(apdu);
        }
        Reply reply = gather(apdu[0], Arrays.copyOfRange(apdu, 1, apdu.length));
        return concat(new byte[]{reply.status}, reply.data);
    }

    /** A command the reader sends in parts: its code and the bytes so far. */
    private byte incomingCommand;
    private byte[] incoming;

    /**
     * A write whose header declares more data than its frame holds is gathered from the ADDITIONAL_FRAME frames that
     * follow, answering ADDITIONAL_FRAME until it is whole; then it runs once.
     */
    private Reply gather(byte command, byte[] data) {
        if (command == ADDITIONAL_FRAME && incoming != null) {
            command = incomingCommand;
            data = concat(incoming, data);
        }
        incoming = null;
        // WriteData, WriteRecord (and their ISO-chained forms 0x8D, 0x8B): file, offset, length; UpdateRecord 0xDB (0xBA
        // ISO-chained): file, record, offset, length; 3 bytes each
        int header = command == 0x3D || command == 0x3B || command == (byte) 0x8D || command == (byte) 0x8B ? 7
                : command == (byte) 0xDB || command == (byte) 0xBA ? 10 : 0;
        if (header > 0 && data.length >= header && data.length < header + toInt(data, header - 3, 3)) {
            incomingCommand = command;
            incoming = data;
            pendingFrames.clear();
            return new Reply(ADDITIONAL_FRAME, null);
        }
        return nativeCommand(command, data);
    }

    /** A card answer: the status byte and the data. */
    public static final class Reply {
        public final byte status;
        public final byte[] data;

        public Reply(byte status, byte[] data) {
            this.status = status;
            this.data = data == null ? new byte[0] : data;
        }
    }

    private static Reply ok(byte[] data) {
        return new Reply(OK, data);
    }

    private static Reply error(byte status) {
        return new Reply(status, null);
    }

    /** A native command: its code and the bytes after it. */
    protected Reply nativeCommand(byte command, byte[] data) {
        if (command == ADDITIONAL_FRAME && !pendingFrames.isEmpty()) {
            byte[] frame = pendingFrames.poll();
            return new Reply(pendingFrames.isEmpty() ? OK : ADDITIONAL_FRAME, frame);
        }
        pendingFrames.clear();
        return dispatch(command, data);
    }

    private Reply dispatch(byte command, byte[] data) {
        switch (command) {
            case 0x60: // GetVersion
                pendingFrames.add(softwareVersion);
                pendingFrames.add(concat(uid, batch, new byte[]{productionWeek, productionYear}));
                return new Reply(ADDITIONAL_FRAME, hardwareVersion);
            case 0x6E: // FreeMemory
                // The reported figure is the field as set and never changes here, even after
                // applications or files are created. A real DESFire card reports a free memory
                // figure that shrinks as files are allocated.
                return ok(toBytes(freeMemory, 3));
            default:
                return applicationCommand(command, data);
        }
    }

    private Reply applicationCommand(byte command, byte[] data) {
        switch (command) {
            case 0x5A: // SelectApplication
                Application app = applications.get(toInt(data, 0, 3));
                if (app == null) {
                    return error(APPLICATION_NOT_FOUND);
                }
                selected = app;
                return ok(null);
            case (byte) 0xCA: // CreateApplication
                return createApplication(data);
            case 0x6A: { // GetApplicationIDs
                ByteArrayOutputStream ids = new ByteArrayOutputStream();
                for (int aid : applications.keySet()) {
                    if (aid != 0) {
                        ids.write(toBytes(aid, 3), 0, 3);
                    }
                }
                return ok(ids.toByteArray());
            }
            case 0x6D: // GetDFNames
                for (Application a : applications.values()) {
                    if (a.dfName != null) {
                        pendingFrames.add(concat(toBytes(a.aid, 3), reverse(a.isoFid), a.dfName));
                    }
                }
                if (pendingFrames.isEmpty()) {
                    return ok(null);
                }
                byte[] first = pendingFrames.poll();
                return new Reply(pendingFrames.isEmpty() ? OK : ADDITIONAL_FRAME, first);
            case (byte) 0xDA: // DeleteApplication: with the PICC or the application master key, and no session can exist
                return error(applications.containsKey(toInt(data, 0, 3)) ? AUTHENTICATION_ERROR : APPLICATION_NOT_FOUND);
            case 0x45: // GetKeySettings
                return ok(new byte[]{selected.keySettings, selected.keyCount});
            case 0x64: // GetKeyVersion
                if ((data[0] & 0x3F) >= selected.keys.length) {
                    return error(NO_SUCH_KEY);
                }
                return ok(new byte[]{selected.keyVersions[data[0] & 0x3F]});
            default:
                return fileCommand(command, data);
        }
    }

    private Reply createApplication(byte[] data) {
        int aid = toInt(data, 0, 3);
        if ((applications.get(0).keySettings & 0x04) == 0) { // creation needs the PICC master key
            return error(AUTHENTICATION_ERROR);
        }
        if (applications.containsKey(aid)) {
            return error(DUPLICATE_ERROR);
        }
        int at = (data[4] & 0x10) != 0 ? 6 : 5; // a third key settings byte follows when bit 4 of the second is set
        byte[] isoFid = data.length >= at + 2 ? reverse(Arrays.copyOfRange(data, at, at + 2)) : null;
        byte[] dfName = data.length > at + 2 ? Arrays.copyOfRange(data, at + 2, data.length) : null;
        applications.put(aid, new Application(aid, data[3], data[4], isoFid, dfName));
        return ok(null);
    }

    /** The commands that address a file by its number in their first data byte. */
    private static final List<Byte> FILE_COMMANDS = Arrays.asList((byte) 0xF5, (byte) 0x5F, (byte) 0xBD, (byte) 0x3D,
            (byte) 0x3B, (byte) 0xBB, (byte) 0xEB, (byte) 0x6C, (byte) 0x0C, (byte) 0xDC, (byte) 0x1C);

    private Reply fileCommand(byte command, byte[] data) {
        switch (command) {
            case (byte) 0xCD: // CreateStdDataFile
            case (byte) 0xCB: // CreateBackupDataFile
            case (byte) 0xCC: // CreateValueFile
            case (byte) 0xC1: // CreateLinearRecordFile
            case (byte) 0xC0: // CreateCyclicRecordFile
                return createFile(command, data);
            case 0x6F: { // GetFileIDs
                byte[] ids = new byte[selected.files.size()];
                int i = 0;
                for (int fileNo : selected.files.keySet()) {
                    ids[i++] = (byte) fileNo;
                }
                return ok(ids);
            }
            case 0x61: { // GetISOFileIDs
                ByteArrayOutputStream ids = new ByteArrayOutputStream();
                for (DataFile f : selected.files.values()) {
                    if (f.isoFid != null) {
                        ids.write(reverse(f.isoFid), 0, 2);
                    }
                }
                return ok(ids.toByteArray());
            }
            case (byte) 0xDF: // DeleteFile
                if ((selected.keySettings & 0x04) == 0) { // deletion needs the application master key
                    return error(AUTHENTICATION_ERROR);
                }
                return selected.files.remove(data[0] & 0xFF) == null ? error(FILE_NOT_FOUND) : ok(null);
            case (byte) 0xC7: // CommitTransaction
                for (DataFile f : selected.files.values()) {
                    commit(f);
                }
                return ok(null);
            case (byte) 0xA7: // AbortTransaction
                for (DataFile f : selected.files.values()) {
                    rollBack(f);
                }
                return ok(null);
            default:
                break;
        }
        if (!FILE_COMMANDS.contains(command)) {
            // The DESFire authentication commands are not listed in this class, so they get
            // ILLEGAL_COMMAND here. A real card would answer them with ADDITIONAL_FRAME and a
            // challenge. As a result, an access right that names a key can never be opened in this
            // class.
            return error(ILLEGAL_COMMAND);
        }
        DataFile file = selected.files.get(data.length > 0 ? data[0] & 0xFF : -1);
        if (file == null) {
            return error(FILE_NOT_FOUND);
        }
        int rw = file.accessRW >> 4;
        int read = file.accessRead >> 4;
        byte status = command == 0x5F ? access(file.accessRW) : command == (byte) 0xBD || command == (byte) 0xBB
                ? access(read, rw) : command == 0x3D || command == 0x3B || command == 0x1C ? access(file.accessRead, rw)
                : command == 0x6C && (file.valueFlags & 2) != 0 ? OK // GetValue free (value flags bit 1)
                : command == 0x6C || command == (byte) 0xDC ? access(read, file.accessRead, rw)
                : command == (byte) 0xF5 ? OK : access(rw);
        if (status != OK) {
            return error(status);
        }
        switch (command) {
            case (byte) 0xF5: // GetFileSettings
                return ok(file.settings());
            case 0x5F: // ChangeFileSettings
                file.comm = data[1];
                file.accessRW = data[2];
                file.accessRead = data[3];
                return ok(null);
            case (byte) 0xBD: // ReadData
                return readData(file, toInt(data, 1, 3), toInt(data, 4, 3));
            case 0x3D: // WriteData
                return writeData(file, toInt(data, 1, 3), Arrays.copyOfRange(data, 7, data.length));
            case 0x3B: // WriteRecord
                return writeRecord(file, toInt(data, 1, 3), Arrays.copyOfRange(data, 7, data.length));
            case (byte) 0xBB: // ReadRecords
                return readRecords(file, toInt(data, 1, 3), toInt(data, 4, 3));
            case (byte) 0xEB: // ClearRecordFile
                file.pendingRecords.clear();
                file.pendingClear = true;
                return ok(null);
            case 0x6C: // GetValue
                return file.type == 2 ? ok(toBytes(file.value, 4)) : error(PARAMETER_ERROR);
            case 0x0C: // Credit
            case (byte) 0xDC: // Debit
            case 0x1C: // LimitedCredit
                return changeValue(command, file, toInt(data, 1, 4));
            default:
                return error(ILLEGAL_COMMAND);
        }
    }

    private Reply createFile(byte command, byte[] data) {
        int fileNo = data[0] & 0xFF;
        if ((selected.keySettings & 0x04) == 0) { // creation needs the application master key
            return error(AUTHENTICATION_ERROR);
        }
        if (selected.files.containsKey(fileNo)) {
            return error(DUPLICATE_ERROR);
        }
        int type = command == (byte) 0xCD ? 0 : command == (byte) 0xCB ? 1 : command == (byte) 0xCC ? 2
                : command == (byte) 0xC1 ? 3 : 4;
        byte[] isoFid = null;
        byte[] settings = Arrays.copyOfRange(data, 1, data.length);
        int plainLength = type <= 1 ? 6 : type == 2 ? 16 : 9;
        if (settings.length == plainLength + 2) {
            isoFid = reverse(Arrays.copyOfRange(settings, 0, 2));
            settings = Arrays.copyOfRange(settings, 2, settings.length);
        }
        if (settings.length < plainLength) {
            return error(LENGTH_ERROR);
        }
        selected.files.put(fileNo, new DataFile(type, settings, isoFid));
        return ok(null);
    }

    private Reply readData(DataFile file, int offset, int length) {
        if (file.type > 1) {
            return error(PARAMETER_ERROR);
        }
        if (length == 0) {
            length = file.data.length - offset;
        }
        if (offset + length > file.data.length) {
            return error(BOUNDARY_ERROR);
        }
        return ok(Arrays.copyOfRange(file.data, offset, offset + length));
    }

    private Reply writeData(DataFile file, int offset, byte[] bytes) {
        if (file.type > 1) {
            return error(PARAMETER_ERROR);
        }
        if (offset + bytes.length > file.data.length) {
            return error(BOUNDARY_ERROR);
        }
        if (file.type == 0) {
            System.arraycopy(bytes, 0, file.data, offset, bytes.length);
        } else {
            file.pendingData = file.pendingData == null ? file.data.clone() : file.pendingData;
            System.arraycopy(bytes, 0, file.pendingData, offset, bytes.length);
        }
        return ok(null);
    }

    private Reply writeRecord(DataFile file, int offset, byte[] bytes) {
        if (file.type < 3) {
            return error(PARAMETER_ERROR);
        }
        if (offset + bytes.length > file.recordSize) {
            return error(BOUNDARY_ERROR);
        }
        if (file.type == 3 && file.records.size() + file.pendingRecords.size() >= file.maxRecords) {
            return error(BOUNDARY_ERROR);
        }
        byte[] record = new byte[file.recordSize];
        System.arraycopy(bytes, 0, record, offset, bytes.length);
        file.pendingRecords.add(record);
        return ok(null);
    }

    /** Records newest first: {@code first} counts back from the newest, {@code count} 0 means all. */
    private Reply readRecords(DataFile file, int first, int count) {
        if (file.type < 3) {
            return error(PARAMETER_ERROR);
        }
        int size = file.records.size();
        if (count == 0) {
            count = size - first;
        }
        if (size == 0 || first + count > size) {
            return error(BOUNDARY_ERROR);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = first + count - 1; i >= first; i--) {
            out.write(file.records.get(size - 1 - i), 0, file.recordSize);
        }
        return ok(out.toByteArray());
    }

    private Reply changeValue(byte command, DataFile file, int amount) {
        if (file.type != 2 || amount < 0) {
            return error(PARAMETER_ERROR);
        }
        int current = file.pendingValue == null ? file.value : file.pendingValue;
        int next = command == (byte) 0xDC ? current - amount : current + amount;
        if (command == 0x1C && ((file.valueFlags & 1) == 0 || amount > file.limitedCredit)) {
            return error(PERMISSION_DENIED);
        }
        if (next < file.lower || next > file.upper) {
            return error(BOUNDARY_ERROR);
        }
        file.pendingValue = next;
        file.pendingLimitedCredit |= command == 0x1C;
        return ok(null);
    }

    /**
     * UpdateRecord (EV2 on; the subclasses answer it): file, record (0 the newest), offset, length (3 bytes each),
     * data; it holds until CommitTransaction.
     */
    protected Reply updateRecord(DataFile file, byte[] data) {
        if (file == null) {
            return error(FILE_NOT_FOUND);
        }
        byte status = file.type < 3 ? PARAMETER_ERROR : access(file.accessRead, file.accessRW >> 4);
        if (status != OK) {
            return error(status);
        }
        int number = toInt(data, 1, 3);
        int offset = toInt(data, 4, 3);
        int length = toInt(data, 7, 3);
        if (data.length != 10 + length) {
            return error(LENGTH_ERROR);
        }
        if (number >= file.records.size() || offset + length > file.recordSize) {
            return error(BOUNDARY_ERROR);
        }
        byte[] record = file.records.get(file.records.size() - 1 - number);
        System.arraycopy(data, 10, file.pendingUpdates.computeIfAbsent(record, r -> r.clone()), offset, length);
        return ok(null);
    }

    /**
     * OK when one of the access rights (low four bits) is free (0xE); else, as no session can exist, the
     * authentication error when one is a key, PERMISSION_DENIED when all are never (0xF).
     */
    protected static byte access(int... rights) {
        byte status = PERMISSION_DENIED;
        for (int right : rights) {
            if ((right & 0x0F) == 0x0E) {
                return OK;
            }
            status = (right & 0x0F) < 0x0E ? AUTHENTICATION_ERROR : status;
        }
        return status;
    }

    private static void commit(DataFile file) {
        if (file.pendingData != null) {
            file.data = file.pendingData;
        }
        if (file.pendingValue != null) {
            // Debits allow a limited credit up to their sum; a limited credit uses it up.
            if (file.pendingValue < file.value) {
                file.limitedCredit = file.value - file.pendingValue;
            } else if (file.pendingLimitedCredit) {
                file.limitedCredit = 0;
            }
            file.value = file.pendingValue;
        }
        if (file.pendingClear) {
            file.records.clear();
        }
        file.pendingUpdates.forEach((record, updated) -> System.arraycopy(updated, 0, record, 0, record.length));
        for (byte[] record : file.pendingRecords) {
            if (file.records.size() == file.maxRecords) {
                file.records.remove(0);
            }
            file.records.add(record);
        }
        rollBack(file);
    }

    private static void rollBack(DataFile file) {
        file.pendingData = null;
        file.pendingValue = null;
        file.pendingLimitedCredit = false;
        file.pendingRecords.clear();
        file.pendingClear = false;
        file.pendingUpdates.clear();
    }

    private static final byte[] SW_OK = {(byte) 0x90, 0x00};
    private static final byte[] SW_WRONG_LENGTH = {0x67, 0x00};
    private static final byte[] SW_NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] SW_WRONG_OFFSET = {0x6B, 0x00};
    private static final byte[] SW_NO_EF = {0x69, (byte) 0x86};
    private static final byte[] SW_SECURITY = {0x69, (byte) 0x82};
    /** The EF an ISO SELECT chose in the selected application. */
    private DataFile selectedFile;

    /** An ISO 7816 command (CLA 0x00): the whole APDU; the answer ends with SW1 SW2. */
    protected byte[] isoCommand(byte[] apdu) {
        byte p1 = apdu[2];
        byte p2 = apdu[3];
        int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
        if (apdu.length > 5 && 5 + lc > apdu.length) {
            return SW_WRONG_LENGTH;
        }
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + lc) : new byte[0];
        switch (apdu[1]) {
            case (byte) 0xA4: { // SELECT; P2 0: with the FCI, the application's file 0x1F
                byte[] status = isoSelect(p1, data);
                DataFile fci = selectedFile == null ? selected.files.get(0x1F) : null;
                return p2 == 0 && status == SW_OK && fci != null && fci.type == 0 ? concat(fci.data, SW_OK) : status;
            }
            case (byte) 0xB0: // READ BINARY
            case (byte) 0xD6: { // UPDATE BINARY
                DataFile file = (p1 & 0x80) != 0 ? selected.files.get(p1 & 0x1F) : selectedFile;
                int offset = (p1 & 0x80) != 0 ? p2 & 0xFF : (p1 & 0x7F) << 8 | p2 & 0xFF;
                if (file == null || file.type > 1) {
                    return SW_NO_EF;
                }
                if (access(apdu[1] == (byte) 0xD6 ? file.accessRead : file.accessRead >> 4, file.accessRW >> 4) != OK) {
                    return SW_SECURITY;
                }
                if (apdu[1] == (byte) 0xD6) {
                    if (offset + data.length > file.data.length) {
                        return SW_WRONG_OFFSET;
                    }
                    System.arraycopy(data, 0, file.data, offset, data.length);
                    return SW_OK;
                }
                int length = apdu.length == 5 && apdu[4] != 0 ? apdu[4] & 0xFF : file.data.length - offset;
                if (offset + length > file.data.length) {
                    return SW_WRONG_OFFSET;
                }
                return concat(Arrays.copyOfRange(file.data, offset, offset + length), SW_OK);
            }
            case (byte) 0xB2: // READ RECORD(S): P1 record number (1 the newest), P2 SFI << 3 | 4
            case (byte) 0xE2: { // APPEND RECORD: P2 SFI << 3
                DataFile file = (p2 & 0xF8) != 0 ? selected.files.get((p2 & 0xF8) >> 3) : selectedFile;
                if (file == null || file.type < 3) {
                    return SW_NO_EF;
                }
                if (access(apdu[1] == (byte) 0xE2 ? file.accessRead : file.accessRead >> 4, file.accessRW >> 4) != OK) {
                    return SW_SECURITY;
                }
                if (apdu[1] == (byte) 0xE2) {
                    Reply reply = writeRecord(file, 0, data);
                    commit(file);
                    return reply.status == OK ? SW_OK : SW_WRONG_LENGTH;
                }
                int number = p1 & 0xFF;
                if (number == 0 || number > file.records.size()) {
                    return SW_NOT_FOUND;
                }
                return concat(file.records.get(file.records.size() - number), SW_OK);
            }
            default:
                return new byte[]{0x6D, 0x00};
        }
    }

    /** SELECT by DF name (P1 4), or by file identifier: 3F00 the PICC, an application's DF, or an EF in it. */
    private byte[] isoSelect(byte p1, byte[] id) {
        if (p1 == 0x04) {
            for (Application app : applications.values()) {
                if (app.dfName != null && Arrays.equals(app.dfName, id)) {
                    selected = app;
                    selectedFile = null;
                    return SW_OK;
                }
            }
            return SW_NOT_FOUND;
        }
        if (id.length == 0 || id.length == 2 && id[0] == 0x3F && id[1] == 0x00) {
            selected = applications.get(0);
            selectedFile = null;
            return SW_OK;
        }
        if (id.length != 2) {
            return SW_WRONG_LENGTH;
        }
        for (Application app : applications.values()) {
            if (app.isoFid != null && Arrays.equals(app.isoFid, id)) {
                selected = app;
                selectedFile = null;
                return SW_OK;
            }
        }
        for (DataFile file : selected.files.values()) {
            if (file.isoFid != null && Arrays.equals(file.isoFid, id)) {
                selectedFile = file;
                return SW_OK;
            }
        }
        return SW_NOT_FOUND;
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

    static int toInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | data[offset + i] & 0xFF;
        }
        return value;
    }

    static byte[] toBytes(int value, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (value >> 8 * i);
        }
        return out;
    }

    static byte[] reverse(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = data[data.length - 1 - i];
        }
        return out;
    }
}
