/*
 * Turns the raw settings bytes a DESFire Light card returns for one file into a typed
 * MFPDESFireFile.FileSettings object, and reads file data through MIFAREPrimeCommandController,
 * splitting some reads into two commands. getFileSettings picks a settings class from the type
 * byte, fills it from fixed byte positions and writes a debug line to the ReaderContext's
 * listener. The text of that line is built by decodeString from a static character table that
 * initTable fills during class initialization. The two read helpers choose a single read or a
 * two-part read from the shared secure messaging session's authentication state and the requested
 * length, joining the parts with the reader provider's concat.
 */
package com.ralvelor.nfclib.desfire;

import android.support.v4.media.HexLog;
import androidx.fragment.app.d_2;

import codec.DataSerializer;

import app.desfire.ReaderContext;

import java.util.Arrays;
import java.util.Objects;

import app.crypto.LogSink;

import util.BlockOps;
import util.Logger;

/**
 * Each instance holds one ReaderContext, used for logging. The decode table, key and counters are
 * static and shared by every instance.
 */
class DESFireLightHelper {
    private static int handlerIndex = 1;
    /**
     * Multiplier mixed into each decoded character. Set only by initTable.
     */
    private static long key;
    /**
     * Table of 1327 chars read in slices by decodeString, so offset plus length must stay within
     * 1327; the last slice used, 1288 + 39, ends exactly at 1327.
     */
    private static char[] decodedChars;
    /**
     * Largest length read in one command while the session is authenticated. Longer or zero-length
     * requests are split into two commands at this boundary.
     */
    private final int MAX_READ_LENGTH_WITH_AUTH = 239;
    private static int decodeIndex;
    /**
     * Matching one-command limit without authentication, 8 bytes larger than the authenticated
     * limit.
     */
    private final int MAX_READ_LENGTH_WITHOUT_AUTH = 247;
    /**
     * Its listener receives every debug line that getFileSettings writes.
     */
    private final ReaderContext customModules;
    private static final String TAG = "DESFireLightHelper";

    static {
        // Runs first, so decodedChars and key are set before any decodeString call.
        initTable();
        // handlerIndex starts at 1, so the sum is 86 and decodeIndex becomes 86; 86 is even, so
        // the initializer completes normally.
        int index = handlerIndex + 85;
        decodeIndex = index % 128;
        if (index % 2 != 0) {
            throw null;
        }
    }

    public DESFireLightHelper(ReaderContext context) {
        this.customModules = context;
    }

    /**
     * Public and static, so a later call rebuilds the table and resets key, both of which
     * decodeString depends on.
     */
    public static void initTable() {
        char[] cArr = new char[1327];
        d_2.g("", "ISO-8859-1", cArr, 0, 1327);
        decodedChars = cArr;
        key = -4194760639975174439L;
    }

    /**
     * Byte 0 selects the file type and byte 1 gives the communication mode through MFPCardHelper.
     * Bytes 3 and 2 each split into two 4-bit values, high nibble first, and later bytes depend on
     * the type. The array must be long enough for the chosen type: a value file needs at least 17
     * bytes because index 16 is read.
     */
    public MFPDESFireFile.FileSettings getFileSettings(byte[] settingsData) {
        MFPDESFireFile.FileSettings fileSettings;

        MFPDESFireFile.FileType fileType = MFPDESFireFile.FileType.get(settingsData[0]);
        switch (fileType) {
            case TRANSACTION_MAC_FILE: {
                // Bit 5 and bit 4 of byte 1 are separate flags: byte 1 = 0x30 sets both to true,
                // while 0x10 sets only the second.
                boolean isTMCLimitConfigEnabled = (settingsData[1] & 0x20) >> 5 == 1;
                boolean isExcludeUnAuthenticatedOpEnabled = (settingsData[1] & 0x10) >> 4 == 1;
                // Masking with 15 removes the sign extension of Java bytes, so byte 3 = 0xE3 gives
                // 14 and 3. Bytes from index 6 to the end become the TMC limit, which is an empty
                // array when the input is exactly 6 bytes long.
                fileSettings = new MFPDESFireFile.TransactionMACFileSettings(MFPCardHelper.getCommunicationModeForFile(settingsData[1]), isTMCLimitConfigEnabled, isExcludeUnAuthenticatedOpEnabled, (byte) ((settingsData[3] >> 4) & 15), (byte) (settingsData[3] & 15), (byte) ((settingsData[2] >> 4) & 15), (byte) (settingsData[2] & 15), Arrays.copyOfRange(settingsData, 6, settingsData.length));
                ((MFPDESFireFile.TransactionMACFileSettings) fileSettings).setKeyType(settingsData[4] == 2 ? MFPCard.KeyType.AES : MFPCard.KeyType.Unknown);
                ((MFPDESFireFile.TransactionMACFileSettings) fileSettings).setTmKeyVersion(settingsData[5]);
                // The listener is cast to LogSink to write the entry, so a listener of another
                // type fails with ClassCastException here and in the other cases.
                Logger logger = this.customModules.listener;
                StringBuilder sb = new StringBuilder();
                // Each decoded label is appended just before the field value that follows it,
                // giving one message built in a single StringBuilder.
                sb.append(decodeString('\0', 78, 885).intern());
                sb.append(((MFPDESFireFile.TransactionMACFileSettings) fileSettings).changeAccess);
                sb.append(decodeString('\u7fc9', 41, 963).intern());
                sb.append(((MFPDESFireFile.TransactionMACFileSettings) fileSettings).readAccess);
                sb.append(decodeString('\0', 45, 1004).intern());
                sb.append(((MFPDESFireFile.TransactionMACFileSettings) fileSettings).readWriteAccess);
                sb.append(decodeString('\0', 43, 1049).intern());
                sb.append(((MFPDESFireFile.TransactionMACFileSettings) fileSettings).writeAccess);
                sb.append(decodeString('\ud5fd', 37, 1092).intern());
                sb.append(((MFPDESFireFile.TransactionMACFileSettings) fileSettings).keyType);
                sb.append(decodeString('\u6cd6', 43, 1129).intern());
                sb.append(((MFPDESFireFile.TransactionMACFileSettings) fileSettings).mTmKeyVersion);
                sb.append(decodeString('\ue013', 52, 1172).intern());
                sb.append(((MFPDESFireFile.TransactionMACFileSettings) fileSettings).isTMCLimitConfigEnabled);
                sb.append(decodeString('\0', 64, 1224).intern());
                sb.append(((MFPDESFireFile.TransactionMACFileSettings) fileSettings).isExcludeUnAuthenticatedOpEnabled);
                // The builder is labeled through HexLog, and the result is used as a
                // DataSerializer in the next call, together with the TMC limit bytes, to form the
                // logged text.
                BlockOps provider = android.support.v4.media.HexLog.label(decodeString('\u7163', 39, 1288), sb);
                byte[] tmcLimit = ((MFPDESFireFile.TransactionMACFileSettings) fileSettings).getTMCLimit();
                ((LogSink) logger).log(Logger.LogLevel.DEBUG, TAG, HexLog.hex((DataSerializer) provider, tmcLimit, sb));
                break;
            }
            case VALUE_FILE: {
                // Three 4-byte values at indexes 4–7, 8–11 and 12–15 are converted with the
                // provider's toInt. Bit 0 and bit 1 of byte 16 give two flags, so 0x02 yields
                // false then true.
                fileSettings = new MFPDESFireFile.ValueFileSettings(MFPCardHelper.getCommunicationModeForFile(settingsData[1]), (byte) ((settingsData[3] >> 4) & 15), (byte) (settingsData[3] & 15), (byte) ((settingsData[2] >> 4) & 15), (byte) (settingsData[2] & 15), ((DataSerializer) ReaderContext.getProvider()).toInt(Arrays.copyOfRange(settingsData, 4, 8)), ((DataSerializer) ReaderContext.getProvider()).toInt(Arrays.copyOfRange(settingsData, 8, 12)), ((DataSerializer) ReaderContext.getProvider()).toInt(Arrays.copyOfRange(settingsData, 12, 16)), (settingsData[16] & 1) == 1, (settingsData[16] & 2) == 2);
                Logger logger = this.customModules.listener;
                Logger.LogLevel logLevel = Logger.LogLevel.DEBUG;
                String str = TAG;
                // This message, like the data file message, ends with the communication mode
                // recomputed from byte 1.
                StringBuilder sb2 = new StringBuilder(decodeString('\u4c36', 58, 225).intern());
                sb2.append(((MFPDESFireFile.ValueFileSettings) fileSettings).lowerLimit);
                sb2.append(decodeString('\ucdff', 31, 283).intern());
                sb2.append(((MFPDESFireFile.ValueFileSettings) fileSettings).upperLimit);
                sb2.append(decodeString('\0', 35, 314).intern());
                sb2.append(((MFPDESFireFile.ValueFileSettings) fileSettings).changeAccess);
                sb2.append(decodeString('\u4790', 32, 349).intern());
                sb2.append(((MFPDESFireFile.ValueFileSettings) fileSettings).readAccess);
                sb2.append(decodeString('\u5dee', 36, 381).intern());
                sb2.append(((MFPDESFireFile.ValueFileSettings) fileSettings).readWriteAccess);
                sb2.append(decodeString('\u824b', 34, 417).intern());
                sb2.append(((MFPDESFireFile.ValueFileSettings) fileSettings).writeAccess);
                sb2.append(decodeString('\0', 34, 451).intern());
                sb2.append(((MFPDESFireFile.ValueFileSettings) fileSettings).limitedCreditValue);
                sb2.append(decodeString('\u079e', 45, 485).intern());
                sb2.append(((MFPDESFireFile.ValueFileSettings) fileSettings).limitedCreditValueEnabled);
                sb2.append(decodeString('\u9561', 37, 530).intern());
                sb2.append(((MFPDESFireFile.ValueFileSettings) fileSettings).getValueEnabled);
                sb2.append(decodeString('\ufd82', 40, 567).intern());
                sb2.append(MFPCardHelper.getCommunicationModeForFile(settingsData[1]));
                ((LogSink) logger).log(logLevel, str, sb2.toString());
                break;
            }
            case RECORD_FILE:
                // Record files take three 3-byte counts, set after construction: record size from
                // 4–6, maximum records from 7–9 and current records from 10–12. At least 13 bytes
                // are therefore needed.
                fileSettings = new MFPDESFireFile.RecordFileSettings(MFPCardHelper.getCommunicationModeForFile(settingsData[1]), (byte) ((settingsData[3] >> 4) & 15), (byte) (settingsData[3] & 15), (byte) ((settingsData[2] >> 4) & 15), (byte) (settingsData[2] & 15));
                ((MFPDESFireFile.RecordFileSettings) fileSettings).setRecordSize(((DataSerializer) ReaderContext.getProvider()).toInt(Arrays.copyOfRange(settingsData, 4, 7)));
                ((MFPDESFireFile.RecordFileSettings) fileSettings).setMaxNumberOfRecords(((DataSerializer) ReaderContext.getProvider()).toInt(Arrays.copyOfRange(settingsData, 7, 10)));
                ((MFPDESFireFile.RecordFileSettings) fileSettings).setCurrentNumberOfRecords(((DataSerializer) ReaderContext.getProvider()).toInt(Arrays.copyOfRange(settingsData, 10, 13)));
                ((LogSink) this.customModules.listener).log(Logger.LogLevel.DEBUG, TAG, decodeString('\ud7f9', 63, 607).intern() + ((MFPDESFireFile.RecordFileSettings) fileSettings).maxNumberOfRecords + decodeString('\u1369', 32, 670).intern() + ((MFPDESFireFile.RecordFileSettings) fileSettings).recordSize + decodeString('\0', 43, 702).intern() + ((MFPDESFireFile.RecordFileSettings) fileSettings).currentNumberOfRecords + decodeString('\u0e1c', 35, 745).intern() + ((MFPDESFireFile.RecordFileSettings) fileSettings).changeAccess + decodeString('\u3f50', 33, 780).intern() + ((MFPDESFireFile.RecordFileSettings) fileSettings).readAccess + decodeString('\ua904', 37, 813).intern() + ((MFPDESFireFile.RecordFileSettings) fileSettings).readWriteAccess + decodeString('\0', 35, 850).intern() + ((MFPDESFireFile.RecordFileSettings) fileSettings).writeAccess);
                break;
            case DATA_FILE:
                // Data files carry one 3-byte size at indexes 4–6, set after construction, plus
                // the same four access nibbles as the other types.
                fileSettings = new MFPDESFireFile.DataFileSettings(MFPCardHelper.getCommunicationModeForFile(settingsData[1]), (byte) ((settingsData[3] >> 4) & 15), (byte) (settingsData[3] & 15), (byte) ((settingsData[2] >> 4) & 15), (byte) (settingsData[2] & 15));
                ((MFPDESFireFile.DataFileSettings) fileSettings).setFileSize(((DataSerializer) ReaderContext.getProvider()).toInt(Arrays.copyOfRange(settingsData, 4, 7)));
                ((LogSink) this.customModules.listener).log(Logger.LogLevel.DEBUG, TAG, decodeString('\uaa03', 53, 0).intern() + ((MFPDESFireFile.DataFileSettings) fileSettings).fileSize + decodeString('\0', 34, 53).intern() + ((MFPDESFireFile.DataFileSettings) fileSettings).changeAccess + decodeString('\u08fd', 31, 87).intern() + ((MFPDESFireFile.DataFileSettings) fileSettings).readAccess + decodeString('\0', 35, 118).intern() + ((MFPDESFireFile.DataFileSettings) fileSettings).readWriteAccess + decodeString('\ua32d', 33, 153).intern() + ((MFPDESFireFile.DataFileSettings) fileSettings).writeAccess + decodeString('\u06c0', 39, 186).intern() + MFPCardHelper.getCommunicationModeForFile(settingsData[1]));
                break;
            default:
                // An unrecognized type writes no log entry and returns null, which the caller must
                // check.
                fileSettings = null;
                break;
        }
        return fileSettings;
    }

    // Decodes a string of the given length from the character table.
    private static String decodeString(char seed, int length, int offset) {
        int index = handlerIndex + 27;
        decodeIndex = index % 128;
        index = index % 2;
        // Both branches allocate a buffer of exactly length chars.
        char[] chars = (index != 0 ? 1 : 0) != 0 ? new char[length] : new char[length];
        // The loop runs while i is below length.
        for (int i = (index != 0 ? 1 : 0); (i < length ? 16 : 23) != 23; ) {
            int step = handlerIndex + 9;
            decodeIndex = step % 128;
            if (step % 2 != 0) {
                chars[i] = (char) (decodedChars[offset + i] & i * key & seed);
                i += 83;
            } else {
                // Each output char is the table char at offset + i, XORed with i times key and
                // with seed, then narrowed to 16 bits. With seed 0, only the position term changes
                // the table char.
                chars[i] = (char) (decodedChars[offset + i] ^ i * key ^ seed);
                i++;
            }
        }
        String str = new String(chars);
        int index2 = handlerIndex + 33;
        decodeIndex = index2 % 128;
        int unused = index2 % 2;
        return str;
    }

    /**
     * Helper method to read data from the selected file.
     */
    public byte[] readDataHelper(int fileNumber, int dataLength, int dataOffset, MFPDESFireFile.FileSettings fileSettings) {
        // Authentication state comes from the shared MFPSecureMessagingManager instance, so the
        // split size follows the current session rather than anything in fileSettings.
        boolean isAuthenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        byte[] readData;
        // An authenticated request for zero bytes, or for more than 239, takes the two-command
        // path.
        if (isAuthenticated && (dataLength > MAX_READ_LENGTH_WITH_AUTH || dataLength == 0)) {
            // Multiple read
            readData = null;
            int length = MAX_READ_LENGTH_WITH_AUTH;
            // Exactly two commands are sent: 239 bytes, then dataLength - 239, or 16 when
            // dataLength is 0. For dataLength 300 at offset 0 this reads 239 bytes at 0, then 61
            // at 239.
            for (int i = 0; i < 2; i++) {
                BlockOps provider = ReaderContext.getProvider();
                byte[] receivedData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNumber, dataOffset, length, fileSettings));
                // Each response is appended after the bytes gathered so far; readData is still
                // null when the first part is added.
                readData = ((DataSerializer) provider).concat(new byte[][]{readData, receivedData});
                if (dataLength != 0) {
                    int step = handlerIndex + 19;
                    decodeIndex = step % 128;
                    length = dataLength - MAX_READ_LENGTH_WITH_AUTH;
                } else {
                    length = 16;
                }
                // Moving the offset by the first chunk size makes the second read start where the
                // first ended.
                dataOffset += MAX_READ_LENGTH_WITH_AUTH;
            }
            int step = handlerIndex + 97;
            decodeIndex = step % 128;
        } else {
            // Without authentication the split is the default. It is cleared below only for a
            // length from 1 to 247.
            boolean multipleRead = !isAuthenticated;
            if (!isAuthenticated) {
                int step = handlerIndex + 81;
                int next = step % 128;
                decodeIndex = next;
                if (dataLength <= MAX_READ_LENGTH_WITHOUT_AUTH) {
                    next += 63;
                    handlerIndex = next % 128;
                    if (next % 2 == 0) {
                        int unused = 29 / 0;
                    }
                    // A zero length still splits: 247 bytes, then 8.
                    multipleRead = dataLength == 0;
                }
            }
            if (multipleRead) {
                // Multiple read
                readData = null;
                int length = MAX_READ_LENGTH_WITHOUT_AUTH;
                for (int i = 0; i < 2; i++) {
                    BlockOps provider = ReaderContext.getProvider();
                    byte[] receivedData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNumber, dataOffset, length, fileSettings));
                    readData = ((DataSerializer) provider).concat(new byte[][]{readData, receivedData});
                    // For dataLength 400 this reads 247 bytes, then 153 at offset + 247; a zero
                    // length gives 8 for the second part.
                    length = (dataLength != 0) ? dataLength - MAX_READ_LENGTH_WITHOUT_AUTH : 8;
                    dataOffset += MAX_READ_LENGTH_WITHOUT_AUTH;
                }
            } else {
                // A single command covers the exact length, for authenticated 1–239 or
                // unauthenticated 1–247 requests.
                readData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNumber, dataOffset, dataLength, fileSettings));
            }
        }
        return readData;
    }


    /**
     * Helper method to read data from the selected file.
     */
    public byte[] readDataWithCommModeAndAccessRightsHelper(int fileNumber, int dataLength, int dataOffset, MFPCard.CommunicationMode communicationMode, byte communicationId, byte access, int keyNo) {
        // Uses the same split rules as readDataHelper, but each MFPReadDataCommand is built from
        // an explicit communication mode, communication id, access value and key number instead of
        // a FileSettings object.
        boolean isAuthenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        // Starts as null here as well; the first concatenation pairs it with the first response.
        byte[] readData = null;
        // This test is the inverse of the authenticated long-read test, so this branch covers
        // every unauthenticated read plus authenticated reads of 1 to 239 bytes.
        if (!isAuthenticated || (dataLength <= MAX_READ_LENGTH_WITH_AUTH && dataLength != 0)) {
            boolean multipleRead = !isAuthenticated;
            if (!isAuthenticated && dataLength <= MAX_READ_LENGTH_WITHOUT_AUTH) {
                int step = decodeIndex + 39;
                handlerIndex = step % 128;
                if (step % 2 == 0) {
                    Objects.requireNonNull(null);
                    throw null;
                }
                // For an unauthenticated length from 1 to 247 this clears the split, so only zero
                // stays on the two-command path.
                multipleRead = dataLength == 0;
            }
            if (multipleRead) {
                // Multiple read
                int length = MAX_READ_LENGTH_WITHOUT_AUTH;
                // Two commands, the first for 247 bytes, with results concatenated in order.
                for (int i = 0; i < 2; i++) {
                    BlockOps provider = ReaderContext.getProvider();
                    MFPReadDataCommand command = new MFPReadDataCommand((byte) fileNumber, dataOffset, length, communicationMode, communicationId, access, keyNo);
                    byte[] receivedData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(command);
                    readData = ((DataSerializer) provider).concat(new byte[][]{readData, receivedData});
                    if (dataLength != 0) {
                        int step = decodeIndex + 105;
                        handlerIndex = step % 128;
                        length = (step % 2 != 0) ? dataLength - MAX_READ_LENGTH_WITHOUT_AUTH : dataLength % 28432;
                    } else {
                        // A zero-length request reads 8 more bytes after the first 247, as in
                        // readDataHelper.
                        length = 8;
                    }
                    // Advances past the first chunk so the second command continues directly after
                    // it.
                    dataOffset += MAX_READ_LENGTH_WITHOUT_AUTH;
                }
            } else {
                // One command with the caller's exact length and offset.
                readData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNumber, dataOffset, dataLength, communicationMode, communicationId, access, keyNo));
            }
        } else {
            // Multiple read
            int length = MAX_READ_LENGTH_WITH_AUTH;
            // Authenticated long read: 239 bytes, then dataLength - 239, or 16 for a zero length.
            // For dataLength 478 this reads 239 bytes at the offset, then 239 more right after.
            for (int i = 0; i < 2; i++) {
                BlockOps provider = ReaderContext.getProvider();
                MFPReadDataCommand command = new MFPReadDataCommand((byte) fileNumber, dataOffset, length, communicationMode, communicationId, access, keyNo);
                byte[] receivedData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(command);
                // The provider's concat joins the parts in request order, so the returned array
                // holds the first chunk followed by the second.
                readData = ((DataSerializer) provider).concat(new byte[][]{readData, receivedData});
                length = (dataLength != 0) ? dataLength - MAX_READ_LENGTH_WITH_AUTH : 16;
                // The second command starts 239 bytes after the caller's offset.
                dataOffset += MAX_READ_LENGTH_WITH_AUTH;
            }
        }
        return readData;
    }


}
