/*
 * Turns a raw file-settings byte array into an NTag413DNAFileSettings object, or returns null if
 * the array is null or shorter than seven bytes. The first seven bytes give the file type, SDM
 * flag, communication mode, four access nibbles and a three-byte size. After that, SDM fields are
 * read in a fixed order, and each optional field is present only when earlier flags say so, so the
 * running offset depends on what was already parsed. Each private populate method decodes one
 * field and writes it straight into the settings object.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;

import app.desfire.ReaderContext;

class NTag413DNAFileSettingHelper {


    public NTag413DNAFileSettingHelper(byte[] settingData) {
        this.mSettingData = settingData;
    }

    private final byte[] mSettingData;

    private INTag413DNA.CommunicationMode populateCommunicationMode() {
        INTag413DNA.CommunicationMode communicationMode;
        // Low nibble of byte 1: 0x01 gives MACed, 0x03 gives FULL, and any other value, such as
        // 0x00 or 0x02, falls back to Plain.
        byte communicationSetting = (byte) (mSettingData[1] & 0x0F);
        switch (communicationSetting) {
            case 0x01:
                communicationMode = INTag413DNA.CommunicationMode.MACed;
                break;
            case 0x03:
                communicationMode = INTag413DNA.CommunicationMode.FULL;
                break;
            default:
                communicationMode = INTag413DNA.CommunicationMode.Plain;
                break;
        }

        return communicationMode;
    }

    private void populateMacInputOffset(byte[] keyRights, NTag413DNAFileSettings fileSettings) {
        // The decoded integer is cast to byte, so only its low eight bits survive; the other
        // offset setters do the same.
        fileSettings.setMacInputOffset((byte) (((DataSerializer) ReaderContext.getProvider()).decodeInt(keyRights)));
    }


    private void populateMacOffset(byte[] keyRights, NTag413DNAFileSettings fileSettings) {
        fileSettings.setMacOffset((byte) (((DataSerializer) ReaderContext.getProvider()).decodeInt(keyRights)));
    }

    private void populateNfcCounterOffset(byte[] keyRights, NTag413DNAFileSettings fileSettings) {
        fileSettings.setNfcCtrOffset((byte) (((DataSerializer) ReaderContext.getProvider()).decodeInt(keyRights)));
    }

    private void populateSDMAccessRights(byte[] sdmAccessRights, NTag413DNAFileSettings fileSettings) {
        // A high nibble of 0xE in byte 1 turns mirroring on, and its low nibble is the file-read
        // key; the low nibble of byte 0 is the counter key. For example, {0x0F, 0xE2} gives
        // mirroring on, read key 2 and counter key 0x0F.
        boolean isMirrorEnabled = ((sdmAccessRights[1] & 0xF0) == 0xE0);
        byte readFile = (byte) (sdmAccessRights[1] & 0x0F);
        byte sdmCTR = (byte) (sdmAccessRights[0] & 0x0F);
        fileSettings.enablePICCDataMirroring(isMirrorEnabled);
        fileSettings.enableSDMCounterReadWithKey(sdmCTR);
        fileSettings.enableSDMFileReadWithKey(readFile);
    }


    private void populateSDMOption(byte sdmOption, NTag413DNAFileSettings fileSettings) {
        //Optional UID Mirroring for NFC Counter
        fileSettings.enableVCUIDMirroring((sdmOption & (0x01 << 7)) == (0x01 << 7));
        fileSettings.enableReadNfcCounter((sdmOption & (0x01 << 6)) == (0x01 << 6));
    }

    private void populateUIDOffset(byte[] keyRights, NTag413DNAFileSettings fileSettings) {
        fileSettings.setUIDOffset((byte) (((DataSerializer) ReaderContext.getProvider()).decodeInt(keyRights)));
    }

    public NTag413DNAFileSettings create() {
        if (mSettingData != null && mSettingData.length >= 7) {
            INTag413DNA.FileType fileSettingsFileType = INTag413DNA.FileType.UNKNOWN;
            byte type = mSettingData[0];
            // Only 0x00 is recognised as StandardData; any other type byte leaves UNKNOWN.
            if (type == 0x00) {
                fileSettingsFileType = INTag413DNA.FileType.StandardData;
            }

            boolean sdmSettings = false;
            // Bit 0x40 of byte 1 marks SDM settings as present, and only then is anything past
            // byte 7 parsed.
            sdmSettings = (byte) (mSettingData[1] & 0x40) == 0x40;
            INTag413DNA.CommunicationMode communicationMode = populateCommunicationMode();
            // Byte 3 gives the first two access nibbles, high then low, and byte 2 gives the next
            // two.
            NTag413DNAFileSettings fileSettings = NTag413DNAFileSettings.getInstance(
                    sdmSettings,
                    (byte) ((mSettingData[3] & 0xF0) >> 4),
                    (byte) (mSettingData[3] & 0x0F),
                    (byte) ((mSettingData[2] & 0xF0) >> 4),
                    (byte) (mSettingData[2] & 0x0F),
                    communicationMode);
            fileSettings.setFileType(fileSettingsFileType);
            // Bytes 4 to 6 hold the file size.
            byte[] sizeBuf = Arrays.copyOfRange(mSettingData, 4, 4 + 3);
            fileSettings.setFileSize(((DataSerializer) ReaderContext.getProvider()).decodeInt(sizeBuf));
            int offset = 7;
            if (mSettingData.length > 7) {
                if (sdmSettings) {
                    populateSDMOption(mSettingData[offset++], fileSettings); // offset = 8
                    populateSDMAccessRights(Arrays.copyOfRange(mSettingData, offset, offset + 2), fileSettings); // offset = 10
                    offset += 2;
                    // These checks read flags set just above, so populateSDMOption and
                    // populateSDMAccessRights must run first. With every optional field present,
                    // the offset runs 7, 8, 10, 13, 16, 19, 22.
                    if (fileSettings.isEnableVCUIDMirroring() && fileSettings.isPICCDataMirroringEnable()) {
                        populateUIDOffset(Arrays.copyOfRange(mSettingData, offset, offset + 3), fileSettings); // offset = 13
                        offset += 3;
                    }

                    if (fileSettings.isEnableReadNfcCounter() && fileSettings.isPICCDataMirroringEnable()) {
                        populateNfcCounterOffset(Arrays.copyOfRange(mSettingData, offset, offset + 3), fileSettings);
                        offset += 3;
                    }

                    // A file-read key of 0x0F skips both MAC offsets, which ends the parse.
                    if (fileSettings.getEnableSDMFileReadWithKey() != 0x0F) {
                        populateMacInputOffset(Arrays.copyOfRange(mSettingData, offset, offset + 3), fileSettings);
                        offset += 3;
                        populateMacOffset(Arrays.copyOfRange(mSettingData, offset, offset + 3), fileSettings);
                        offset += 3;
                    }

                }
            }
            return fileSettings;
        } else
            return null;
    }
}
