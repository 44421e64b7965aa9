/*
 * Both directions walk the same field order: the options byte, two access-right bytes, then
 * three-byte offsets chosen by the option bits and by the two nibbles of the second access-right
 * byte. A change to the order in one method must be mirrored in the other, or written settings
 * won't read back.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import app.desfire.ReaderContext;

import java.util.Arrays;

/**
 * Reads and writes the Secure Dynamic Messaging part of an NTAG 424 DNA data file's settings: {@link #parse} reads
 * the GetFileSettings answer, {@link #generateFileSettingBitMapForNTAG424DNA} appends the SDM bytes to the
 * ChangeFileSettings data. Each offset is three bytes, least significant first, present as the SDM options and
 * access rights say.
 */
public class NTAG424DNAFileSettingsHelper {

    /**
     * Expects bitMap to hold at least one byte and fileSettings to be an NTAG424DNAFileSettings;
     * without SDM the array comes back untouched.
     */
    public static byte[] generateFileSettingBitMapForNTAG424DNA(byte[] bitMap, MFPDESFireFile.FileSettings fileSettings) {
        NTAG424DNAFileSettings settings = (NTAG424DNAFileSettings) fileSettings;
        if (!settings.isSDMEnabled()) {
            return bitMap;
        }
        DataSerializer serializer = (DataSerializer) ReaderContext.getProvider();
        // Sets the SDM flag in the caller's own array before concatenating; parse reads this bit
        // from byte 1 of the answer.
        bitMap[0] |= 0x40;
        byte sdmOptions = 1; // ASCII encoding
        if (settings.isUIDMirroringEnabled()) {
            sdmOptions |= (byte) 0x80;
        }
        if (settings.isSDMReadCounterEnabled()) {
            sdmOptions |= 0x40;
        }
        if (settings.isSDMReadCounterLimitEnabled()) {
            sdmOptions |= 0x20;
        }
        if (settings.isSDMEncryptFileDataEnabled()) {
            sdmOptions |= 0x10;
        }
        bitMap = serializer.concat(bitMap, new byte[]{sdmOptions}, settings.getSdmAccessRights());
        // The high nibble picks the meta-read case and the low nibble the file-read case; the mask
        // drops the sign bits a negative byte brings, so 0xE2 gives 14 and 2.
        byte sdmMetaRead = (byte) (settings.getSdmAccessRights()[1] >> 4 & 0xf);
        byte sdmFileRead = (byte) (settings.getSdmAccessRights()[1] & 0xf);
        // UID and read-counter offsets are written only when their option is on and the meta-read
        // nibble is 14.
        if (settings.isUIDMirroringEnabled() && sdmMetaRead == 14) {
            bitMap = serializer.concat(bitMap, settings.getUidOffset());
        }
        if (settings.isSDMReadCounterEnabled() && sdmMetaRead == 14) {
            bitMap = serializer.concat(bitMap, settings.getSdmReadCounterOffset());
        }
        // Meta-read nibbles 0 to 4 add the PICC-data offset instead.
        if (sdmMetaRead >= 0 && sdmMetaRead <= 4) {
            bitMap = serializer.concat(bitMap, settings.getPiccDataOffset());
        }
        // A file-read nibble of 15 leaves out all the MAC fields, the encryption ones included.
        if (sdmFileRead != 15) {
            bitMap = serializer.concat(bitMap, settings.getSdmMacInputOffset());
            if (settings.isSDMEncryptFileDataEnabled()) {
                bitMap = serializer.concat(bitMap, settings.getSdmEncryptionOffset(), settings.getSdmEncryptionLength());
            }
            bitMap = serializer.concat(bitMap, settings.getSdmMacOffset());
        }
        if (settings.isSDMReadCounterLimitEnabled()) {
            bitMap = serializer.concat(bitMap, settings.getSdmReadCounterLimit());
        }
        return bitMap;
    }

    /**
     * Returns null for any file type other than a data file; indices 0 to 3 must exist, and bytes
     * 4 to 6 give the file size.
     */
    public static NTAG424DNAFileSettings parse(byte[] rxData) {
        if (MFPDESFireFile.FileType.get(rxData[0]) != MFPDESFireFile.FileType.DATA_FILE) {
            return null;
        }
        NTAG424DNAFileSettings settings = new NTAG424DNAFileSettings(MFPCardHelper.getCommunicationModeForFile(rxData[1]),
                (byte) (rxData[3] >> 4 & 15), (byte) (rxData[3] & 15), (byte) (rxData[2] >> 4 & 15), (byte) (rxData[2] & 15));
        settings.setFileSize(((DataSerializer) ReaderContext.getProvider()).bytesToInt(Arrays.copyOfRange(rxData, 4, 7)));
        boolean isSDMEnabled = (rxData[1] & 0x40) == 0x40;
        settings.setSDMEnabled(isSDMEnabled);
        // Without the SDM bit, or with nothing after the file size, only the basic settings are
        // filled in.
        if (!isSDMEnabled || rxData.length <= 7) {
            return settings;
        }
        byte sdmOptions = rxData[7];
        settings.setUIDMirroringEnabled((sdmOptions & 0x80) == 0x80);
        settings.setSDMReadCounterEnabled((sdmOptions & 0x40) == 0x40);
        settings.setSDMReadCounterLimitEnabled((sdmOptions & 0x20) == 0x20);
        settings.setSDMEncryptFileDataEnabled((sdmOptions & 0x10) == 0x10);
        byte[] sdmAccessRights = Arrays.copyOfRange(rxData, 8, 10);
        settings.setSdmAccessRights(sdmAccessRights);
        byte sdmMetaRead = (byte) (sdmAccessRights[1] >> 4 & 15);
        byte sdmFileRead = (byte) (sdmAccessRights[1] & 15);
        // offset moves three bytes per field present. Example with options 0xC0 and access byte
        // 0xE2: UID offset at 10 to 12, read counter at 13 to 15, no PICC data, MAC input at 16 to
        // 18, MAC at 19 to 21.
        int offset = 10;
        // Arrays.copyOfRange pads with zeros when the answer ends early, so a short answer gives
        // zero offsets rather than an exception, until a start index passes the end.
        if ((sdmOptions & 0x80) == 0x80 && sdmMetaRead == 14) {
            settings.setUidOffset(Arrays.copyOfRange(rxData, offset, offset += 3));
        }
        if ((sdmOptions & 0x40) == 0x40 && sdmMetaRead == 14) {
            settings.setSdmReadCounterOffset(Arrays.copyOfRange(rxData, offset, offset += 3));
        }
        if (sdmMetaRead <= 4) {
            settings.setPiccDataOffset(Arrays.copyOfRange(rxData, offset, offset += 3));
        }
        if (sdmFileRead != 15) {
            settings.setSdmMacInputOffset(Arrays.copyOfRange(rxData, offset, offset += 3));
            if ((sdmOptions & 0x10) == 0x10) {
                settings.setSdmEncryptionOffset(Arrays.copyOfRange(rxData, offset, offset += 3));
                settings.setSdmEncryptionLength(Arrays.copyOfRange(rxData, offset, offset += 3));
            }
            settings.setSdmMacOffset(Arrays.copyOfRange(rxData, offset, offset += 3));
        }
        if ((sdmOptions & 0x20) == 0x20) {
            // The last field needs no further advance of offset.
            settings.setSdmReadCounterLimit(Arrays.copyOfRange(rxData, offset, offset + 3));
        }
        return settings;
    }
}
