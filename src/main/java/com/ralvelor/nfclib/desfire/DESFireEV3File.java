/*
 * Models DESFire EV3 file settings and serialises them into the bytes that file commands carry.
 * EV3FileSettings holds the file type, communication mode and four access rights, and its static
 * toByteArray builds the three-byte prefix that every type shares. StdEV3DataFileSettings appends
 * a three-byte size and raises option-byte flags from its additional access rights and its SDM
 * switch. The serialiser comes from ReaderContext's provider on each call, so that provider must
 * be a DataSerializer before any size is encoded.
 */
package com.ralvelor.nfclib.desfire;

import app.desfire.ReaderContext;
import codec.DataSerializer;

/**
 * DESFire EV3 file types and the settings of each, as CreateFile, GetFileSettings and ChangeFileSettings carry them:
 * the file option byte (communication mode, bit 5 MIFARE Classic support, bit 6 SDM, bit 7 additional access
 * rights), the access rights ({@code RW<<4 | Change}, {@code R<<4 | W}), then the type's sizes and limits, numbers
 * least significant byte first.
 */
public class DESFireEV3File {

    /** File types by their DESFire code (0 to 5). */
    public enum EV3FileType {
        DataStandard, DataBackup, Value, RecordLinear, RecordCyclic, TransactionMac;

        public static EV3FileType get(byte code) {
            // Indexes by declaration order, so the constant order is the wire code; codes 6 to
            // 127, and bytes above 0x7F, which are negative in Java, throw
            // ArrayIndexOutOfBoundsException.
            return values()[code];
        }
    }

    private static DataSerializer utility() {
        // Fetched afresh on every call; a provider that is not a DataSerializer throws
        // ClassCastException here.
        return (DataSerializer) ReaderContext.getProvider();
    }

    public abstract static class EV3FileSettings {
        public final EV3FileType type;
        public final IDESFireEV1.CommunicationType comSettings;
        public final byte readAccess;
        public final byte writeAccess;
        public final byte readWriteAccess;
        public final byte changeAccess;

        public EV3FileSettings(EV3FileType type, IDESFireEV1.CommunicationType comSettings, byte readAccess,
                               byte writeAccess, byte readWriteAccess, byte changeAccess) {
            this.type = type;
            this.comSettings = comSettings;
            this.readAccess = readAccess;
            this.writeAccess = writeAccess;
            this.readWriteAccess = readWriteAccess;
            this.changeAccess = changeAccess;
        }

        public EV3FileType getType() {
            return type;
        }

        /** The file option byte (Plain 0, MACed 1, Enciphered 3) and the two access-rights bytes. */
        public static byte[] toByteArray(EV3FileSettings settings) {
            // Plain, and any type other than Enciphered or MACed, maps to 0.
            byte comm = (byte) (settings.comSettings == IDESFireEV1.CommunicationType.Enciphered ? 3
                    : settings.comSettings == IDESFireEV1.CommunicationType.MACed ? 1 : 0);
            // & binds tighter than |, so only the low nibble is masked: RW 0x0E with Change 0x00
            // gives 0xE0, and R 0x01 with W 0x02 gives 0x12. Bits of RW or R above the low nibble
            // shift past bit 7 and are dropped by the cast.
            return new byte[]{comm, (byte) (settings.readWriteAccess << 4 | settings.changeAccess & 0x0F),
                    (byte) (settings.readAccess << 4 | settings.writeAccess & 0x0F)};
        }

        /** The settings as CreateFile sends them after the file number, for each type. */
        public byte[] toByteArray() {
            // Subclasses that add sizes override this; the base form is only the three shared
            // bytes.
            return toByteArray(this);
        }
    }

    /** A standard data file; it may carry Secure Dynamic Messaging settings. */
    public static class StdEV3DataFileSettings extends EV3FileSettings {
        public final int fileSize;
        public final byte numberOfAdditionalAccessConditions;
        public final byte[] additionalAccessRights;
        /**
         * These SDM fields are only stored; of them, only sdmEnabled changes what toByteArray
         * produces.
         */
        private boolean sdmEnabled;
        private boolean uidMirroringEnabled;
        private boolean sdmReadCounterEnabled;
        private boolean sdmReadCounterLimitEnabled;
        private boolean sdmEncryptFileDataEnabled;
        private byte[] sdmAccessRights;
        private byte[] uidOffset;
        private byte[] sdmReadCounterOffset;
        private byte[] piccDataOffset;
        private byte[] sdmMacInputOffset;
        private byte[] sdmEncryptionOffset;
        private byte[] sdmEncryptionLength;
        private byte[] sdmMacOffset;
        private byte[] sdmReadCounterLimit;

        public StdEV3DataFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                                      byte readWriteAccess, byte changeAccess, int fileSize,
                                      byte numberOfAdditionalAccessConditions, byte[] additionalAccessRights) {
            super(EV3FileType.DataStandard, comSettings, readAccess, writeAccess, readWriteAccess, changeAccess);
            this.fileSize = fileSize;
            this.numberOfAdditionalAccessConditions = numberOfAdditionalAccessConditions;
            this.additionalAccessRights = additionalAccessRights;
        }

        public boolean isSDMEnabled() { return sdmEnabled; }
        public void setSDMEnabled(boolean enabled) { sdmEnabled = enabled; }
        public boolean isUIDMirroringEnabled() { return uidMirroringEnabled; }
        public void setUIDMirroringEnabled(boolean enabled) { uidMirroringEnabled = enabled; }
        public boolean isSDMReadCounterEnabled() { return sdmReadCounterEnabled; }
        public void setSDMReadCounterEnabled(boolean enabled) { sdmReadCounterEnabled = enabled; }
        public boolean isSDMReadCounterLimitEnabled() { return sdmReadCounterLimitEnabled; }
        public void setSDMReadCounterLimitEnabled(boolean enabled) { sdmReadCounterLimitEnabled = enabled; }
        public boolean isSDMEncryptFileDataEnabled() { return sdmEncryptFileDataEnabled; }
        public void setSDMEncryptFileDataEnabled(boolean enabled) { sdmEncryptFileDataEnabled = enabled; }
        public byte[] getSdmAccessRights() { return sdmAccessRights; }
        public void setSdmAccessRights(byte[] value) { sdmAccessRights = value; }
        public byte[] getUidOffset() { return uidOffset; }
        public void setUidOffset(byte[] value) { uidOffset = value; }
        public byte[] getSdmReadCounterOffset() { return sdmReadCounterOffset; }
        public void setSdmReadCounterOffset(byte[] value) { sdmReadCounterOffset = value; }
        public byte[] getPiccDataOffset() { return piccDataOffset; }
        public void setPiccDataOffset(byte[] value) { piccDataOffset = value; }
        public byte[] getSdmMacInputOffset() { return sdmMacInputOffset; }
        public void setSdmMacInputOffset(byte[] value) { sdmMacInputOffset = value; }
        public byte[] getSdmEncryptionOffset() { return sdmEncryptionOffset; }
        public void setSdmEncryptionOffset(byte[] value) { sdmEncryptionOffset = value; }
        public byte[] getSdmEncryptionLength() { return sdmEncryptionLength; }
        public void setSdmEncryptionLength(byte[] value) { sdmEncryptionLength = value; }
        public byte[] getSdmMacOffset() { return sdmMacOffset; }
        public void setSdmMacOffset(byte[] value) { sdmMacOffset = value; }
        public byte[] getSdmReadCounterLimit() { return sdmReadCounterLimit; }
        public void setSdmReadCounterLimit(byte[] value) { sdmReadCounterLimit = value; }

        @Override
        public byte[] toByteArray() {
            // toByteArray(this) resolves to the static three-byte form, not to this override, so
            // there is no recursion; the result is always six bytes: option, two access bytes and
            // three size bytes.
            byte[] b = utility().concat(toByteArray(this), utility().intToBytes(fileSize, 3));
            // Only presence matters: a non-null array, even an empty one, sets bit 7, while
            // numberOfAdditionalAccessConditions and the rights themselves are not appended.
            if (additionalAccessRights != null) {
                b[0] |= (byte) 0x80;
            }
            if (sdmEnabled) {
                // Bit 6 marks SDM; the flags OR into the communication value, e.g. Enciphered (3)
                // with both flags gives 0xC3.
                b[0] |= 0x40;
            }
            return b;
        }
    }
}
