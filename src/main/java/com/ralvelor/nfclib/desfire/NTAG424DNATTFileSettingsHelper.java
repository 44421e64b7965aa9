/*
 * Converts the SDM part of NTAG424DNATTFileSettings to and from its byte layout.
 * generateFileSettingBitMapForNTAG424DNATT appends the options byte, two access-rights bytes and a
 * set of 3-byte offsets to a caller's bitmap. parse reads the same sequence back from a response.
 * Which offsets are present depends on the option bits and on the meta-read and file-read nibbles
 * of the access rights, so both methods must keep the same order. Both methods read and write the
 * static counters buildState and exchangeState, and the parity of those counters chooses between
 * alternative branches in several steps.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import exceptions.AuthenticationException;

import app.desfire.ReaderContext;

import codec.CharArrayMixer;

import java.util.Arrays;

public class NTAG424DNATTFileSettingsHelper {
    /**
     * Seed passed to CharArrayMixer.mix and multiplied into characters in decryptString.
     */
    private static long key = -3221443539206791128L;
    /**
     * Counter kept modulo 128 and shared by every static method; its parity selects branches.
     */
    private static int buildState = 0;
    /**
     * Second counter, also modulo 128, updated alongside buildState.
     */
    private static int exchangeState = 1;

    // Decodes an obfuscated string constant.
    private static String decryptString(String resultText) {
        char[] dataEnc = null;
        if (resultText != null) {
            int state = exchangeState + 97;
            buildState = state % 128;
            dataEnc = resultText.toCharArray();
            if (state % 2 != 0) {
                int unused = 19 / 0;
            }
        }
        // The characters are mixed with the key before the position-dependent pass, which starts
        // at index 4.
        char[] resultbytes = CharArrayMixer.mix(key, dataEnc);
        int i = 4;
        // An odd counter XORs each character with one of the first four characters and with (i -
        // 4) * key, then advances by one.
        while (i < resultbytes.length) {
            int state = buildState + 9;
            exchangeState = state % 128;
            if (state % 2 == 0) {
                long mixed = resultbytes[i] ^ resultbytes[i / 5];
                resultbytes[i] = (char) (int) (((i << 5) + key) * mixed);
                i += 108;
            } else {
                resultbytes[i] = (char) (int) (resultbytes[i] ^ resultbytes[i % 4] ^ (i - 4) * key);
                i++;
            }
        }
        // The first four characters only feed the mixing and are left out of the result.
        String str = new String(resultbytes, 4, resultbytes.length - 4);
        int endState = exchangeState + 45;
        buildState = endState % 128;
        // The text is returned only when the updated counter is even.
        if (endState % 2 == 0) {
            return str;
        }
        throw null;
    }

    /**
     * fileSettings must be an NTAG424DNATTFileSettings, or the cast throws ClassCastException.
     * With SDM disabled, bitMap is returned unchanged.
     */
    public static byte[] generateFileSettingBitMapForNTAG424DNATT(byte[] bitMap, MFPDESFireFile.FileSettings fileSettings) {
        NTAG424DNATTFileSettings ttFileSettings = (NTAG424DNATTFileSettings) fileSettings;
        if (ttFileSettings.isSDMEnabled()) {
            // Sets the same 0x40 bit that parse tests to detect SDM.
            bitMap[0] |= 0x40;
            // SDM options byte
            byte sdmOptions;
            if (ttFileSettings.isUIDMirroringEnabled()) {
                // -128 is 0x80 as a signed byte, the UID-mirroring bit that parse tests.
                sdmOptions = -128;
            } else {
                sdmOptions = 0;
            }
            if (ttFileSettings.isSDMReadCounterEnabled()) {
                sdmOptions |= 0x40;
            }
            if (ttFileSettings.isSDMReadCounterLimitEnabled()) {
                int state = exchangeState + 37;
                buildState = state % 128;
                // Bit 0x20 is set only when the counter is even.
                sdmOptions = (byte) (state % 2 == 0 ? sdmOptions | 0x20 : sdmOptions & 0x75);
            }
            if (ttFileSettings.isSDMEncryptFileDataEnabled()) {
                sdmOptions |= 0x10;
            }
            if (ttFileSettings.isTTStatusEnabled()) {
                int state = exchangeState + 73;
                buildState = state % 128;
                sdmOptions |= 8;
                exchangeState = (buildState + 57) % 128;
            }
            // Bit 0x01 is always set; for example, UID mirroring plus read counter gives 0x80 |
            // 0x40 | 0x01 = 0xC1.
            byte optionsByte = (byte) (sdmOptions | 1);
            byte[] withOptions = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{bitMap, {optionsByte}});
            bitMap = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{withOptions, ttFileSettings.getSdmAccessRights()});
            // High nibble of the second access-rights byte; the mask removes sign extension, so
            // 0xE2 (byte -30) gives -30 >> 4 = -2, then & 0xF = 14.
            byte sdmMetaRead = (byte) (ttFileSettings.getSdmAccessRights()[1] >> 4 & 0xf);
            // The UID offset is written only with mirroring on and a meta-read nibble of 14, which
            // matches the condition parse uses.
            if (ttFileSettings.isUIDMirroringEnabled() && sdmMetaRead == 14) {
                exchangeState = (buildState + 83) % 128;
                bitMap = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{bitMap, ttFileSettings.getUidOffset()});
            }
            if (ttFileSettings.isSDMReadCounterEnabled()) {
                int state = (exchangeState + 71) % 128;
                buildState = state;
                // The read-counter offset also requires a meta-read nibble of 14, and it follows
                // the UID offset.
                if (sdmMetaRead == 14) {
                    state += 67;
                    exchangeState = state % 128;
                    DataSerializer serializer = (DataSerializer) ReaderContext.getProvider();
                    if (state % 2 == 0) {
                        byte[][] parts = new byte[3][];
                        parts[0] = bitMap;
                        parts[0] = ttFileSettings.getSdmReadCounterOffset();
                        bitMap = serializer.concat(parts);
                    } else {
                        bitMap = serializer.concat(new byte[][]{bitMap, ttFileSettings.getSdmReadCounterOffset()});
                    }
                }
            }
            // Because of the mask the nibble is 0..15, so this adds the PICC data offset for
            // values 0..4.
            if (sdmMetaRead >= 0 && sdmMetaRead <= 4) {
                int state = exchangeState + 3;
                buildState = state % 128;
                if (state % 2 != 0) {
                    DataSerializer serializer = (DataSerializer) ReaderContext.getProvider();
                    byte[][] parts = new byte[2][];
                    parts[1] = bitMap;
                    parts[0] = ttFileSettings.getPiccDataOffset();
                    bitMap = serializer.concat(parts);
                } else {
                    bitMap = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{bitMap, ttFileSettings.getPiccDataOffset()});
                }
            }
            // The TT status offset comes after the PICC data offset, in the order parse reads it.
            if (ttFileSettings.isTTStatusEnabled()) {
                exchangeState = (buildState + 113) % 128;
                bitMap = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{bitMap, ttFileSettings.getTtStatusOffset()});
            }
            // Low nibble of the second access-rights byte; a value of 15 leaves out the MAC input,
            // encryption and MAC offsets.
            byte sdmFileRead = (byte) (ttFileSettings.getSdmAccessRights()[1] & 0xf);
            if (sdmFileRead != 15) {
                bitMap = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{bitMap, ttFileSettings.getSdmMacInputOffset()});
            }
            // The encryption offset and length sit between the MAC input offset and the MAC
            // offset.
            if (sdmFileRead != 15 && ttFileSettings.isSDMEncryptFileDataEnabled()) {
                exchangeState = (buildState + 79) % 128;
                byte[] withEncOffset = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{bitMap, ttFileSettings.getSdmEncryptionOffset()});
                bitMap = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{withEncOffset, ttFileSettings.getSdmEncryptionLength()});
            }
            if (sdmFileRead != 15) {
                bitMap = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{bitMap, ttFileSettings.getSdmMacOffset()});
            }
            // The read-counter limit is always the last field.
            if (ttFileSettings.isSDMReadCounterLimitEnabled()) {
                buildState = (exchangeState + 115) % 128;
                bitMap = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{bitMap, ttFileSettings.getSdmReadCounterLimit()});
            }
        }
        return bitMap;
    }

    /**
     * rxData holds file type, option byte, two access-rights bytes and a 3-byte size, and
     * optionally the SDM block. Fewer than 7 bytes throws AuthenticationException; a file type
     * other than DATA_FILE returns null.
     */
    public static NTAG424DNATTFileSettings parse(byte[] rxData) {
        if (rxData == null || rxData.length < 7) {
            throw new AuthenticationException(decryptString("").intern());
        }
        if (MFPDESFireFile.FileType.get(rxData[0]) == MFPDESFireFile.FileType.DATA_FILE) {
            int state = exchangeState + 29;
            buildState = state % 128;
            MFPCard.CommunicationMode communicationMode = MFPCardHelper.getCommunicationModeForFile(rxData[1]);
            boolean isSDMEnabled = (rxData[1] & 64) == 64;
            // The shift sign-extends, so the value is masked with 15 when the settings object is
            // built.
            byte accessRights_Read = (byte) (rxData[3] >> 4);
            byte accessRights_RW = (byte) (rxData[3] & 15);
            byte accessRights_Write = (byte) (rxData[2] >> 4 & 15);
            byte accessRights_ChangeAccess = (byte) (rxData[2] & 15);
            DataSerializer dataSerializer = (DataSerializer) ReaderContext.getProvider();
            // Bytes 4..6 are the file size.
            int fileSize = dataSerializer.bytesToInt(Arrays.copyOfRange(rxData, 4, 7));
            NTAG424DNATTFileSettings fileSettings = new NTAG424DNATTFileSettings(communicationMode, (byte) (accessRights_Read & 15), accessRights_RW, accessRights_Write, accessRights_ChangeAccess);
            fileSettings.setFileSize(fileSize);
            fileSettings.setSDMEnabled(isSDMEnabled);
            // The SDM block is parsed only when bytes follow the size.
            if (isSDMEnabled && rxData.length > 7) {
                byte sdmOption = rxData[7];
                // The byte is widened with sign extension, so with 0x80 set, 0xC1 becomes -63, and
                // -63 & ~0x7f equals -128.
                boolean isUIDMirroringEnabled = (sdmOption & ~0x7f) == -128;
                boolean isSDMReadCounterEnabled = (sdmOption & 64) == 64;
                boolean isSDMReadCounterLimitEnabled = (sdmOption & 32) == 32;
                boolean isSDMEncryptFileDataEnabled = (sdmOption & 16) == 16;
                if (isSDMEncryptFileDataEnabled) {
                    buildState = (exchangeState + 59) % 128;
                }
                boolean isTTStatusEnabled = (sdmOption & 8) == 8;
                fileSettings.setUIDMirroringEnabled(isUIDMirroringEnabled);
                fileSettings.setSDMReadCounterEnabled(isSDMReadCounterEnabled);
                fileSettings.setSDMReadCounterLimitEnabled(isSDMReadCounterLimitEnabled);
                fileSettings.setSDMEncryptFileDataEnabled(isSDMEncryptFileDataEnabled);
                fileSettings.setTTStatusEnabled(isTTStatusEnabled);
                // Arrays.copyOfRange zero-fills positions past the end of rxData and throws if the
                // start index exceeds its length.
                byte[] sdmAccessRights = Arrays.copyOfRange(rxData, 8, 10);
                fileSettings.setSdmAccessRights(sdmAccessRights);
                byte sdmMetaRead = (byte) (sdmAccessRights[1] >> 4 & 15);
                byte sdmFileRead = (byte) (sdmAccessRights[1] & 15);
                // 13 assumes a UID offset at bytes 10..12; without it, reading starts at 10.
                int offsetCounter = 13;
                if (isUIDMirroringEnabled && sdmMetaRead == 14) {
                    state = buildState + 39;
                    exchangeState = state % 128;
                    if (state % 2 == 0) {
                        fileSettings.setUidOffset(Arrays.copyOfRange(rxData, 122, 48));
                        offsetCounter = 60;
                    } else {
                        // The odd-counter path reads the UID offset from bytes 10..12.
                        fileSettings.setUidOffset(Arrays.copyOfRange(rxData, 10, 13));
                    }
                } else {
                    offsetCounter = 10;
                }
                // Each offset is 3 bytes and offsetCounter advances past it. With mirroring, read
                // counter, meta-read 14 and file-read 2, the layout is UID 10..12, counter 13..15,
                // MAC input 16..18 and MAC offset 19..21.
                if (isSDMReadCounterEnabled && sdmMetaRead == 14) {
                    fileSettings.setSdmReadCounterOffset(Arrays.copyOfRange(rxData, offsetCounter, offsetCounter + 3));
                    offsetCounter += 3;
                }
                // Meta-read values 14 and 15 skip the PICC data offset.
                if (sdmMetaRead <= 4) {
                    fileSettings.setPiccDataOffset(Arrays.copyOfRange(rxData, offsetCounter, offsetCounter + 3));
                    offsetCounter += 3;
                }
                if (isTTStatusEnabled) {
                    buildState = (exchangeState + 107) % 128;
                    fileSettings.setTtStatusOffset(Arrays.copyOfRange(rxData, offsetCounter, offsetCounter + 3));
                    offsetCounter += 3;
                }
                // With file-read 15, the MAC input, encryption and MAC offsets are all absent.
                if (sdmFileRead != 15) {
                    state = buildState + 27;
                    exchangeState = state % 128;
                    if (state % 2 == 0) {
                        fileSettings.setSdmMacInputOffset(Arrays.copyOfRange(rxData, offsetCounter, offsetCounter * 5));
                    } else {
                        fileSettings.setSdmMacInputOffset(Arrays.copyOfRange(rxData, offsetCounter, offsetCounter + 3));
                    }
                    offsetCounter += 3;
                    if (isSDMEncryptFileDataEnabled) {
                        fileSettings.setSdmEncryptionOffset(Arrays.copyOfRange(rxData, offsetCounter, offsetCounter + 3));
                        offsetCounter += 3;
                        fileSettings.setSdmEncryptionLength(Arrays.copyOfRange(rxData, offsetCounter, offsetCounter + 3));
                        offsetCounter += 3;
                    }
                    fileSettings.setSdmMacOffset(Arrays.copyOfRange(rxData, offsetCounter, offsetCounter + 3));
                    offsetCounter += 3;
                }
                // The read-counter limit follows everything else, as in the builder.
                if (isSDMReadCounterLimitEnabled) {
                    buildState = (exchangeState + 25) % 128;
                    fileSettings.setSdmReadCounterLimit(Arrays.copyOfRange(rxData, offsetCounter, offsetCounter + 3));
                }
            }
            return fileSettings;
        }
        return null;
    }
}
