/*
 * Holds settings objects for DESFire EV3 data, value, record and transaction-MAC files. Each type
 * has a static toByteArray that turns it into bytes. That method first calls
 * DESFireEV3File.EV3FileSettings.toByteArray for the common prefix, then appends fields for its
 * file type and ORs option bits into the first byte. The only shared state is the static mUtility
 * field. Every EV3CFileSettings constructor sets it from ReaderContext.getProvider(), and the
 * data, value and record serializers cast it to DataSerializer to join arrays and encode integers.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.io.UnsupportedEncodingException;

import app.desfire.ReaderContext;

import exceptions.ParameterException;

import util.BlockOps;

/**
 * The outer class holds no instance state. Its only field is static; everything else lives in the
 * nested settings types.
 */
public class DESFireEV3CFile extends DESFireEV3File {
    /**
     * Shared by every settings instance and reassigned in each EV3CFileSettings constructor, so it
     * holds whichever provider was current at the latest construction. Any serializer takes a
     * constructed instance, so the field has been set by the time a serializer reads it.
     */
    private static BlockOps mUtility;

    public DESFireEV3CFile() {
    }

    /**
     * Data-file settings fixed to the DataBackup file type. Serialization adds only the
     * classic-support bit on top of the common data layout.
     */
    public static class BackupEV3CDataFileSettings extends EV3CDataFileSettings {
        /**
         * The short form passes zero additional conditions and null rights, so the 128 bit of the
         * first serialized byte stays clear.
         */
        public BackupEV3CDataFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int size) {
            super(DESFireEV3File.EV3FileType.DataBackup, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights, size, (byte)0, (byte[])null);
        }

        public BackupEV3CDataFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int size, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(DESFireEV3File.EV3FileType.DataBackup, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights, size, numberOfAdditionalAccessConditions, numberOfAdditionalAccessRights);
        }

        /**
         * A static method hides the parent one rather than overriding it, so the caller's static
         * type decides which runs. Calling EV3CDataFileSettings.toByteArray on a backup instance
         * skips the 32 bit. Unlike the standard variant, this one never sets the 64 bit, even when
         * isSDMEnabled is true.
         */
        public static byte[] toByteArray(BackupEV3CDataFileSettings settings) {
            byte[] b = DESFireEV3CFile.EV3CDataFileSettings.toByteArray(settings);
            if (settings.mifareClassicFileLevelSupport) {
                // Runs after the parent has applied the 128 bit, so both survive: a first byte of
                // 0x80 becomes 0xA0.
                b[0] = (byte)(b[0] | 32);
            }

            return b;
        }
    }

    /**
     * Data-file settings fixed to the DataStandard file type. This is the only serializer here
     * that turns isSDMEnabled into an output bit.
     */
    public static class StdEV3CDataFileSettings extends EV3CDataFileSettings {
        public StdEV3CDataFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int size) {
            super(DESFireEV3File.EV3FileType.DataStandard, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights, size, (byte)0, (byte[])null);
        }

        /**
         * The full form passes the additional-access values through. A non-null rights array, even
         * an empty one, causes the 128 bit to be set on serialization.
         */
        public StdEV3CDataFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int size, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(DESFireEV3File.EV3FileType.DataStandard, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights, size, numberOfAdditionalAccessConditions, numberOfAdditionalAccessRights);
        }

        /**
         * The parent's output comes first with its 128 bit already applied, then 32 and 64 are
         * ORed in. With classic support and SDM both on and a base first byte of 0x00, b[0] ends
         * as 0x60; with additional rights also present it ends as 0xE0.
         */
        public static byte[] toByteArray(StdEV3CDataFileSettings settings) {
            byte[] b = DESFireEV3CFile.EV3CDataFileSettings.toByteArray(settings);
            if (settings.mifareClassicFileLevelSupport) {
                b[0] = (byte)(b[0] | 32);
            }

            if (settings.isSDMEnabled) {
                b[0] = (byte)(b[0] | 64);
            }

            return b;
        }
    }

    /**
     * Common state for standard and backup data files. Size and the additional-access values are
     * final; the flags and SDM byte arrays are filled later through setters. Of the mutable
     * members, only mifareClassicFileLevelSupport and isSDMEnabled reach serialized output, and
     * only through the subclass serializers. The offset, length and limit arrays are held for
     * callers but never written.
     */
    public static class EV3CDataFileSettings extends EV3CFileSettings {
        /**
         * Written as a 3-byte field by toByteArray.
         */
        public final int fileSize;
        public final byte numberOfAdditionalAccessConditions;
        /**
         * Only whether this is null affects the bytes (the 128 bit). Neither the array's contents
         * nor numberOfAdditionalAccessConditions is appended.
         */
        public final byte[] numberOfAdditionalAccessRights;
        public boolean mifareClassicFileLevelSupport;
        public boolean isSDMEnabled;
        public boolean isUIDMirroringEnabled;
        public boolean isSDMReadCounterEnabled;
        public boolean isSDMReadCounterLimitEnabled;
        public boolean isSDMEncryptFileDataEnabled;
        /**
         * The SDM arrays start as null, and setters keep the reference they are given, so later
         * changes to the caller's array show through the getters.
         */
        public byte[] sdmAccessRights;
        public byte[] uidOffset;
        public byte[] sdmReadCounterOffset;
        public byte[] piccDataOffset;
        public byte[] sdmMacInputOffset;
        public byte[] sdmEncryptionOffset;
        public byte[] sdmEncryptionLength;
        public byte[] sdmReadCounterLimit;
        public byte[] sdmMacOffset;

        public EV3CDataFileSettings(DESFireEV3File.EV3FileType fileType, IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int size, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(fileType, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights);
            this.fileSize = size;
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.numberOfAdditionalAccessRights = numberOfAdditionalAccessRights;
        }

        public int getFileSize() {
            return this.fileSize;
        }

        public byte[] getNumberOfAdditionalAccessRights() {
            return this.numberOfAdditionalAccessRights;
        }

        public byte getNumberOfAdditionalAccessConditions() {
            return this.numberOfAdditionalAccessConditions;
        }

        public boolean isUIDMirroringEnabled() {
            return this.isUIDMirroringEnabled;
        }

        public void setUIDMirroringEnabled(boolean UIDMirroringEnabled) {
            this.isUIDMirroringEnabled = UIDMirroringEnabled;
        }

        public boolean isSDMEnabled() {
            return this.isSDMEnabled;
        }

        public void setSDMEnabled(boolean SDMEnabled) {
            this.isSDMEnabled = SDMEnabled;
        }

        public boolean isSDMReadCounterEnabled() {
            return this.isSDMReadCounterEnabled;
        }

        public void setSDMReadCounterEnabled(boolean SDMReadCounterEnabled) {
            this.isSDMReadCounterEnabled = SDMReadCounterEnabled;
        }

        public boolean isSDMReadCounterLimitEnabled() {
            return this.isSDMReadCounterLimitEnabled;
        }

        public void setSDMReadCounterLimitEnabled(boolean SDMReadCounterLimitEnabled) {
            this.isSDMReadCounterLimitEnabled = SDMReadCounterLimitEnabled;
        }

        public boolean isSDMEncryptFileDataEnabled() {
            return this.isSDMEncryptFileDataEnabled;
        }

        public void setSDMEncryptFileDataEnabled(boolean SDMEncryptFileDataEnabled) {
            this.isSDMEncryptFileDataEnabled = SDMEncryptFileDataEnabled;
        }

        public byte[] getSdmAccessRights() {
            return this.sdmAccessRights;
        }

        public void setSdmAccessRights(byte[] sdmAccessRights) {
            this.sdmAccessRights = sdmAccessRights;
        }

        public byte[] getUidOffset() {
            return this.uidOffset;
        }

        public void setUidOffset(byte[] uidOffset) {
            this.uidOffset = uidOffset;
        }

        public byte[] getSdmReadCounterOffset() {
            return this.sdmReadCounterOffset;
        }

        public void setSdmReadCounterOffset(byte[] sdmReadCounterOffset) {
            this.sdmReadCounterOffset = sdmReadCounterOffset;
        }

        public byte[] getSdmMacInputOffset() {
            return this.sdmMacInputOffset;
        }

        public void setSdmMacInputOffset(byte[] sdmMacInputOffset) {
            this.sdmMacInputOffset = sdmMacInputOffset;
        }

        public byte[] getSdmEncryptionOffset() {
            return this.sdmEncryptionOffset;
        }

        public void setSdmEncryptionOffset(byte[] sdmEncryptionOffset) {
            this.sdmEncryptionOffset = sdmEncryptionOffset;
        }

        public byte[] getSdmEncryptionLength() {
            return this.sdmEncryptionLength;
        }

        public void setSdmEncryptionLength(byte[] sdmEncryptionLength) {
            this.sdmEncryptionLength = sdmEncryptionLength;
        }

        public byte[] getSdmReadCounterLimit() {
            return this.sdmReadCounterLimit;
        }

        public void setSdmReadCounterLimit(byte[] sdmReadCounterLimit) {
            this.sdmReadCounterLimit = sdmReadCounterLimit;
        }

        public byte[] getSdmMacOffset() {
            return this.sdmMacOffset;
        }

        public void setSdmMacOffset(byte[] sdmMacOffset) {
            this.sdmMacOffset = sdmMacOffset;
        }

        public void setPiccDataOffset(byte[] piccDataOffset) {
            this.piccDataOffset = piccDataOffset;
        }

        public byte[] getPiccDataOffset() {
            return this.piccDataOffset;
        }

        /**
         * The setter only stores the flag. The 32 bit appears only when a subclass serializer
         * reads it.
         */
        public void setMifareClassicFileLevelSupport(boolean mifareClassicFileLevelSupport) {
            this.mifareClassicFileLevelSupport = mifareClassicFileLevelSupport;
        }

        public boolean isMifareClassicFileLevelSupportEnabled() {
            return this.mifareClassicFileLevelSupport;
        }

        /**
         * Produces the base bytes followed by fileSize as 3 bytes, so a base of n bytes gives n +
         * 3. The 128 bit marks non-null additional rights. The 32 and 64 bits are left to the
         * subclass serializers that call this first.
         */
        public static byte[] toByteArray(EV3CDataFileSettings settings) {
            byte[] b = ((DataSerializer) mUtility).concat(new byte[][]{DESFireEV3File.EV3FileSettings.toByteArray(settings), ((DataSerializer) mUtility).intToBytes(settings.fileSize, 3)});
            if (settings.numberOfAdditionalAccessRights != null) {
                b[0] = (byte)(b[0] | 128);
            }

            return b;
        }
    }

    /**
     * Settings fixed to the TransactionMac file type. Key option, key bytes and key version are
     * serialized; the TMC limit fields are only stored for callers.
     */
    public static class EV3CTransactionMacFileSettings extends EV3CFileSettings {
        /**
         * Not null after construction: the full constructor throws on null and the short one uses
         * an empty array.
         */
        public byte[] mKey;
        public byte mTmKeyOption;
        public byte mTmKeyVersion;
        /**
         * Inputs to decodeString. With decodeFromBytes true, the byte path runs whatever
         * decodeFromChars holds.
         */
        private static char[] decodeTable = {};
        private static boolean decodeFromChars = true;
        private static int decodeOffset = 216;
        private static boolean decodeFromBytes = true;
        private byte[] tmcLimit;
        private boolean isTMCLimitEnabled;

        // Decodes an obfuscated string constant by reverse table lookup.
        private static String decodeString(int shift, String chars, int[] codes, String bytes) throws UnsupportedEncodingException {
            // Both input forms are converted before the flags are checked. The bytes come through
            // ISO-8859-1, one byte per char, and a null input gives a null array.
            byte[] byteData = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charData = chars != null ? chars.toCharArray() : null;
            // When bytes are not selected, decodeFromChars picks between the char input and the
            // int codes.
            if (!decodeFromBytes) {
                if (decodeFromChars) {
                    int length = charData.length;
                    char[] out = new char[length];
                    for (int i = 0; i < length; i++) {
                        // Each path reads its source backwards: out[i] comes from element
                        // length-1-i. The unit, offset by shift, indexes decodeTable, and the
                        // entry minus decodeOffset becomes the char.
                        out[i] = (char)(decodeTable[charData[length - 1 - i] - shift] - decodeOffset);
                    }
                    return new String(out);
                }
                int length = codes.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char)(decodeTable[codes[length - 1 - i] - shift] - decodeOffset);
                }
                return new String(out);
            }
            int length = byteData.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                // Here shift is added rather than subtracted. Java bytes are signed, so input
                // chars above 0x7F arrive as negative values before the shift is applied.
                out[i] = (char)(decodeTable[byteData[length - 1 - i] + shift] - decodeOffset);
            }
            return new String(out);
        }

        /**
         * Because the super call comes first, the shared serializer reference is set even when
         * this throws. UnsupportedEncodingException is declared because the message goes through
         * decodeString, which uses the checked getBytes(String) call.
         */
        public EV3CTransactionMacFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, byte tmkeyOption, byte[] mKey, byte tmKeyVersion) throws UnsupportedEncodingException {
            super(DESFireEV3File.EV3FileType.TransactionMac, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights);
            mTmKeyOption = tmkeyOption;
            mTmKeyVersion = tmKeyVersion;
            this.mKey = mKey;
            if (mKey == null) {
                // A null key ends construction with ParameterException after the fields are
                // assigned, so no instance reaches the caller.
                throw new ParameterException(decodeString(127, null, null, "").intern());
            }
        }

        /**
         * Keyless form. The empty key array makes the serialized key option sit directly before
         * the key version.
         */
        public EV3CTransactionMacFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, byte tmkeyOption, byte tmKeyVersion) {
            super(DESFireEV3File.EV3FileType.TransactionMac, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights);
            mTmKeyOption = tmkeyOption;
            mTmKeyVersion = tmKeyVersion;
            mKey = new byte[0];
        }

        /**
         * Accepts the general settings type and casts it, so passing any other settings type
         * raises ClassCastException. It gets the provider straight from ReaderContext instead of
         * the shared field. The layout is base bytes, key option, key bytes, key version, and no
         * flag bits are touched. A base of n bytes with a 16-byte key gives n + 18; the keyless
         * constructor gives n + 2.
         */
        public static byte[] toByteArray(EV3CFileSettings settings) {
            EV3CTransactionMacFileSettings tmac = (EV3CTransactionMacFileSettings) settings;
            byte[] b = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{DESFireEV3File.EV3FileSettings.toByteArray(settings), {tmac.mTmKeyOption}});
            b = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{b, tmac.mKey, {tmac.mTmKeyVersion}});
            return b;
        }

        public boolean isTMCLimitEnabled() {
            return this.isTMCLimitEnabled;
        }

        /**
         * Stores the flag only; it is not serialized here.
         */
        public void setTMCLimitEnabled(boolean tmcLimit) {
            this.isTMCLimitEnabled = tmcLimit;
        }

        public byte[] getTmcLimit() {
            return this.tmcLimit;
        }

        public void setTmcLimit(byte[] tmcLimit) {
            this.tmcLimit = tmcLimit;
        }
    }

    /**
     * Settings for the Value file type. The limits, initial value and the two option flags are
     * final; classic support can still be toggled afterwards.
     */
    public static class ValueFileSettings extends EV3CFileSettings {
        public final int lowerLimit;
        public final int upperLimit;
        public final boolean limitedCreditValueEnabled;
        public final int initialValue;
        public final boolean getFreeValueEnabled;
        public final byte numberOfAdditionalAccessConditions;
        public final byte[] numberOfAdditionalAccessRights;
        public boolean mifareClassicFileLevelSupport;

        /**
         * The short form fixes zero additional conditions and null rights, so serialization leaves
         * the 128 bit clear.
         */
        public ValueFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int lowerLimit, int upperLimit, int initialValue, boolean limitedCreditValueEnabled, boolean getFreeValueEnabled) {
            super(DESFireEV3File.EV3FileType.Value, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights);
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.limitedCreditValueEnabled = limitedCreditValueEnabled;
            this.initialValue = initialValue;
            this.getFreeValueEnabled = getFreeValueEnabled;
            this.numberOfAdditionalAccessConditions = 0;
            this.numberOfAdditionalAccessRights = null;
        }

        public ValueFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int lowerLimit, int upperLimit, int initialValue, boolean limitedCreditValueEnabled, boolean getFreeValueEnabled, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(DESFireEV3File.EV3FileType.Value, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights);
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.limitedCreditValueEnabled = limitedCreditValueEnabled;
            this.initialValue = initialValue;
            this.getFreeValueEnabled = getFreeValueEnabled;
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.numberOfAdditionalAccessRights = numberOfAdditionalAccessRights;
        }

        public int getUpperLimit() {
            return this.upperLimit;
        }

        public int getLowerLimit() {
            return this.lowerLimit;
        }

        public boolean isLimitedCreditValueEnabled() {
            return this.limitedCreditValueEnabled;
        }

        public int getInitialValue() {
            return this.initialValue;
        }

        public boolean isGetFreeValueEnabled() {
            return this.getFreeValueEnabled;
        }

        public byte[] getNumberOfAdditionalAccessRights() {
            return this.numberOfAdditionalAccessRights;
        }

        public byte getNumberOfAdditionalAccessConditions() {
            return this.numberOfAdditionalAccessConditions;
        }

        public void setMifareClassicFileLevelSupport(boolean mifareClassicFileLevelSupport) {
            this.mifareClassicFileLevelSupport = mifareClassicFileLevelSupport;
        }

        public boolean isMifareClassicFileLevelSupportEnabled() {
            return this.mifareClassicFileLevelSupport;
        }

        /**
         * Packs limitedCreditValueEnabled as bit 1 and getFreeValueEnabled as bit 2: both on gives
         * 3, free value alone gives 2, neither gives 0. The layout is base bytes, then lowerLimit,
         * upperLimit and initialValue as 4 bytes each, then the flag byte, so n + 13 in total.
         */
        public static byte[] toByteArray(ValueFileSettings settings) {
            int flag = settings.limitedCreditValueEnabled ? 1 : 0;
            flag = settings.getFreeValueEnabled ? flag | 2 : flag;
            byte[] b = ((DataSerializer) mUtility).concat(new byte[][]{DESFireEV3File.EV3FileSettings.toByteArray(settings), ((DataSerializer) mUtility).intToBytes(settings.lowerLimit, 4), ((DataSerializer) mUtility).intToBytes(settings.upperLimit, 4), ((DataSerializer) mUtility).intToBytes(settings.initialValue, 4), {(byte)flag}});
            // Applied after concat so the bits land on the base's first byte. With additional
            // rights and classic support both set over a base byte of 0x00, it becomes 0xA0.
            if (settings.numberOfAdditionalAccessRights != null) {
                b[0] = (byte)(b[0] | 128);
            }

            if (settings.mifareClassicFileLevelSupport) {
                b[0] = (byte)(b[0] | 32);
            }

            return b;
        }
    }

    /**
     * Record settings fixed to the RecordCyclic file type, using the shared record layout with no
     * extra bits.
     */
    public static class CyclicRecordFileSettings extends RecordFileSettings {
        public CyclicRecordFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords) {
            super(DESFireEV3File.EV3FileType.RecordCyclic, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, (byte)0, (byte[])null);
        }

        public CyclicRecordFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(DESFireEV3File.EV3FileType.RecordCyclic, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, numberOfAdditionalAccessConditions, numberOfAdditionalAccessRights);
        }

        /**
         * Delegates to this file's RecordFileSettings serializer. Being static, it runs only when
         * the caller's static type is CyclicRecordFileSettings.
         */
        public static byte[] toByteArray(RecordFileSettings settings) {
            return DESFireEV3CFile.RecordFileSettings.toByteArray(settings);
        }
    }

    /**
     * Record settings fixed to the RecordLinear file type.
     */
    public static class LinearRecordFileSettings extends RecordFileSettings {
        public LinearRecordFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords) {
            super(DESFireEV3File.EV3FileType.RecordLinear, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, (byte)0, (byte[])null);
        }

        public LinearRecordFileSettings(IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(DESFireEV3File.EV3FileType.RecordLinear, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, numberOfAdditionalAccessConditions, numberOfAdditionalAccessRights);
        }

        /**
         * Its parameter type is DESFireFile.RecordFileSettings, and it delegates to that class's
         * serializer, not to the record serializer in this file that the cyclic variant uses.
         */
        public static byte[] toByteArray(DESFireFile.RecordFileSettings settings) {
            return DESFireFile.RecordFileSettings.toByteArray(settings);
        }
    }

    /**
     * Common state for cyclic and linear record files: record size, capacity, current count and
     * the additional-access values, all fixed at construction.
     */
    public static class RecordFileSettings extends EV3CFileSettings {
        public final int recordSize;
        public final int maxNumberOfRecords;
        /**
         * Stored for callers; toByteArray does not write it.
         */
        public final int currentNumberOfRecords;
        public final byte numberOfAdditionalAccessConditions;
        public final byte[] numberOfAdditionalAccessRights;

        public RecordFileSettings(EV3FileType fileType, IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights, int recordSize, int maxNumberOfRecords, int currentNumberOfRecords, byte numberOfAdditionalAccessConditions, byte[] numberOfAdditionalAccessRights) {
            super(fileType, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights);
            this.recordSize = recordSize;
            this.maxNumberOfRecords = maxNumberOfRecords;
            this.currentNumberOfRecords = currentNumberOfRecords;
            this.numberOfAdditionalAccessConditions = (byte) numberOfAdditionalAccessConditions;
            this.numberOfAdditionalAccessRights = numberOfAdditionalAccessRights;
        }

        public int getRecordSize() {
            return this.recordSize;
        }

        public int getMaxNumberOfRecords() {
            return this.maxNumberOfRecords;
        }

        public int getCurrentNumberOfRecords() {
            return this.currentNumberOfRecords;
        }

        public byte getNumberOfAdditionalAccessConditions() {
            return this.numberOfAdditionalAccessConditions;
        }

        public byte[] getNumberOfAdditionalAccessRights() {
            return this.numberOfAdditionalAccessRights;
        }

        /**
         * Produces the base bytes, recordSize as 3 bytes and maxNumberOfRecords as 3 bytes, so n +
         * 6 in total. The 128 bit marks non-null additional rights, including an empty array.
         */
        public static byte[] toByteArray(RecordFileSettings settings) {
            byte[] b = ((DataSerializer) mUtility).concat(new byte[][]{DESFireEV3File.EV3FileSettings.toByteArray(settings), ((DataSerializer) mUtility).intToBytes(settings.recordSize, 3), ((DataSerializer) mUtility).intToBytes(settings.maxNumberOfRecords, 3)});
            if (settings.numberOfAdditionalAccessRights != null) {
                b[0] = (byte)(b[0] | 128);
            }

            return b;
        }
    }

    /**
     * Base for every settings type here. Its constructor is where the shared serializer reference
     * is refreshed.
     */
    public abstract static class EV3CFileSettings extends DESFireEV3File.EV3FileSettings {
        public EV3CFileSettings(EV3FileType fileType, IDESFireEV1.CommunicationType commSettings, byte readAccessRights, byte writeAccessRights, byte readWriteAccessRights, byte changeAccessRights) {
            super(fileType, commSettings, readAccessRights, writeAccessRights, readWriteAccessRights, changeAccessRights);
            // Runs after the superclass constructor on every construction of any subclass,
            // overwriting the static field each time. The data, value and record serializers read
            // this field rather than calling ReaderContext themselves.
            mUtility = ReaderContext.getProvider();
        }
    }
}
