/*
 * Models file settings as common fields fixed in the abstract FileSettings, with one subclass per
 * file type that adds its own parameters, some of them settable after construction. FileType
 * converts between a type and the code the card uses for it. The static toByteArray encodes only
 * the common part, so a subclass's sizes, limits or transaction MAC values never reach those three
 * bytes and must travel separately.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The files of a MIFARE Prime card (DESFire Light, NTAG 424 DNA): their types and settings.
 * Access rights are key numbers 0x0 to 0x4, 0xE for free access and 0xF for no access.
 */
public class MFPDESFireFile {

    public enum FileType {
        /**
         * The constants carry the card's file-type codes; 0x01 and 0x03 belong to no constant, so
         * get returns null for them.
         */
        DATA_FILE(0x00), VALUE_FILE(0x02), RECORD_FILE(0x04), TRANSACTION_MAC_FILE(0x05);

        private final byte code;

        FileType(int code) {
            // Stored as a byte so that get can compare it directly with a byte read from the card.
            this.code = (byte) code;
        }

        public byte getFileType() {
            return code;
        }

        /** The file type of a file-settings answer's first byte, or null if no type has it. */
        public static FileType get(byte code) {
            // A linear search over four constants with distinct codes, so the first match is the
            // only match.
            for (FileType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Base of all file settings: the type, the mode and the four access rights are fixed at
     * construction, each right a key-number nibble.
     */
    public abstract static class FileSettings {
        public final FileType fileType;
        /**
         * Protected and reached through its getter, unlike the public final access fields.
         */
        protected final MFPCard.CommunicationMode communicationMode;
        public final byte readAccess;
        public final byte writeAccess;
        public final byte readWriteAccess;
        public final byte changeAccess;

        protected FileSettings(FileType fileType, MFPCard.CommunicationMode communicationMode, byte readAccess,
                byte writeAccess, byte readWriteAccess, byte changeAccess) {
            this.fileType = fileType;
            this.communicationMode = communicationMode;
            this.readAccess = readAccess;
            this.writeAccess = writeAccess;
            this.readWriteAccess = readWriteAccess;
            this.changeAccess = changeAccess;
        }

        public FileType getFileType() {
            return fileType;
        }

        public MFPCard.CommunicationMode getCommunicationMode() {
            return communicationMode;
        }

        public byte getReadAccess() {
            return readAccess;
        }

        public byte getWriteAccess() {
            return writeAccess;
        }

        public byte getReadWriteAccess() {
            return readWriteAccess;
        }

        public byte getChangeAccess() {
            return changeAccess;
        }

        /**
         * The file option byte (communication mode) and the two access-rights bytes, least significant first:
         * read-write and change, then read and write.
         */
        public static byte[] toByteArray(FileSettings settings) {
            // Each access right fills one nibble: read 0xE, write 0x0, read-write 0x1 and change
            // 0x0 give {mode code, 0x10, 0xE0}, with the mode code from MFPCardHelper.
            return new byte[]{MFPCardHelper.getCommunicationCodeValue(settings.communicationMode),
                    (byte) ((settings.readWriteAccess << 4) | (settings.changeAccess & 0x0F)),
                    (byte) ((settings.readAccess << 4) | (settings.writeAccess & 0x0F))};
        }
    }

    public static class DataFileSettings extends FileSettings {
        /**
         * Mutable and left out of toByteArray, so it must be set separately; it starts at 0.
         */
        public int fileSize;

        public DataFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess) {
            super(FileType.DATA_FILE, communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }
    }

    /**
     * All limits and both flags are fixed at construction, unlike the settable sizes of the data
     * and record settings.
     */
    public static class ValueFileSettings extends FileSettings {
        public final int lowerLimit;
        public final int upperLimit;
        /**
         * Used together with limitedCreditValueEnabled, which says whether the card honours it.
         */
        public final int limitedCreditValue;
        public final boolean limitedCreditValueEnabled;
        public final boolean getValueEnabled;

        public ValueFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess, int lowerLimit, int upperLimit, int limitedCreditValue,
                boolean limitedCreditValueEnabled, boolean getValueEnabled) {
            super(FileType.VALUE_FILE, communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.limitedCreditValue = limitedCreditValue;
            this.limitedCreditValueEnabled = limitedCreditValueEnabled;
            this.getValueEnabled = getValueEnabled;
        }

        public boolean isLimitedCreditValueEnabled() {
            return limitedCreditValueEnabled;
        }

        public boolean isGetValueEnabled() {
            return getValueEnabled;
        }
    }

    /**
     * The three counts start at 0 and are filled only through their setters.
     */
    public static class RecordFileSettings extends FileSettings {
        public int recordSize;
        public int maxNumberOfRecords;
        public int currentNumberOfRecords;

        public RecordFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess,
                byte readWriteAccess, byte changeAccess) {
            super(FileType.RECORD_FILE, communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
        }

        public void setRecordSize(int recordSize) {
            this.recordSize = recordSize;
        }

        public void setMaxNumberOfRecords(int maxNumberOfRecords) {
            this.maxNumberOfRecords = maxNumberOfRecords;
        }

        public void setCurrentNumberOfRecords(int currentNumberOfRecords) {
            this.currentNumberOfRecords = currentNumberOfRecords;
        }
    }

    public static class TransactionMACFileSettings extends FileSettings {
        public final boolean isTMCLimitConfigEnabled;
        public final boolean isExcludeUnAuthenticatedOpEnabled;
        /**
         * Stored and returned as the same array, so changes made through getTMCLimit show in these
         * settings.
         */
        private final byte[] tmcLimit;
        /**
         * keyType and mTmKeyVersion are public and settable, outside the final fields fixed at
         * construction; keyType starts null and the version 0.
         */
        public MFPCard.KeyType keyType;
        public byte mTmKeyVersion;

        public TransactionMACFileSettings(MFPCard.CommunicationMode communicationMode, boolean isTMCLimitConfigEnabled,
                boolean isExcludeUnAuthenticatedOpEnabled, byte readAccess, byte writeAccess, byte readWriteAccess,
                byte changeAccess, byte[] tmcLimit) {
            super(FileType.TRANSACTION_MAC_FILE, communicationMode, readAccess, writeAccess, readWriteAccess,
                    changeAccess);
            this.isTMCLimitConfigEnabled = isTMCLimitConfigEnabled;
            this.isExcludeUnAuthenticatedOpEnabled = isExcludeUnAuthenticatedOpEnabled;
            this.tmcLimit = tmcLimit;
        }

        public boolean isTMCLimitConfigEnabled() {
            return isTMCLimitConfigEnabled;
        }

        public boolean isExcludeUnAuthenticatedOpEnabled() {
            return isExcludeUnAuthenticatedOpEnabled;
        }

        public byte[] getTMCLimit() {
            return tmcLimit;
        }

        public MFPCard.KeyType getKeyType() {
            return keyType;
        }

        public void setKeyType(MFPCard.KeyType keyType) {
            this.keyType = keyType;
        }

        public byte getTmKeyVersion() {
            return mTmKeyVersion;
        }

        public void setTmKeyVersion(byte tmKeyVersion) {
            this.mTmKeyVersion = tmKeyVersion;
        }
    }
}
