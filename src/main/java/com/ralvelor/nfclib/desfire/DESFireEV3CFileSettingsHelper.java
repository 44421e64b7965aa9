/*
 * Translates between a card file's raw settings bytes and the EV3C file-settings objects for
 * standard, backup, value, linear record, cyclic record and transaction MAC files. parse reads a
 * buffer whose first byte selects the file type. It decodes the flag byte, the two access-rights
 * bytes and the type-specific fields into the matching settings subclass, walks the
 * variable-length SDM section for data files, and logs value and record results. toByteArray goes
 * the other way: it takes the base encoding from EV3FileSettings and ORs the EV3C-only flags into
 * its first byte, while generateFileSettingBitMapForDESFireEV3C extends a caller-supplied bitmap
 * with flags and trailing fields. Byte conversion goes through the ReaderContext provider cast to
 * DataSerializer, and parse's error and log texts come from decodeString, which needs the static
 * initializer to have filled the character table first.
 */
package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.d_2;

import codec.DataSerializer;

import java.util.Arrays;
import java.util.Objects;

import app.desfire.ReaderContext;

import app.crypto.LogSink;

import exceptions.AuthenticationException;

import exceptions.ParameterException;

import util.Logger;
import util.BlockOps;

/**
 * Helper class for parsing and generating Settings.data of Files in viz. StandardEV3C, BackUpEV3C,
 * LinearRecordEV3C, CyclicRecordEV3C, ValueFile & TransactionMacEV3C. This class can be used to parse &amp; prepare settings.data
 * from and to File Settings, getFileSettings() and changeFileSettings() EV3C APIs, at the cost of
 * doing additional steps.
 */
public class DESFireEV3CFileSettingsHelper {
    /**
     * Mixed into every character in decodeString together with the character index; it is set only
     * in initDecodeTable, so decoding depends on that method having run.
     */
    private static long xorKey;
    // Obfuscation counters; only their parity is ever tested.
    private static int buildState = 1;
    private static final String TAG = "DESFireEV3CFileSettingsHelper";
    /**
     * One table holding every encoded text back to back; each decodeString call selects a slice by
     * offset and length, and the highest slice (offset 931, length 17) ends exactly at 948, the
     * table size.
     */
    private static char[] decodedChars;
    /**
     * Provider captured once at class load. The value and record branches of parse and the
     * transaction MAC branch of the bitmap builder use it, while the other paths call
     * ReaderContext.getProvider() again each time. Every use casts it to DataSerializer, so the
     * provider must implement that interface as well as BlockOps, or a ClassCastException follows.
     */
    public static final BlockOps mUtility;
    private static int handlerState;

    static {
        // Runs first in the initializer, so the table and key exist before any method of the class
        // can call decodeString.
        initDecodeTable();
        mUtility = ReaderContext.getProvider();
        int state = buildState + 1;
        handlerState = state % 128;
        if ((state % 2 != 0 ? 6 : 27) == 6) {
            try {
                Objects.requireNonNull(null);
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Parses a byte array and returns a EV3CFileSettings object
     *
     * @param data byte array containing settings data of a file
     * @return EV3CFileSettings object
     * @throws AuthenticationException ,ParameterException
     */
    public static DESFireEV3CFile.EV3CFileSettings parse(byte[] data) {
        // Null and buffers shorter than six bytes get the same AuthenticationException rather than
        // a ParameterException. Only this six-byte minimum is checked up front, so later direct
        // reads such as data[16] for value files throw ArrayIndexOutOfBoundsException on shorter
        // input.
        if (data == null) {
            throw new AuthenticationException(decodeString('\ua2ca', 27, 0).intern());
        } else if (data.length < 6) {
            throw new AuthenticationException(decodeString('\ua2ca', 27, 0).intern());
        } else {
            // Byte 0 selects the file type; standard and backup data files share one layout and
            // differ only in which subclass is built from it.
            boolean isStd = DESFireEV3File.EV3FileType.get(data[0]) == DESFireEV3File.EV3FileType.DataStandard;
            boolean isBackup = DESFireEV3File.EV3FileType.get(data[0]) == DESFireEV3File.EV3FileType.DataBackup;
            if (isStd || isBackup) {
                // The whole flag byte goes to CommunicationType.get, while its upper bits are
                // tested separately: 0x80 means additional access rights follow, 0x40 enables SDM
                // and 0x20 turns on classic file-level support.
                IDESFireEV1.CommunicationType commSettings = IDESFireEV1.CommunicationType.get(data[1]);
                boolean sdmEnabled;
                if ((data[1] & 0x40) != 64) {
                    sdmEnabled = false;
                } else {
                    sdmEnabled = true;
                }
                boolean isMifareClassicFileEnabled = (data[1] & 0x20) == 32;
                // Access rights are four-bit key numbers: byte 3 holds read in its high nibble and
                // write in its low nibble, and byte 2 holds read-write (high) and change (low).
                // For example data[2]=0x3E and data[3]=0x12 give read 1, write 2, read-write 3 and
                // change 14.
                byte readAccessrights = (byte) ((data[3] >> 4) & 15);
                byte writeAccessRights = (byte) (data[3] & 15);
                byte readWriteAccessRights = (byte) ((data[2] >> 4) & 15);
                byte changeAccessRights = (byte) (data[2] & 15);
                BlockOps provider = ReaderContext.getProvider();
                // File size is the three bytes at offsets 4 to 6. Arrays.copyOfRange pads with
                // zeros past the end of the source, so a six-byte buffer still yields a three-byte
                // slice whose last byte is 0.
                int fileSize = ((DataSerializer) provider).bytesToInt(Arrays.copyOfRange(data, 4, 7));
                DESFireEV3CFile.EV3CDataFileSettings fileSettings;
                if ((data[1] & 128) == 128) {
                    // When bit 0x80 is set, additional access rights are decoded from offset 8 by
                    // the DESFireEV2 helper, and its count and rights array feed the longer
                    // constructors.
                    DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo = DESFireEV2.retrieveAdditionalAccessRightsInfo(data, 8);
                    if (isStd) {
                        byte numberOfAdditionalAccessRights = additionalAccessRightsInfo.numberOfAdditionalAccessRights;
                        byte[] additionalAccessRights = additionalAccessRightsInfo.additionalAccessRights;
                        fileSettings = new DESFireEV3CFile.StdEV3CDataFileSettings(commSettings, readAccessrights, writeAccessRights, readWriteAccessRights, changeAccessRights, fileSize, numberOfAdditionalAccessRights, additionalAccessRights);
                    } else {
                        byte numberOfAdditionalAccessRights = additionalAccessRightsInfo.numberOfAdditionalAccessRights;
                        byte[] additionalAccessRights = additionalAccessRightsInfo.additionalAccessRights;
                        fileSettings = new DESFireEV3CFile.BackupEV3CDataFileSettings(commSettings, readAccessrights, writeAccessRights, readWriteAccessRights, changeAccessRights, fileSize, numberOfAdditionalAccessRights, additionalAccessRights);
                    }
                } else if (isStd) {
                    fileSettings = new DESFireEV3CFile.StdEV3CDataFileSettings(commSettings, readAccessrights, writeAccessRights, readWriteAccessRights, changeAccessRights, fileSize);
                } else {
                    fileSettings = new DESFireEV3CFile.BackupEV3CDataFileSettings(commSettings, readAccessrights, writeAccessRights, readWriteAccessRights, changeAccessRights, fileSize);
                }
                // These flags are set after construction, so both data-file subclasses receive
                // them whichever constructor was chosen.
                fileSettings.setMifareClassicFileLevelSupport(isMifareClassicFileEnabled);
                fileSettings.setSDMEnabled(sdmEnabled);
                // The SDM section is read only when the SDM bit is set and at least the options
                // byte at offset 7 exists. Its fields are optional, so index tracks the read
                // position and each present field advances it by three bytes.
                if (sdmEnabled && data.length > 7) {
                    // SDM option bits: 0x80 UID mirroring, 0x40 read counter, 0x20 read counter
                    // limit and 0x10 encrypted file data, the same bits the bitmap builder writes.
                    byte sdmOptions = data[7];
                    boolean uidMirroringEnabled = (sdmOptions & 128) == 128;
                    boolean readCounterEnabled = (sdmOptions & 64) == 64;
                    boolean readCounterLimitEnabled = (sdmOptions & 32) == 32;
                    boolean encryptFileDataEnabled = (sdmOptions & 16) == 16;
                    fileSettings.setUIDMirroringEnabled(uidMirroringEnabled);
                    fileSettings.setSDMReadCounterEnabled(readCounterEnabled);
                    fileSettings.setSDMReadCounterLimitEnabled(readCounterLimitEnabled);
                    fileSettings.setSDMEncryptFileDataEnabled(encryptFileDataEnabled);
                    int index = 10;
                    // The two SDM access-rights bytes sit at offsets 8 and 9. The second holds the
                    // meta-read key in its high nibble and the file-read key in its low nibble,
                    // and these two nibbles decide which offsets follow.
                    byte[] sdmAccessRights = Arrays.copyOfRange(data, 8, 10);
                    fileSettings.setSdmAccessRights(sdmAccessRights);
                    byte sdmMetaReadAccess = (byte) ((sdmAccessRights[1] >> 4) & 15);
                    byte sdmFileReadAccess = (byte) (sdmAccessRights[1] & 15);
                    // UID and read-counter offsets are present only when meta-read access is 14.
                    // Example: meta 14, file-read 15, mirroring and read counter on gives a UID
                    // offset at 10..12, a counter offset at 13..15 and no further fields.
                    if (uidMirroringEnabled && sdmMetaReadAccess == 14) {
                        fileSettings.setUidOffset(Arrays.copyOfRange(data, 10, 13));
                        index = 13;
                    }
                    if (readCounterEnabled && sdmMetaReadAccess == 14) {
                        fileSettings.setSdmReadCounterOffset(Arrays.copyOfRange(data, index, index + 3));
                        index += 3;
                    }
                    // The nibble is masked to 0..15, so this test selects meta-read keys 0 to 4.
                    // Example: meta 2, file-read 3, encryption on and no limit gives the PICC
                    // offset at 10..12, MAC input 13..15, encryption offset 16..18, encryption
                    // length 19..21 and MAC offset 22..24.
                    if (sdmMetaReadAccess <= 4) {
                        fileSettings.setPiccDataOffset(Arrays.copyOfRange(data, index, index + 3));
                        index += 3;
                    }
                    // With file-read access 15, none of the MAC input, encryption or MAC offsets
                    // is present.
                    if (sdmFileReadAccess != 15) {
                        fileSettings.setSdmMacInputOffset(Arrays.copyOfRange(data, index, index + 3));
                        index += 3;
                        // Encryption offset and length lie between the MAC input offset and the
                        // MAC offset, so reading them in this order is what puts the MAC offset on
                        // the right bytes.
                        if (encryptFileDataEnabled) {
                            fileSettings.setSdmEncryptionOffset(Arrays.copyOfRange(data, index, index + 3));
                            int index2 = index + 3;
                            fileSettings.setSdmEncryptionLength(Arrays.copyOfRange(data, index2, index2 + 3));
                            index = index2 + 3;
                        }
                        fileSettings.setSdmMacOffset(Arrays.copyOfRange(data, index, index + 3));
                        index += 3;
                    }
                    // The read counter limit is always the last field and is read wherever index
                    // ended, independent of the access nibbles.
                    if (readCounterLimitEnabled) {
                        fileSettings.setSdmReadCounterLimit(Arrays.copyOfRange(data, index, index + 3));
                    }
                }
                return fileSettings;
            } else if (DESFireFile.FileType.get(data[0]) == DESFireFile.FileType.Value) {
                boolean isMifareClassicFileEnabled;
                // For value files, only bit 0x20 and the communication type are taken from the
                // flag byte; the SDM bit is not examined.
                if ((data[1] & 32) == 32) {
                    isMifareClassicFileEnabled = true;
                } else {
                    isMifareClassicFileEnabled = false;
                }
                DESFireEV3CFile.ValueFileSettings valueSettings;
                // Value layout: lower limit at 4..7, upper limit at 8..11 and limited credit value
                // at 12..15, each four bytes. Option byte 16 holds limited credit enabled in bit 0
                // and free get value in bit 1. Flagged additional access rights start at offset
                // 18.
                if ((data[1] & 128) == 128) {
                    DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo = DESFireEV2.retrieveAdditionalAccessRightsInfo(data, 18);
                    IDESFireEV1.CommunicationType commSettings = IDESFireEV1.CommunicationType.get(data[1]);
                    byte readAccessrights = (byte) ((data[3] >> 4) & 15);
                    byte writeAccessRights = (byte) (data[3] & 15);
                    byte readWriteAccessRights = (byte) ((data[2] >> 4) & 15);
                    byte changeAccessRights = (byte) (data[2] & 15);
                    BlockOps utility = mUtility;
                    // Limits are converted by the shared DataSerializer, so byte order and sign
                    // follow its bytesToInt.
                    int lowerLimit = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 4, 8));
                    int upperLimit = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 8, 12));
                    int limitedCreditValue = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 12, 16));
                    boolean limitedCreditEnabled;
                    if ((data[16] & 1) == 1) {
                        limitedCreditEnabled = true;
                    } else {
                        limitedCreditEnabled = false;
                    }
                    boolean freeGetValue;
                    if ((data[16] & 2) == 2) {
                        freeGetValue = true;
                    } else {
                        freeGetValue = false;
                    }
                    byte numberOfAdditionalAccessRights = additionalAccessRightsInfo.numberOfAdditionalAccessRights;
                    byte[] additionalAccessRights = additionalAccessRightsInfo.additionalAccessRights;
                    valueSettings = new DESFireEV3CFile.ValueFileSettings(commSettings, readAccessrights, writeAccessRights, readWriteAccessRights, changeAccessRights, lowerLimit, upperLimit, limitedCreditValue, limitedCreditEnabled, freeGetValue, numberOfAdditionalAccessRights, additionalAccessRights);
                } else {
                    IDESFireEV1.CommunicationType commSettings = IDESFireEV1.CommunicationType.get(data[1]);
                    byte readAccessrights = (byte) ((data[3] >> 4) & 15);
                    byte writeAccessRights = (byte) (data[3] & 15);
                    byte readWriteAccessRights = (byte) ((data[2] >> 4) & 15);
                    byte changeAccessRights = (byte) (data[2] & 15);
                    BlockOps utility = mUtility;
                    int lowerLimit = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 4, 8));
                    int upperLimit = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 8, 12));
                    int limitedCreditValue = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 12, 16));
                    boolean limitedCreditEnabled;
                    if ((data[16] & 1) == 1) {
                        limitedCreditEnabled = true;
                    } else {
                        limitedCreditEnabled = false;
                    }
                    // Free get value is computed inline here from the same bit 1 of byte 16 that
                    // the other branch tests.
                    valueSettings = new DESFireEV3CFile.ValueFileSettings(commSettings, readAccessrights, writeAccessRights, readWriteAccessRights, changeAccessRights, lowerLimit, upperLimit, limitedCreditValue, limitedCreditEnabled, (data[16] & 2) != 2 ? false : true);
                }
                valueSettings.setMifareClassicFileLevelSupport(isMifareClassicFileEnabled);
                // A debug line goes through the module listener cast to LogSink. The message
                // interleaves decoded label fragments with the limits, the four access nibbles and
                // the communication type name.
                Logger logger = DESFireCommand.modulesObj.listener;
                Logger.LogLevel level = Logger.LogLevel.DEBUG;
                // All three debug logs in parse use this same tag slice (offset 27, length 29).
                String tag = decodeString('\ue537', 29, 27).intern();
                String message = new StringBuilder().append(decodeString('\u3aa1', 58, 56).intern()).append(valueSettings.lowerLimit).append(decodeString('\u0254', 31, 114).intern()).append(valueSettings.upperLimit).append(decodeString('\u674e', 35, 145).intern()).append(valueSettings.changeAccess).append(decodeString('\0', 32, 180).intern()).append(valueSettings.readAccess).append(decodeString('\uf38e', 36, 212).intern()).append(valueSettings.readWriteAccess).append(decodeString('\0', 34, 248).intern()).append(valueSettings.writeAccess).append(decodeString('\0', 34, 282).intern()).append(valueSettings.comSettings.name()).toString();
                ((LogSink) logger).log(level, tag, message);
                return valueSettings;
            } else if (DESFireFile.FileType.get(data[0]) == DESFireFile.FileType.RecordLinear) {
                DESFireEV3CFile.RecordFileSettings recordSettings;
                // Linear record layout: record size at 4..6, maximum records at 7..9 and current
                // records at 10..12, each three bytes; flagged additional access rights are read
                // from offset 14.
                if ((data[1] & 128) == 128) {
                    DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo = DESFireEV2.retrieveAdditionalAccessRightsInfo(data, 14);
                    IDESFireEV1.CommunicationType commSettings = IDESFireEV1.CommunicationType.get(data[1]);
                    byte readAccessrights = (byte) ((data[3] >> 4) & 15);
                    byte writeAccessRights = (byte) (data[3] & 15);
                    byte readWriteAccessRights = (byte) ((data[2] >> 4) & 15);
                    byte changeAccessRights = (byte) (data[2] & 15);
                    BlockOps utility = mUtility;
                    int recordSize = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 4, 7));
                    int maxNumberOfRecords = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 7, 10));
                    int currentNumberOfRecords = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 10, 13));
                    byte numberOfAdditionalAccessRights = additionalAccessRightsInfo.numberOfAdditionalAccessRights;
                    byte[] additionalAccessRights = additionalAccessRightsInfo.additionalAccessRights;
                    recordSettings = new DESFireEV3CFile.LinearRecordFileSettings(commSettings, readAccessrights, writeAccessRights, readWriteAccessRights, changeAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, numberOfAdditionalAccessRights, additionalAccessRights);
                } else {
                    IDESFireEV1.CommunicationType commSettings = IDESFireEV1.CommunicationType.get(data[1]);
                    byte readAccessrights = (byte) ((data[3] >> 4) & 15);
                    byte writeAccessRights = (byte) (data[3] & 15);
                    byte readWriteAccessRights = (byte) ((data[2] >> 4) & 15);
                    byte changeAccessRights = (byte) (data[2] & 15);
                    BlockOps utility = mUtility;
                    int recordSize = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 4, 7));
                    int maxNumberOfRecords = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 7, 10));
                    int currentNumberOfRecords = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 10, 13));
                    recordSettings = new DESFireEV3CFile.LinearRecordFileSettings(commSettings, readAccessrights, writeAccessRights, readWriteAccessRights, changeAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords);
                }
                // Logs the record counts, record size, access nibbles and communication type at
                // DEBUG level.
                Logger logger = DESFireCommand.modulesObj.listener;
                Logger.LogLevel level = Logger.LogLevel.DEBUG;
                String tag = decodeString('\ue537', 29, 27).intern();
                String message = new StringBuilder().append(decodeString('\0', 62, 316).intern()).append(recordSettings.maxNumberOfRecords).append(decodeString('\u6025', 25, 378).intern()).append(recordSettings.recordSize).append(decodeString('\u1a89', 30, 403).intern()).append(recordSettings.currentNumberOfRecords).append(decodeString('\u7b41', 29, 433).intern()).append(recordSettings.changeAccess).append(decodeString('\0', 27, 462).intern()).append(recordSettings.readAccess).append(decodeString('\0', 31, 489).intern()).append(recordSettings.readWriteAccess).append(decodeString('\0', 29, 520).intern()).append(recordSettings.writeAccess).append(decodeString('\0', 29, 549).intern()).append(recordSettings.comSettings.name()).toString();
                ((LogSink) logger).log(level, tag, message);
                return recordSettings;
            } else if (DESFireFile.FileType.get(data[0]) == DESFireFile.FileType.RecordCyclic) {
                DESFireEV3CFile.RecordFileSettings recordSettings;
                if ((data[1] & 128) == 128) {
                    DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo = DESFireEV2.retrieveAdditionalAccessRightsInfo(data, 14);
                    IDESFireEV1.CommunicationType commSettings = IDESFireEV1.CommunicationType.get(data[1]);
                    byte readAccessrights = (byte) ((data[3] >> 4) & 15);
                    byte writeAccessRights = (byte) (data[3] & 15);
                    byte readWriteAccessRights = (byte) ((data[2] >> 4) & 15);
                    byte changeAccessRights = (byte) (data[2] & 15);
                    BlockOps utility = mUtility;
                    int recordSize = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 4, 7));
                    int maxNumberOfRecords = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 7, 10));
                    int currentNumberOfRecords = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 10, 13));
                    byte numberOfAdditionalAccessRights = additionalAccessRightsInfo.numberOfAdditionalAccessRights;
                    byte[] additionalAccessRights = additionalAccessRightsInfo.additionalAccessRights;
                    recordSettings = new DESFireEV3CFile.CyclicRecordFileSettings(commSettings, readAccessrights, writeAccessRights, readWriteAccessRights, changeAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, numberOfAdditionalAccessRights, additionalAccessRights);
                } else {
                    IDESFireEV1.CommunicationType commSettings = IDESFireEV1.CommunicationType.get(data[1]);
                    byte readAccessrights = (byte) ((data[3] >> 4) & 15);
                    byte writeAccessRights = (byte) (data[3] & 15);
                    byte readWriteAccessRights = (byte) ((data[2] >> 4) & 15);
                    byte changeAccessRights = (byte) (data[2] & 15);
                    BlockOps utility = mUtility;
                    int recordSize = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 4, 7));
                    int maxNumberOfRecords = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 7, 10));
                    int currentNumberOfRecords = ((DataSerializer) utility).bytesToInt(Arrays.copyOfRange(data, 10, 13));
                    recordSettings = new DESFireEV3CFile.CyclicRecordFileSettings(commSettings, readAccessrights, writeAccessRights, readWriteAccessRights, changeAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords);
                }
                Logger logger = DESFireCommand.modulesObj.listener;
                Logger.LogLevel level = Logger.LogLevel.DEBUG;
                String tag = decodeString('\ue537', 29, 27).intern();
                String message = new StringBuilder().append(decodeString('\uaf08', 74, 578).intern()).append(recordSettings.maxNumberOfRecords).append(decodeString('\u45da', 37, 652).intern()).append(recordSettings.recordSize).append(decodeString('\u700c', 42, 689).intern()).append(recordSettings.currentNumberOfRecords).append(decodeString('\ufa48', 40, 731).intern()).append(recordSettings.changeAccess).append(decodeString('\0', 38, 771).intern()).append(recordSettings.readAccess).append(decodeString('\0', 42, 809).intern()).append(recordSettings.readWriteAccess).append(decodeString('\0', 40, 851).intern()).append(recordSettings.writeAccess).append(decodeString('\u5f36', 40, 891).intern()).append(recordSettings.comSettings.name()).toString();
                ((LogSink) logger).log(level, tag, message);
                return recordSettings;
            } else if (DESFireFile.FileType.get(data[0]) != DESFireFile.FileType.TransactionMac) {
                throw new ParameterException(decodeString('\0', 17, 931).intern());
            } else {
                boolean tmcLimitEnabled;
                // For transaction MAC files, bit 0x20 of the flag byte marks a TMC limit rather
                // than classic file-level support as it does for data and value files.
                if ((data[1] & 32) == 32) {
                    tmcLimitEnabled = true;
                } else {
                    tmcLimitEnabled = false;
                }
                IDESFireEV1.CommunicationType commSettings = IDESFireEV1.CommunicationType.get(data[1]);
                byte readAccessrights = (byte) ((data[3] >> 4) & 15);
                byte writeAccessRights = (byte) (data[3] & 15);
                byte readWriteAccessRights = (byte) ((data[2] >> 4) & 15);
                byte changeAccessRights = (byte) (data[2] & 15);
                // Key option and key version are single bytes at offsets 4 and 5, both inside the
                // guaranteed six-byte minimum.
                byte keyOption = data[4];
                byte keyVersion = data[5];
                DESFireEV3CFile.EV3CTransactionMacFileSettings eV3CTransactionMacFileSettings = new DESFireEV3CFile.EV3CTransactionMacFileSettings(commSettings, readAccessrights, writeAccessRights, readWriteAccessRights, changeAccessRights, keyOption, keyVersion);
                // The four-byte TMC limit at offsets 6..9 is read only when flagged; copyOfRange
                // pads any bytes past the end with zeros.
                if (tmcLimitEnabled) {
                    eV3CTransactionMacFileSettings.setTMCLimitEnabled(true);
                    eV3CTransactionMacFileSettings.setTmcLimit(Arrays.copyOfRange(data, 6, 10));
                }
                return eV3CTransactionMacFileSettings;
            }
        }
    }

    /**
     * Rebuilds one text from decodedChars: the char at offset+index is XORed with index*xorKey and
     * with key, and the cast to char keeps only the low 16 bits of the long result. The output
     * depends only on the three arguments and the table, not on the counter updates around the
     * loop, so equal arguments give equal text.
     */
    private static String decodeString(char key, int length, int offset) {
        char[] chars = new char[length];
        int state = buildState + 119;
        handlerState = state % 128;
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (decodedChars[offset + index] ^ index * xorKey ^ key);
        }
        String result = new String(chars);
        int nextState = handlerState + 125;
        buildState = nextState % 128;
        return result;
    }

    /**
     * Allocates the 948-char table, passes it with the charset name to d_2.g, then stores the
     * reference and sets xorKey. It is public, and calling it again replaces the table reference.
     */
    public static void initDecodeTable() {
        char[] table = new char[948];
        d_2.g("",
                "ISO-8859-1", table, 0, 948);
        decodedChars = table;
        xorKey = 6368978432785156992L;
    }

    /**
     * Generates File settings bitMap for using in changeFileSettings Command
     *
     * @param settingBitMap current settings bitmap of byte array format
     * @param fileSettings  new changes to be done
     * @return new settings bitmap of byte array format
     */
    public static byte[] generateFileSettingBitMapForDESFireEV3C(byte[] settingBitMap, DESFireEV3CFile.EV3CFileSettings fileSettings) {
        // The reported type decides the cast, so a settings object whose class does not match its
        // type throws ClassCastException.
        DESFireEV3File.EV3FileType type = fileSettings.getType();
        // Starts as 0x80, the UID mirroring bit as parse reads it, and is cleared to 0 only when
        // mirroring is off, so the other option bits are ORed onto either 0x80 or 0.
        byte sdmOptions = -128;
        if (type == DESFireEV3File.EV3FileType.DataStandard) {
            DESFireEV3CFile.EV3CDataFileSettings stdFS = (DESFireEV3CFile.StdEV3CDataFileSettings) fileSettings;
            // When additional access rights exist, bit 0x80 is written into the caller's array
            // before concat. Then the byte from getNumberOfAdditionalAccessConditions and the
            // rights bytes are appended, and settingBitMap refers to the result of concat from
            // then on.
            if (stdFS.getNumberOfAdditionalAccessRights() != null) {
                settingBitMap[0] |= -128;
                BlockOps provider = ReaderContext.getProvider();
                byte[][] parts = {settingBitMap, {stdFS.getNumberOfAdditionalAccessConditions()},
                        stdFS.getNumberOfAdditionalAccessRights()};
                settingBitMap = ((DataSerializer) provider).concat(parts);
                int state = buildState + 81;
                handlerState = state % 128;
            }
            if (stdFS.isMifareClassicFileLevelSupportEnabled()) {
                settingBitMap[0] |= 0x20;
            }
            // SDM is written only for standard files; the backup branch never adds an SDM section.
            if (stdFS.isSDMEnabled()) {
                settingBitMap[0] |= 0x40;
                if (!stdFS.isUIDMirroringEnabled()) {
                    sdmOptions = 0;
                }
                if (stdFS.isSDMReadCounterEnabled()) {
                    sdmOptions |= 0x40;
                }
                if (stdFS.isSDMReadCounterLimitEnabled()) {
                    int state = handlerState + 105;
                    buildState = state % 128;
                    sdmOptions |= 0x20;
                }
                // Bit 0x10 marks encrypted file data and bit 0 is always set. Example: mirroring
                // on, read counter on, no limit and no encryption give 0x80|0x40|0x01 = 0xC1;
                // mirroring off with only encryption gives 0x11.
                byte options = (byte) ((stdFS.isSDMEncryptFileDataEnabled() ? (byte) (sdmOptions | 0x10) : sdmOptions) | 1);
                BlockOps provider = ReaderContext.getProvider();
                // The options byte is appended first and the two SDM access-rights bytes after it,
                // the same order in which parse reads them.
                byte[][] parts = {settingBitMap, {options}};
                byte[] withOptions = ((DataSerializer) provider).concat(parts);
                BlockOps provider2 = ReaderContext.getProvider();
                byte[][] parts2 = {withOptions, stdFS.getSdmAccessRights()};
                settingBitMap = ((DataSerializer) provider2).concat(parts2);
                // The offsets below are appended in exactly the order, and under the same nibble
                // conditions, that parse uses to read them back, so the two methods have to change
                // together.
                byte sdmMetaReadAccess = (byte) ((stdFS.getSdmAccessRights()[1] >> 4) & 15);
                if (stdFS.isUIDMirroringEnabled()) {
                    int state = buildState + 115;
                    handlerState = state % 128;
                    if (sdmMetaReadAccess == 14) {
                        BlockOps provider3 = ReaderContext.getProvider();
                        byte[][] parts3 = {settingBitMap, stdFS.getUidOffset()};
                        settingBitMap = ((DataSerializer) provider3).concat(parts3);
                    }
                }
                if (stdFS.isSDMReadCounterEnabled() && sdmMetaReadAccess == 14) {
                    BlockOps provider3 = ReaderContext.getProvider();
                    byte[][] parts3 = {settingBitMap, stdFS.getSdmReadCounterOffset()};
                    settingBitMap = ((DataSerializer) provider3).concat(parts3);
                }
                // The masked nibble is never negative, so only the <=4 test decides whether the
                // PICC data offset is appended.
                if (sdmMetaReadAccess >= 0) {
                    int state = buildState + 27;
                    handlerState = state % 128;
                    if (sdmMetaReadAccess <= 4) {
                        BlockOps provider3 = ReaderContext.getProvider();
                        byte[][] parts3 = {settingBitMap, stdFS.getPiccDataOffset()};
                        settingBitMap = ((DataSerializer) provider3).concat(parts3);
                    }
                }
                byte sdmFileReadAccess = (byte) (stdFS.getSdmAccessRights()[1] & 15);
                // File-read access 15 suppresses the MAC input offset here, and the encryption
                // fields and MAC offset below as well.
                if (sdmFileReadAccess != 15) {
                    BlockOps provider3 = ReaderContext.getProvider();
                    byte[][] parts3 = {settingBitMap, stdFS.getSdmMacInputOffset()};
                    settingBitMap = ((DataSerializer) provider3).concat(parts3);
                }
                // Encryption offset and length go between the MAC input offset and the MAC offset,
                // mirroring parse.
                if (sdmFileReadAccess != 15 && stdFS.isSDMEncryptFileDataEnabled()) {
                    BlockOps provider3 = ReaderContext.getProvider();
                    byte[][] parts3 = {settingBitMap, stdFS.getSdmEncryptionOffset()};
                    byte[] withEncryptionOffset = ((DataSerializer) provider3).concat(parts3);
                    BlockOps provider4 = ReaderContext.getProvider();
                    byte[][] parts4 = {withEncryptionOffset, stdFS.getSdmEncryptionLength()};
                    settingBitMap = ((DataSerializer) provider4).concat(parts4);
                }
                if (sdmFileReadAccess != 15) {
                    int state = handlerState + 95;
                    buildState = state % 128;
                    BlockOps provider3 = ReaderContext.getProvider();
                    byte[][] parts3 = {settingBitMap, stdFS.getSdmMacOffset()};
                    settingBitMap = ((DataSerializer) provider3).concat(parts3);
                }
                // The read counter limit is appended last, regardless of the access nibbles.
                if (stdFS.isSDMReadCounterLimitEnabled()) {
                    BlockOps provider3 = ReaderContext.getProvider();
                    byte[][] parts3 = {settingBitMap, stdFS.getSdmReadCounterLimit()};
                    settingBitMap = ((DataSerializer) provider3).concat(parts3);
                }
            }
        } else {
            if (type == DESFireEV3File.EV3FileType.DataBackup) {
                int state = buildState + 79;
                handlerState = state % 128;
                int parity = state % 2;
                DESFireEV3CFile.EV3CDataFileSettings bkFs = (DESFireEV3CFile.BackupEV3CDataFileSettings) fileSettings;
                if (parity == 0) {
                    // Backup files get classic file-level support and additional access rights
                    // like standard files, but here bit 0x20 is set before the rights are
                    // appended.
                    if (bkFs.isMifareClassicFileLevelSupportEnabled()) {
                        settingBitMap[0] |= 0x20;
                    }
                    if (bkFs.getNumberOfAdditionalAccessRights() != null) {
                        int nextState = handlerState + 97;
                        buildState = nextState % 128;
                        settingBitMap[0] |= -128;
                        BlockOps provider = ReaderContext.getProvider();
                        byte[][] parts = {settingBitMap, {bkFs.getNumberOfAdditionalAccessConditions()},
                                bkFs.getNumberOfAdditionalAccessRights()};
                        settingBitMap = ((DataSerializer) provider).concat(parts);
                    }
                    return settingBitMap;
                }
                bkFs.isMifareClassicFileLevelSupportEnabled();
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Record files receive only the additional access rights; no classic-support bit is
            // set for them.
            if (type == DESFireEV3File.EV3FileType.RecordCyclic || type == DESFireEV3File.EV3FileType.RecordLinear) {
                DESFireEV3CFile.RecordFileSettings recordFS = (DESFireEV3CFile.RecordFileSettings) fileSettings;
                if (recordFS.getNumberOfAdditionalAccessRights() != null) {
                    settingBitMap[0] |= -128;
                    BlockOps provider = ReaderContext.getProvider();
                    byte[][] parts = {settingBitMap, {recordFS.getNumberOfAdditionalAccessConditions()},
                            recordFS.getNumberOfAdditionalAccessRights()};
                    settingBitMap = ((DataSerializer) provider).concat(parts);
                }
                return settingBitMap;
            }
            // Value files set 0x20 for classic support, may append additional access rights, and
            // then return.
            if (type == DESFireEV3File.EV3FileType.Value) {
                DESFireEV3CFile.ValueFileSettings valueFS = (DESFireEV3CFile.ValueFileSettings) fileSettings;
                if (valueFS.isMifareClassicFileLevelSupportEnabled()) {
                    settingBitMap[0] |= 0x20;
                }
                if (valueFS.getNumberOfAdditionalAccessRights() != null) {
                    settingBitMap[0] |= -128;
                    BlockOps provider = ReaderContext.getProvider();
                    byte[][] parts = {settingBitMap, {valueFS.getNumberOfAdditionalAccessConditions()},
                            valueFS.getNumberOfAdditionalAccessRights()};
                    settingBitMap = ((DataSerializer) provider).concat(parts);
                }
                return settingBitMap;
            }
            // Transaction MAC files receive no flag bit here; the TMC limit bytes from getTmcLimit
            // are appended through mUtility, and only when the limit is enabled.
            if (type == DESFireEV3File.EV3FileType.TransactionMac) {
                int state = buildState + 25;
                handlerState = state % 128;
                int parity = state % 2;
                DESFireEV3CFile.EV3CTransactionMacFileSettings tmcFS = (DESFireEV3CFile.EV3CTransactionMacFileSettings) fileSettings;
                if (parity != 0) {
                    boolean tmcLimitEnabled = tmcFS.isTMCLimitEnabled();
                    try {
                        int quotient = 34 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (!tmcLimitEnabled) {
                        return settingBitMap;
                    }
                } else if (!tmcFS.isTMCLimitEnabled()) {
                    return settingBitMap;
                }
                BlockOps utility = mUtility;
                byte[][] parts = {settingBitMap, tmcFS.getTmcLimit()};
                settingBitMap = ((DataSerializer) utility).concat(parts);
            }
        }
        // Standard files and any type matched by no branch end here; for an unmatched type the
        // input bitmap comes back unchanged.
        return settingBitMap;
    }

    /**
     * Return settings.data of a given EV3C FileSettings object
     *
     * @param fileSettings not NULL
     * @return byte array containing settings.data
     */
    public static byte[] toByteArray(DESFireEV3CFile.EV3CFileSettings fileSettings) {
        // Reads the type field directly instead of calling getType(); settingsData stays null, and
        // null is returned, for a type none of the branches handles.
        DESFireEV3File.EV3FileType type = fileSettings.type;
        byte[] settingsData = null;
        if (type == DESFireEV3File.EV3FileType.DataStandard) {
            DESFireEV3CFile.EV3CDataFileSettings stdFS = (DESFireEV3CFile.StdEV3CDataFileSettings) fileSettings;
            // The base encoding comes from the EV3 serializer, and only byte 0 flags are added
            // here: 0x40 for SDM, 0x20 for classic support and 0x80 for additional access rights.
            // Example: a base byte 0x03 with all three set becomes 0xE3.
            settingsData = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
            if (stdFS.isSDMEnabled()) {
                settingsData[0] = (byte) (settingsData[0] | 64);
            }
            if (stdFS.isMifareClassicFileLevelSupportEnabled()) {
                settingsData[0] = (byte) (settingsData[0] | 32);
            }
            if (stdFS.getNumberOfAdditionalAccessRights() != null) {
                settingsData[0] = (byte) (settingsData[0] | -128);
            }
        } else if (type == DESFireEV3File.EV3FileType.DataBackup) {
            // Backup files may receive 0x20 and 0x80 here but never the SDM bit.
            DESFireEV3CFile.EV3CDataFileSettings bkFs = (DESFireEV3CFile.BackupEV3CDataFileSettings) fileSettings;
            settingsData = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
            if (bkFs.isMifareClassicFileLevelSupportEnabled()) {
                int state = buildState + 87;
                handlerState = state % 128;
                if (state % 2 == 0) {
                    settingsData[0] = (byte) (settingsData[0] | 32);
                } else {
                    settingsData[1] = (byte) (settingsData[1] | 0x54);
                }
            }
            if (bkFs.getNumberOfAdditionalAccessRights() != null) {
                int state = buildState + 69;
                handlerState = state % 128;
                settingsData[0] = (byte) (settingsData[0] | -128);
            }
        } else if (type == DESFireEV3File.EV3FileType.RecordCyclic) {
            // Cyclic record files receive at most the additional-rights bit.
            DESFireEV3CFile.RecordFileSettings cyclicFS = (DESFireEV3CFile.CyclicRecordFileSettings) fileSettings;
            settingsData = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
            if (cyclicFS.getNumberOfAdditionalAccessRights() != null) {
                int state = handlerState + 59;
                buildState = state % 128;
                if (state % 2 == 0) {
                    settingsData[0] = (byte) (settingsData[0] | 0x12);
                } else {
                    settingsData[0] = (byte) (settingsData[0] | -128);
                }
            }
        } else if (type == DESFireEV3File.EV3FileType.RecordLinear) {
            int state = handlerState + 77;
            buildState = state % 128;
            if (state % 2 == 0) {
                DESFireEV3CFile.RecordFileSettings linearRecordFileSettings = (DESFireEV3CFile.LinearRecordFileSettings) fileSettings;
                DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
                linearRecordFileSettings.getNumberOfAdditionalAccessRights();
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Linear record files receive only 0x80, when additional access rights exist.
            DESFireEV3CFile.RecordFileSettings linearRecordFileSettings = (DESFireEV3CFile.LinearRecordFileSettings) fileSettings;
            settingsData = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
            if (linearRecordFileSettings.getNumberOfAdditionalAccessRights() != null) {
                int nextState = buildState + 9;
                handlerState = nextState % 128;
                settingsData[0] = (byte) (settingsData[0] | -128);
            }
        } else if (type == DESFireEV3File.EV3FileType.Value) {
            // Value files receive 0x20 and 0x80 under the same conditions as standard files.
            DESFireEV3CFile.ValueFileSettings valueFS = (DESFireEV3CFile.ValueFileSettings) fileSettings;
            settingsData = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
            if (valueFS.isMifareClassicFileLevelSupportEnabled()) {
                settingsData[0] = (byte) (settingsData[0] | 32);
            }
            if (valueFS.getNumberOfAdditionalAccessRights() != null) {
                settingsData[0] = (byte) (settingsData[0] | -128);
            }
        } else if (type == DESFireEV3File.EV3FileType.TransactionMac) {
            // Only flag bits change here; the TMC limit bytes themselves are appended by
            // generateFileSettingBitMapForDESFireEV3C, not by this method.
            DESFireEV3CFile.EV3CTransactionMacFileSettings tmcFS = (DESFireEV3CFile.EV3CTransactionMacFileSettings) fileSettings;
            settingsData = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
            if (tmcFS.isTMCLimitEnabled()) {
                int state = handlerState + 47;
                buildState = state % 128;
                if (state % 2 == 0) {
                    settingsData[1] = (byte) (settingsData[1] | 29);
                } else {
                    settingsData[0] = (byte) (settingsData[0] | 32);
                }
            }
        }
        return settingsData;
    }

}
