/*
 * Models DESFire EV1 file settings and serialises them for file commands. FileSettings holds the
 * type, communication mode and access rights and builds the shared three-byte prefix. Each
 * subclass family has its own static toByteArray that appends its sizes or limits after that
 * prefix. These static methods are overloads, not overrides, so the serialiser is chosen by the
 * class named in the call: FileSettings.toByteArray on a value file yields only three bytes.
 * Numbers are encoded through the DataSerializer got from ReaderContext's provider.
 */
package com.ralvelor.nfclib.desfire;

import app.desfire.ReaderContext;
import codec.DataSerializer;

/**
 * DESFire EV1 file types and the settings of each, as CreateFile, GetFileSettings and ChangeFileSettings carry them:
 * communication byte, access rights ({@code RW<<4 | Change}, {@code R<<4 | W}), then the type's sizes and limits,
 * numbers least significant byte first.
 */
public class DESFireFile {

    /** File types by their DESFire code (0 to 5). */
    public enum FileType {
        DataStandard, DataBackup, Value, RecordLinear, RecordCyclic, TransactionMac;

        public static FileType get(byte code) {
            // Declaration order is the wire code; a code outside 0 to 5, or a negative byte,
            // throws ArrayIndexOutOfBoundsException.
            return values()[code];
        }
    }

    private static DataSerializer utility() {
        // Looked up on every call; ClassCastException if the provider is not a DataSerializer.
        return (DataSerializer) ReaderContext.getProvider();
    }

    public static class FileSettings {
        public final FileType type;
        public final IDESFireEV1.CommunicationType comSettings;
        public final byte readAccess;
        public final byte writeAccess;
        public final byte readWriteAccess;
        public final byte changeAccess;

        public FileSettings(FileType type, IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                            byte readWriteAccess, byte changeAccess) {
            this.type = type;
            this.comSettings = comSettings;
            this.readAccess = readAccess;
            this.writeAccess = writeAccess;
            this.readWriteAccess = readWriteAccess;
            this.changeAccess = changeAccess;
        }

        public IDESFireEV1.CommunicationType getComSettings() {
            return comSettings;
        }

        /** The communication byte (Plain 0, MACed 1, Enciphered 3) and the two access-rights bytes. */
        public static byte[] toByteArray(FileSettings settings) {
            // Plain, and any type other than Enciphered or MACed, maps to 0.
            byte comm = (byte) (settings.comSettings == IDESFireEV1.CommunicationType.Enciphered ? 3
                    : settings.comSettings == IDESFireEV1.CommunicationType.MACed ? 1 : 0);
            // & binds before |: RW 0x03 with Change 0x00 gives 0x30, and R 0x0E with W 0x0F gives
            // 0xEF. Bits of RW or R above the low nibble are shifted out by the cast.
            return new byte[]{comm, (byte) (settings.readWriteAccess << 4 | settings.changeAccess & 0x0F),
                    (byte) (settings.readAccess << 4 | settings.writeAccess & 0x0F)};
        }
    }

    public static class DataFileSettings extends FileSettings {
        public final int fileSize;

        public DataFileSettings(FileType type, IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                                byte readWriteAccess, byte changeAccess, int fileSize) {
            super(type, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess);
            this.fileSize = fileSize;
        }

        public static byte[] toByteArray(DataFileSettings settings) {
            // Six bytes: the prefix, then the size in three bytes; a size of 2^24 or more cannot
            // be held by those three bytes.
            return utility().concat(FileSettings.toByteArray(settings), utility().intToBytes(settings.fileSize, 3));
        }
    }

    /**
     * Differs from BackupDataFileSettings only in its type code; both serialise through
     * DataFileSettings.toByteArray.
     */
    public static class StdDataFileSettings extends DataFileSettings {
        public StdDataFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                                   byte readWriteAccess, byte changeAccess, int fileSize) {
            super(FileType.DataStandard, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
        }
    }

    public static class BackupDataFileSettings extends DataFileSettings {
        public BackupDataFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                                      byte readWriteAccess, byte changeAccess, int fileSize) {
            super(FileType.DataBackup, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
        }
    }

    public static class ValueFileSettings extends FileSettings {
        public final int lowerLimit;
        public final int upperLimit;
        /** The initial value at CreateFile; the limited credit value in GetFileSettings. */
        public final int value;
        public final boolean limitedCreditValueEnabled;
        public final boolean getFreeValueEnabled;

        public ValueFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                                 byte readWriteAccess, byte changeAccess, int lowerLimit, int upperLimit, int value,
                                 boolean limitedCreditValueEnabled, boolean getFreeValueEnabled) {
            super(FileType.Value, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess);
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.value = value;
            this.limitedCreditValueEnabled = limitedCreditValueEnabled;
            this.getFreeValueEnabled = getFreeValueEnabled;
        }

        public static byte[] toByteArray(ValueFileSettings settings) {
            // Bit 0 is limited credit and bit 1 is free get value: both give 0x03, free get value
            // alone gives 0x02.
            int flags = (settings.limitedCreditValueEnabled ? 1 : 0) | (settings.getFreeValueEnabled ? 2 : 0);
            // Sixteen bytes in all: the three-byte prefix, the lower limit, upper limit and value
            // at four bytes each, then the flag byte.
            return utility().concat(FileSettings.toByteArray(settings), utility().intToBytes(settings.lowerLimit, 4),
                    utility().intToBytes(settings.upperLimit, 4), utility().intToBytes(settings.value, 4),
                    new byte[]{(byte) flags});
        }
    }

    public static class RecordFileSettings extends FileSettings {
        public final int recordSize;
        public final int maxNumberOfRecords;
        /**
         * Only read back from the card; toByteArray never sends it.
         */
        public final int currentNumberOfRecords;

        public RecordFileSettings(FileType type, IDESFireEV1.CommunicationType comSettings, byte readAccess,
                                  byte writeAccess, byte readWriteAccess, byte changeAccess, int recordSize,
                                  int maxNumberOfRecords, int currentNumberOfRecords) {
            super(type, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess);
            this.recordSize = recordSize;
            this.maxNumberOfRecords = maxNumberOfRecords;
            this.currentNumberOfRecords = currentNumberOfRecords;
        }

        public static byte[] toByteArray(RecordFileSettings settings) {
            // Nine bytes: the prefix, then the record size and the maximum record count at three
            // bytes each; currentNumberOfRecords is left out.
            return utility().concat(FileSettings.toByteArray(settings), utility().intToBytes(settings.recordSize, 3),
                    utility().intToBytes(settings.maxNumberOfRecords, 3));
        }
    }

    /**
     * Differs from CyclicRecordFileSettings only in its type code; both serialise through
     * RecordFileSettings.toByteArray.
     */
    public static class LinearRecordFileSettings extends RecordFileSettings {
        public LinearRecordFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                                        byte readWriteAccess, byte changeAccess, int recordSize, int maxNumberOfRecords,
                                        int currentNumberOfRecords) {
            super(FileType.RecordLinear, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize,
                    maxNumberOfRecords, currentNumberOfRecords);
        }
    }

    public static class CyclicRecordFileSettings extends RecordFileSettings {
        public CyclicRecordFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                                        byte readWriteAccess, byte changeAccess, int recordSize, int maxNumberOfRecords,
                                        int currentNumberOfRecords) {
            super(FileType.RecordCyclic, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize,
                    maxNumberOfRecords, currentNumberOfRecords);
        }
    }
}
