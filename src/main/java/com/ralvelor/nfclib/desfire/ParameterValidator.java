/*
 * Checks arguments for card commands before they are sent: file numbers, key numbers, offsets,
 * array lengths, enum states and the many dependent fields of SDM file settings. Each public check
 * is a static method that returns normally when the input is accepted and otherwise throws,
 * usually a ParameterException and in one case an AuthenticationException. Every exception message
 * is built by decode() from one static char buffer and a long key, both set once by the static
 * initializer. Most checks stand alone. validateReadDataParamsWithFileSettings chains
 * validateReadDataFileType and then validateReadDataParams, and validateCreateTMACParams and
 * validateSetValueConfigParams start with validateFileNumber.
 */
package com.ralvelor.nfclib.desfire;

import android.support.v4.media.LogLine;

import androidx.fragment.app.d_2;

import java.util.Arrays;

import exceptions.AuthenticationException;
import exceptions.ParameterException;
import core.SessionKey;

/**
 * Holds only static members, so callers use the class name and never need the public constructor.
 */
class ParameterValidator {

    // Encoded message text, decoded on demand by decode()
    private static char[] encodedStrings;
    /**
     * Mixed into every character by decode(), multiplied by that character's index, so the same
     * encoded char decodes differently at different positions.
     */
    private static long stringKey;

    static {
        // The buffer length is fixed at 4806 and must cover the largest offset plus length that
        // any decode() call uses.
        char[] chars = new char[4806];
        // Fills chars in place, starting at 0 for 4806 characters. decode() only ever reads this
        // array after this point.
        d_2.g("",
                "ISO-8859-1", chars, 0, 4806);
        encodedStrings = chars;
        // Set once here and never reassigned, so every decode() call sees the same key.
        stringKey = -8263337365228036212L;
    }

    // Decodes length characters starting at offset in encodedStrings
    private static String decode(char key, int offset, int length) {
        // Builds a new array on each call. Callers intern the result, so repeated failures with
        // the same message share one String instance.
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // The long product index * stringKey is XORed with the encoded char and key, and then
            // the cast keeps only the low 16 bits. At index 0 the product is 0, so the first
            // output char is just the encoded char XOR key. Callers that pass '\0' as key get only
            // the index term applied.
            chars[index] = (char) (int) (encodedStrings[offset + index] ^ index * stringKey ^ key);
        }
        return new String(chars);
    }

    public ParameterValidator() {}

    /**
     * Checks a read request against a known file size. Used directly and also by
     * validateReadDataParamsWithFileSettings, which derives fileSize from the settings first.
     */
    public static void validateReadDataParams(MFPCard.CommunicationMode communicationMode, byte fileNumber, int offset,
                                              int length, int fileSize) {

        if (communicationMode == null) {
            throw new ParameterException(decode('\0', 532, 36).intern());
        }

        // fileNumber is a signed byte, so values 0x80 to 0xFF arrive negative and fail the lower
        // bound, while 0 to 31 pass.
        if (!(fileNumber <= 31 && fileNumber >= 0)) {
            throw new ParameterException(decode('\0', 568, 65).intern());
        }

        // offset must point inside the file, in the range [0, fileSize - 1]. When fileSize is 0
        // the upper bound is -1, so every offset is rejected.
        if (!(offset >= 0 && offset <= fileSize - 1)) {
            throw new ParameterException(decode('\u6e8d', 633, 54).intern());
        }

        // length may run to the end of the file but not past it. Example: fileSize 32 and offset
        // 30 allow a length of 0, 1 or 2, and a length of 3 throws. A length of 0 is accepted.
        if (!(length >= 0 && length <= fileSize - offset)) {
            throw new ParameterException(decode('\0', 687, 50).intern());
        }

    }

    /**
     * Returns the size that read checks should use. Any file type other than the two handled below
     * yields 0, and validateReadDataParams then rejects every offset.
     */
    public static int readDataGetFileSize(MFPDESFireFile.FileSettings settings) {

        int fileSize = 0;

        if (settings.fileType == MFPDESFireFile.FileType.DATA_FILE) {

            // The cast is safe only because the DATA_FILE type tag was tested just above.
            fileSize = ((MFPDESFireFile.DataFileSettings) settings).fileSize;

        } else if (settings.fileType == MFPDESFireFile.FileType.TRANSACTION_MAC_FILE) {

            // Transaction MAC files are treated as a fixed 12 bytes here.
            // validateReadDataParamsWithFileSettings uses the same number.
            fileSize = 12;

        }

        return fileSize;
    }

    public static void validateForRestoreSourceFileNo(boolean isSourceFileTransactionMacFile) {

        // Only a true flag passes, so the restore source has to be a transaction MAC file.
        if (!isSourceFileTransactionMacFile) {
            throw new ParameterException(decode('\uf6f2', 4351, 68).intern());
        }

    }



    public static void validateMFCSupportEnabled(EV3CMFCState cardFeatureState) {

        // Only the Killed state is rejected. Every other EV3CMFCState value, and also null, passes
        // this check.
        if (cardFeatureState == EV3CMFCState.Killed) {
            throw new ParameterException(decode('\ua10a', 4717, 47).intern());
        }

    }


    public static void validateKeyLength(byte[] keyData) {

        // Requires exactly 16 bytes. A null array throws NullPointerException on the length access
        // rather than ParameterException.
        if (!(keyData.length == 16)) {
            throw new ParameterException(decode('\u8382', 1656, 18).intern());
        }

    }

    /**
     * Each access right must be one of 0 to 4, 14 or 15. On failure the caller's name is appended
     * to the decoded prefix, which tells the user which argument was wrong.
     */
    public static void validateAccessRights(String name, byte... accessRights) {
        // A null or empty varargs array is accepted without any check.
        if (accessRights == null || accessRights.length <= 0) {
            return;
        }

        for (byte accessRight : accessRights) {
            if (!(accessRight == 0 || accessRight == 1 || accessRight == 2 || accessRight == 3
                    || accessRight == 4 || accessRight == 14 || accessRight == 15))
                throw new ParameterException(
                        decode('\0', 943, 20).intern() + name);
        }

    }

    public static void validateNullOrEmpty(byte[] array) {

        // Rejects both null and zero-length arrays with the same message.
        if (!(array != null && array.length != 0)) {
            throw new ParameterException(decode('\0', 917, 26).intern());
        }

    }

    public static void validateNotNull(Object object) {

        if (object == null) {
            // Uses the same decoded prefix as validateAccessRights and validateNonNegative, but
            // without an appended name.
            throw new ParameterException(decode('\0', 943, 20).intern());
        }

    }

    public static void validateHardwareOptionForNull(MFPCard.HardwareOption hardwareOption) {
        if (!(hardwareOption != null)) {
            throw new ParameterException(decode('\0', 2514, 35).intern());
        }
    }

    public static void validateLimitedCreditValueEnabled(MFPDESFireFile.ValueFileSettings settings) {

        // Passes only when the value file settings report limited credit as enabled. A null
        // settings argument throws NullPointerException here.
        if (!settings.isLimitedCreditValueEnabled()) {
            throw new ParameterException(decode('\0', 1299, 44).intern());
        }

    }

    public static void validateDataFileType(MFPDESFireFile.FileSettings settings) {

        // Only DATA_FILE passes. Transaction MAC files are rejected here, unlike in
        // validateReadDataFileType.
        if (settings.fileType != MFPDESFireFile.FileType.DATA_FILE) {
            throw new ParameterException(decode('\0', 1639, 17).intern());
        }

    }

    public static void validateFileIdentifier(byte[] fileIdentifier) {

        // The null test comes first in the || chain, so a null id throws ParameterException before
        // length is read. The id must then be 1 or 2 bytes long.
        if (!(fileIdentifier != null && fileIdentifier.length != 0)
                || !(fileIdentifier.length <= 2)) {
            throw new ParameterException(decode('\0', 1617, 22).intern());
        }

    }

    public static void validateFileDFName(byte[] fileDFName) {

        // Same pattern as validateFileIdentifier: null and empty are rejected, and names of 1 to
        // 16 bytes pass.
        if (!(fileDFName != null && fileDFName.length != 0)
                || !(fileDFName.length <= 16)) {
            throw new ParameterException(decode('\0', 395, 63).intern());
        }

    }

    public static void validateFileNumber(int fileNumber) {

        // File numbers 0 to 31 inclusive. validateCreateTMACParams and
        // validateSetValueConfigParams also rely on this check.
        if (!(fileNumber >= 0 && fileNumber <= 31)) {
            throw new ParameterException(decode('\0', 829, 32).intern());
        }

    }

    public static void validateFileNumberForDESFire(int fileNumber) {

        // Only the lower bound is checked here, so any non-negative int passes. The message is the
        // same one validateFileNumber uses.
        if (!(fileNumber >= 0)) {
            throw new ParameterException(decode('\0', 829, 32).intern());
        }

    }

    public static void validateValueFile(int fileNumber, MFPDESFireFile.FileSettings settings) {

        // Throws for any type other than VALUE_FILE. The message is assembled through LogLine from
        // two decoded pieces and fileNumber, so that the offending file number appears in it.
        if (!(settings.fileType == MFPDESFireFile.FileType.VALUE_FILE)) {
            StringBuilder builder = new StringBuilder();
            LogLine.appendNumber(decode('\0', 1239, 32), builder, fileNumber);
            String message = LogLine.end(decode('\0', 1271, 28), builder);
            throw new ParameterException(message);
        }

    }

    /**
     * The decoded prefix is followed by name, so one message template serves every caller.
     */
    public static void validateNonNegative(int value, String name) {

        if (!(value >= 0)) {
            throw new ParameterException(decode('\0', 943, 20).intern() + name);
        }

    }

    public static void validateAuthenticateLRPFirstParams(int keyNumber, byte[] pcdChallenge, byte[] pdcCapabilities) {

        // Key numbers 0 to 5 inclusive are accepted. The same bound appears in the other LRP and
        // EV2 authentication checks.
        int numberOfKeys = 5;

        if (!(keyNumber >= 0) || !(keyNumber <= numberOfKeys)) {
            throw new ParameterException(decode('\0', 329, 39).intern());
        }

        // Null and empty challenges are tested separately but raise the same message.
        // pdcCapabilities is not checked.
        if (!(pcdChallenge != null)) {
            throw new ParameterException(decode('\0', 368, 27).intern());
        }

        if (!(pcdChallenge.length != 0)) {
            throw new ParameterException(decode('\0', 368, 27).intern());
        }
    }

    public static void validateAuthenticateLRPNonFirstParams(int keyNumber,
                                                             byte[] pcdChallenge) {

        // Same key-number range, 0 to 5, as the first-authentication variant.
        int numberOfKeys = 5;

        if (!(keyNumber >= 0) || !(keyNumber <= numberOfKeys)) {
            throw new ParameterException(decode('\0', 329, 39).intern());
        }

        // The null test must come before the length test, or a null challenge would throw
        // NullPointerException on the length access.
        if (!(pcdChallenge != null)) {
            throw new ParameterException(decode('\0', 368, 27).intern());
        }

        if (!(pcdChallenge.length != 0)) {
            throw new ParameterException(decode('\0', 368, 27).intern());
        }

    }

    public static void validateCreateMISmartApplicationParameters(
            EV3ApplicationKeySettings settings, byte[] applicationID, byte[] dfName) {

        // The key settings must declare an ISO file identifier before the id and name are checked,
        // so this condition is reported first.
        if (!settings.isIsoFileIdentifierPresent()) {
            throw new ParameterException(decode('\0', 0, 66).intern());
        }

        // Null is tested before the length check on the next line, which would otherwise
        // dereference a null array.
        if (!(applicationID != null)) {
            throw new ParameterException(decode('\0', 66, 28).intern());
        }

        // This application id must be exactly 2 bytes. The delete check further down expects 3.
        if (!(applicationID.length == 2)) {
            throw new ParameterException(decode('\u04c1', 94, 44).intern());
        }

        // dfName is optional: null passes, and a present name may be 0 to 16 bytes.
        if (dfName != null) {
            if (!(dfName.length <= 16)) {
                throw new ParameterException(decode('\ud2ad', 138, 53).intern());
            }
        }

    }

    public static void validateAppIDForDeleteAppDESFireEV3(byte[] applicationID) {

        // Expects a 3-byte application id that is not all zero. For example, {0,0,0} fails the
        // third check, while {0,0,1} passes.
        if (!(applicationID != null)) {
            throw new ParameterException(decode('\0', 218, 41).intern());
        }

        if (!(applicationID.length == 3)) {
            throw new ParameterException(decode('\u819b', 259, 38).intern());
        }

        // Rejects only the id with all three bytes zero. Any non-zero byte lets the id pass.
        if (applicationID[0] == 0 && applicationID[1] == 0 && applicationID[2] == 0) {
            throw new ParameterException(decode('\0', 297, 32).intern());
        }

    }

    public static void validateGetKeyVersionKeyNumber(byte keyNumber) {

        // Key numbers 0 to 4 pass here, one fewer than in the authentication checks. keyNumber is
        // a signed byte, so 0x80 and above are negative and fail.
        int numberOfKeys = 4;

        if (!(keyNumber >= 0) || !(keyNumber <= numberOfKeys)) {
            throw new ParameterException(decode('\0', 458, 54).intern());
        }

    }

    public static void validateUpdateKeyA(boolean updateKeyA) {

        // The double negation means an argument of true throws and only false is accepted.
        if (!(!updateKeyA)) {
            throw new ParameterException(decode('\0', 4419, 80).intern());
        }

    }

    public static void validateUpdateKeyB(boolean updateKeyB) {

        // Same rule as validateUpdateKeyA: only false passes.
        if (!(!updateKeyB)) {
            throw new ParameterException(decode('\0', 4499, 75).intern());
        }

    }

    public static void validateAuthenticateEV2FirstParams(int keyNumber, SessionKey sessionKey,
                                                          byte[] pcdCapabilities) {

        // Key numbers 0 to 5. sessionKey must be non-null, and pcdCapabilities is not checked.
        int numberOfKeys = 5;

        if (!(keyNumber >= 0) || !(keyNumber <= numberOfKeys)) {
            throw new ParameterException(decode('\0', 329, 39).intern());
        }

        if (!(sessionKey != null)) {
            throw new ParameterException(decode('\0', 368, 27).intern());
        }

    }

    public static void validateAuthenticateEV2NonFirst(int keyNumber, SessionKey sessionKey) {

        // Identical checks to validateAuthenticateEV2FirstParams apart from the capabilities
        // argument.
        int numberOfKeys = 5;

        if (!(keyNumber >= 0) || !(keyNumber <= numberOfKeys)) {
            throw new ParameterException(decode('\0', 329, 39).intern());
        }

        if (!(sessionKey != null)) {
            throw new ParameterException(decode('\0', 368, 27).intern());
        }

    }

    public static void validateNTAG424DNASDMOptions(int keyNo, boolean setUIDMirroringEnabled) {

        // Only when UID mirroring is requested does the key number matter, and then it must be
        // exactly 2. With mirroring off, any keyNo passes.
        if (setUIDMirroringEnabled) {
            if (!(keyNo == 2)) {
                throw new ParameterException(decode('\u7378', 861, 56).intern());
            }
        }

    }

    public static void validateUpdateBinaryParamsFor424DNA(int offset, byte[] data) {

        // Data must be non-null and non-empty before offset is checked. An offset of 0 with one
        // byte of data passes.
        if (!(data != null && data.length > 0)) {
            throw new ParameterException(decode('\0', 2400, 50).intern());
        }

        if (!(offset >= 0)) {
            throw new ParameterException(decode('\u2f39', 2450, 64).intern());
        }

    }

    /*
     * ------------------------------- NTAG424 DNA TT ---------------------------------
     */

    public static void validateNTAG424TTDNAFileNumber(int fileNumber) {

        // Accepts only 1, 2 or 3. File number 0 is rejected, unlike in validateFileNumber.
        if (!((fileNumber > 0) && (fileNumber <= 3))) {
            throw new ParameterException(decode('\0', 829, 32).intern());
        }

    }

    public static void validateSetConfigDFNameAndISOFileID(byte[] fileDFName,
                                                           byte[] fileIdentifier) {

        // A null or over-long DF name is rejected, but an empty name passes this check.
        if (fileDFName == null || fileDFName.length > 16) {
            throw new ParameterException(decode('\0', 395, 63).intern());
        }

        // fileIdentifier is optional. When present it must be exactly 2 bytes and must not be
        // {0x00,0x00} or {0xFF,0xFF}.
        if (fileIdentifier != null) {

            if (!(fileIdentifier.length == 2)) {
                throw new ParameterException(decode('\0', 1617, 22).intern());
            }

        }

        if (fileIdentifier != null) {
            if (!((!Arrays.equals(fileIdentifier, new byte[]{0x00, 0x00}))
                    && (!Arrays.equals(fileIdentifier, new byte[]{}))
                    && (!Arrays.equals(fileIdentifier, new byte[]{}))
                    && (!Arrays.equals(fileIdentifier, new byte[]{(byte) 0xFF, (byte) 0xFF})))) {
                throw new ParameterException(decode('\0', 1617, 22).intern());
            }
        }

    }

    public static void validateSetConfigDataGeneration(byte[] data, String name) {

        // Rejects null and empty data, with name appended to the shared prefix so the message
        // identifies the field.
        if (!(data != null && data.length != 0)) {
            throw new ParameterException(decode('\0', 943, 20).intern() + name);
        }

    }

    /**
     * Checks SDM settings for the TT variant. It mirrors validateFileSettings and additionally
     * requires a 3-byte TT status offset when TT status is enabled. Nothing beyond the null check
     * runs when SDM is disabled.
     */
    public static void validateNTAG424DNATTFileSettings(
            NTAG424DNATTFileSettings fileSettings) {

        if (!(fileSettings != null)) {
            throw new ParameterException(decode('\0', 2549, 34).intern());
        }

        if (fileSettings.isSDMEnabled()) {
            // Index 1 is read below, so the access rights must be exactly 2 bytes. The null test
            // short-circuits before length is read.
            if ((fileSettings.getSdmAccessRights() == null)
                    || !(fileSettings.getSdmAccessRights().length == 2)) {
                throw new ParameterException(decode('\0', 2583, 55).intern());
            }

            // Takes the high nibble of byte 1 as the meta-read right. The shift sign-extends a
            // negative byte, but the 0xF mask keeps only four bits. Example: 0xE2 gives 0xE.
            byte SDMMetaReadAccess = (byte) ((fileSettings.getSdmAccessRights()[1] >> (4) & 0xF));

            // A meta-read right of 0xE with UID mirroring enabled requires a 3-byte UID offset.
            if (((SDMMetaReadAccess == 0xE) && (fileSettings.isUIDMirroringEnabled()))) {

                if (!((fileSettings.getUidOffset() != null)
                        && (fileSettings.getUidOffset().length == 3))) {
                    throw new ParameterException(decode('\ua087', 2638, 50).intern());
                }
            }

            // The read counter offset is required only for the 0xE meta-read right. For 0x0 to 0x4
            // the PICC data offset is required instead, below.
            if ((SDMMetaReadAccess == 0xE)) {
                if (fileSettings.isSDMReadCounterEnabled()) {

                    if (!((fileSettings.getSdmReadCounterOffset() != null)
                            && (fileSettings.getSdmReadCounterOffset().length == 3))) {
                        throw new ParameterException(decode('\0', 2688, 63).intern());
                    }
                }
            }

            // The masked nibble is never negative, so this covers meta-read rights 0x0 to 0x4.
            if (SDMMetaReadAccess <= 0x4) {

                if (!((fileSettings.getPiccDataOffset() != null)
                        && (fileSettings.getPiccDataOffset().length == 3))) {
                    throw new ParameterException(decode('\0', 2751, 51).intern());
                }
            }

            if (fileSettings.isTTStatusEnabled()) {

                // Null and wrong length give the same message. The separate else branch is needed
                // so that length is never read on null.
                if ((fileSettings.getTtStatusOffset() != null)) {
                    if (!(fileSettings.getTtStatusOffset().length == 3)) {
                        throw new ParameterException(decode('\0', 3112, 55).intern());
                    }
                } else {
                    throw new ParameterException(decode('\0', 3112, 55).intern());
                }
            }

            // Takes the low nibble of byte 1 as the file-read right. Example: 0xE2 gives 2, and
            // 0xF means the MAC-related offsets below are not required.
            byte SDMFileReadAccess = (byte) (fileSettings.getSdmAccessRights()[1] & 0xF);
            if (!(SDMFileReadAccess == 0xF)) {
                // Any file-read right other than 0xF requires a 3-byte MAC input offset.
                if (!((fileSettings.getSdmMacInputOffset() != null)
                        && (fileSettings.getSdmMacInputOffset().length == 3))) {
                    throw new ParameterException(decode('\u3607', 2802, 60).intern());
                }

                // Encrypted file data additionally needs a 3-byte encryption offset, encryption
                // length and MAC offset. They are checked in that order, so the first one missing
                // determines the message.
                if (fileSettings.isSDMEncryptFileDataEnabled()) {

                    if ((fileSettings.getSdmEncryptionOffset() != null)) {
                        if (!(fileSettings.getSdmEncryptionOffset().length == 3)) {
                            throw new ParameterException(decode('\0', 2862, 67).intern());
                        }
                    } else {
                        throw new ParameterException(decode('\0', 2862, 67).intern());
                    }
                    if ((fileSettings.getSdmEncryptionLength() != null)) {
                        if (!(fileSettings.getSdmEncryptionLength().length == 3)) {
                            throw new ParameterException(decode('\u19e7', 2929, 67).intern());
                        }
                    } else {
                        throw new ParameterException(decode('\u19e7', 2929, 67).intern());
                    }

                    if ((fileSettings.getSdmMacOffset() != null)) {
                        if (!(fileSettings.getSdmMacOffset().length == 3)) {
                            throw new ParameterException(decode('\0', 2996, 54).intern());
                        }
                    } else {
                        throw new ParameterException(decode('\0', 2996, 54).intern());
                    }
                }

            }
            // Checked whenever SDM is on, whatever the access nibbles are. The limit must be
            // present and exactly 3 bytes.
            if (fileSettings.isSDMReadCounterLimitEnabled()) {

                if (fileSettings.getSdmReadCounterLimit() != null) {
                    if (!(fileSettings.getSdmReadCounterLimit().length == 3)) {
                        throw new ParameterException(decode('\ud1da', 3050, 62).intern());
                    }

                } else {
                    throw new ParameterException(decode('\ud1da', 3050, 62).intern());
                }

            }

        }

    }

    /**
     * Same SDM rules as validateNTAG424DNATTFileSettings without the TT status check. The caller
     * must pass settings that are internally consistent before the command is built.
     */
    public static void validateFileSettings(NTAG424DNAFileSettings fileSettings) {

        if (!(fileSettings != null)) {
            throw new ParameterException(decode('\0', 2549, 34).intern());
        }

        if (fileSettings.isSDMEnabled()) {
            if ((fileSettings.getSdmAccessRights() == null)
                    || !(fileSettings.getSdmAccessRights().length == 2)) {
                throw new ParameterException(decode('\0', 2583, 55).intern());
            }

            // High nibble of byte 1 is the meta-read right. Example: 0x4F gives 0x4, which makes
            // the PICC data offset required below.
            byte SDMMetaReadAccess = (byte) ((fileSettings.getSdmAccessRights()[1] >> (4) & 0xF));

            if (((SDMMetaReadAccess == 0xE) && (fileSettings.isUIDMirroringEnabled()))) {

                if (!((fileSettings.getUidOffset() != null)
                        && (fileSettings.getUidOffset().length == 3))) {
                    throw new ParameterException(decode('\ua087', 2638, 50).intern());
                }
            }

            if ((SDMMetaReadAccess == 0xE)) {
                if (fileSettings.isSDMReadCounterEnabled()) {

                    if (!((fileSettings.getSdmReadCounterOffset() != null)
                            && (fileSettings.getSdmReadCounterOffset().length == 3))) {
                        throw new ParameterException(decode('\0', 2688, 63).intern());
                    }
                }
            }

            // The lower bound always holds for the masked nibble, so this is the 0x0 to 0x4 range.
            if (SDMMetaReadAccess >= 0 && SDMMetaReadAccess <= 0x4) {

                if (!((fileSettings.getPiccDataOffset() != null)
                        && (fileSettings.getPiccDataOffset().length == 3))) {
                    throw new ParameterException(decode('\0', 2751, 51).intern());
                }
            }

            // Low nibble of byte 1 is the file-read right. Example: 0x4F gives 0xF, so the MAC
            // input and encryption offsets are skipped.
            byte SDMFileReadAccess = (byte) (fileSettings.getSdmAccessRights()[1] & 0xF);
            if (!(SDMFileReadAccess == 0xF)) {
                if (!((fileSettings.getSdmMacInputOffset() != null)
                        && (fileSettings.getSdmMacInputOffset().length == 3))) {
                    throw new ParameterException(decode('\u3607', 2802, 60).intern());
                }

                // The three encryption fields are checked in order. Each one is rejected both when
                // absent and when not 3 bytes.
                if (fileSettings.isSDMEncryptFileDataEnabled()) {

                    if ((fileSettings.getSdmEncryptionOffset() != null)) {
                        if (!(fileSettings.getSdmEncryptionOffset().length == 3)) {
                            throw new ParameterException(decode('\0', 2862, 67).intern());
                        }
                    } else {
                        throw new ParameterException(decode('\0', 2862, 67).intern());
                    }
                    if ((fileSettings.getSdmEncryptionLength() != null)) {
                        if (!(fileSettings.getSdmEncryptionLength().length == 3)) {
                            throw new ParameterException(decode('\u19e7', 2929, 67).intern());
                        }
                    } else {
                        throw new ParameterException(decode('\u19e7', 2929, 67).intern());
                    }

                    if ((fileSettings.getSdmMacOffset() != null)) {
                        if (!(fileSettings.getSdmMacOffset().length == 3)) {
                            throw new ParameterException(decode('\0', 2996, 54).intern());
                        }
                    } else {
                        throw new ParameterException(decode('\0', 2996, 54).intern());
                    }
                }

            }
            // This runs whether or not the file-read nibble is 0xF.
            if (fileSettings.isSDMReadCounterLimitEnabled()) {

                if (fileSettings.getSdmReadCounterLimit() != null) {
                    if (!(fileSettings.getSdmReadCounterLimit().length == 3)) {
                        throw new ParameterException(decode('\ud1da', 3050, 62).intern());
                    }

                } else {
                    throw new ParameterException(decode('\ud1da', 3050, 62).intern());
                }

            }

        }

    }

    /**
     * Only DataStandard settings get the SDM checks. Every other EV3 file type passes once it is
     * known to be non-null.
     */
    public static void validateFileSettingsForDESFireEV3C(DESFireEV3CFile.EV3CFileSettings fileSettings) {

        if (!(fileSettings != null)) {
            throw new ParameterException(decode('\0', 2549, 34).intern());
        }

        // The cast to StdEV3CDataFileSettings assumes every DataStandard settings object on this
        // path is that concrete class. Any other implementation would throw ClassCastException.
        if (fileSettings.type == DESFireEV3File.EV3FileType.DataStandard) {
            DESFireEV3CFile.EV3CDataFileSettings fileSettingsConv =
                    (DESFireEV3CFile.StdEV3CDataFileSettings) fileSettings;

            if (fileSettingsConv.isSDMEnabled()) {
                if ((fileSettingsConv.getSdmAccessRights() == null)
                        || !(fileSettingsConv.getSdmAccessRights().length == 2)) {
                    throw new ParameterException(decode('\0', 2583, 55).intern());
                }

                // Same nibble split as the other SDM checks: the high nibble of byte 1 is
                // meta-read, and the low nibble, taken below, is file-read.
                byte SDMMetaReadAccess = (byte) ((fileSettingsConv.getSdmAccessRights()[1] >> (4) & 0xF));

                if (((SDMMetaReadAccess == 0xE)
                        && (fileSettingsConv.isUIDMirroringEnabled()))) {

                    if (!((fileSettingsConv.getUidOffset() != null)
                            && (fileSettingsConv.getUidOffset().length == 3))) {
                        throw new ParameterException(decode('\ua087', 2638, 50).intern());
                    }
                }

                if ((SDMMetaReadAccess == 0xE)) {
                    if (fileSettingsConv.isSDMReadCounterEnabled()) {

                        if (!((fileSettingsConv.getSdmReadCounterOffset() != null)
                                && (fileSettingsConv.getSdmReadCounterOffset().length == 3))) {
                            throw new ParameterException(decode('\0', 2688, 63).intern());
                        }
                    }
                }

                // Meta-read rights 0x0 to 0x4 require a 3-byte PICC data offset.
                if (SDMMetaReadAccess >= 0 && SDMMetaReadAccess <= 0x4) {

                    if (!((fileSettingsConv.getPiccDataOffset() != null)
                            && (fileSettingsConv.getPiccDataOffset().length == 3))) {
                        throw new ParameterException(decode('\0', 2751, 51).intern());
                    }
                }

                byte SDMFileReadAccess = (byte) (fileSettingsConv.getSdmAccessRights()[1]
                        & 0xF);
                // Skipped when the file-read right is 0xF. Any other value needs the MAC input
                // offset, and the encryption fields too if encryption is enabled.
                if (!(SDMFileReadAccess == 0xF)) {
                    if (!((fileSettingsConv.getSdmMacInputOffset() != null)
                            && (fileSettingsConv.getSdmMacInputOffset().length == 3))) {
                        throw new ParameterException(decode('\u3607', 2802, 60).intern());
                    }

                    if (fileSettingsConv.isSDMEncryptFileDataEnabled()) {

                        if ((fileSettingsConv.getSdmEncryptionOffset() != null)) {
                            if (!(fileSettingsConv.getSdmEncryptionOffset().length == 3)) {
                                throw new ParameterException(decode('\0', 2862, 67).intern());
                            }
                        } else {
                            throw new ParameterException(decode('\0', 2862, 67).intern());
                        }
                        if ((fileSettingsConv.getSdmEncryptionLength() != null)) {
                            if (!(fileSettingsConv.getSdmEncryptionLength().length == 3)) {
                                throw new ParameterException(decode('\u19e7', 2929, 67).intern());
                            }
                        } else {
                            throw new ParameterException(decode('\u19e7', 2929, 67).intern());
                        }

                        if ((fileSettingsConv.getSdmMacOffset() != null)) {
                            if (!(fileSettingsConv.getSdmMacOffset().length == 3)) {
                                throw new ParameterException(decode('\0', 2996, 54).intern());
                            }
                        } else {
                            throw new ParameterException(decode('\0', 2996, 54).intern());
                        }
                    }

                }
                // Read counter limit rule, the same as in the other SDM checks.
                if (fileSettingsConv.isSDMReadCounterLimitEnabled()) {

                    if (fileSettingsConv.getSdmReadCounterLimit() != null) {
                        if (!(fileSettingsConv.getSdmReadCounterLimit().length == 3)) {
                            throw new ParameterException(decode('\ud1da', 3050, 62).intern());
                        }

                    } else {
                        throw new ParameterException(decode('\ud1da', 3050, 62).intern());
                    }

                }

            }
        }

    }

    /**
     * DESFire EV3 counterpart of validateFileSettingsForDESFireEV3C. It casts to
     * StdEV3DataFileSettings and applies the same SDM rules. Non-DataStandard types pass after the
     * null check.
     */
    public static void validateFileSettingsForDESFire(DESFireEV3File.EV3FileSettings fileSettings) {

        if (!(fileSettings != null)) {
            throw new ParameterException(decode('\0', 2549, 34).intern());
        }

        if (fileSettings.type == DESFireEV3File.EV3FileType.DataStandard) {
            DESFireEV3File.StdEV3DataFileSettings fileSettingsConv =
                    (DESFireEV3File.StdEV3DataFileSettings) fileSettings;

            if (fileSettingsConv.isSDMEnabled()) {
                if ((fileSettingsConv.getSdmAccessRights() == null)
                        || !(fileSettingsConv.getSdmAccessRights().length == 2)) {
                    throw new ParameterException(decode('\0', 2583, 55).intern());
                }

                // High nibble of access rights byte 1 gives the meta-read right. Example: 0xEF
                // gives 0xE, so the UID and read counter rules apply.
                byte SDMMetaReadAccess = (byte) ((fileSettingsConv.getSdmAccessRights()[1] >> (4) & 0xF));

                if (((SDMMetaReadAccess == 0xE)
                        && (fileSettingsConv.isUIDMirroringEnabled()))) {

                    if (!((fileSettingsConv.getUidOffset() != null)
                            && (fileSettingsConv.getUidOffset().length == 3))) {
                        throw new ParameterException(decode('\ua087', 2638, 50).intern());
                    }
                }

                if ((SDMMetaReadAccess == 0xE)) {
                    if (fileSettingsConv.isSDMReadCounterEnabled()) {

                        if (!((fileSettingsConv.getSdmReadCounterOffset() != null)
                                && (fileSettingsConv.getSdmReadCounterOffset().length == 3))) {
                            throw new ParameterException(decode('\0', 2688, 63).intern());
                        }
                    }
                }

                // Range 0x0 to 0x4 of the meta-read nibble requires the PICC data offset.
                if (SDMMetaReadAccess >= 0 && SDMMetaReadAccess <= 0x4) {

                    if (!((fileSettingsConv.getPiccDataOffset() != null)
                            && (fileSettingsConv.getPiccDataOffset().length == 3))) {
                        throw new ParameterException(decode('\0', 2751, 51).intern());
                    }
                }

                // File-read right from the low nibble. Example: 0xEF gives 0xF, so the MAC and
                // encryption offset checks below are skipped.
                byte SDMFileReadAccess = (byte) (fileSettingsConv.getSdmAccessRights()[1]
                        & 0xF);
                if (!(SDMFileReadAccess == 0xF)) {
                    if (!((fileSettingsConv.getSdmMacInputOffset() != null)
                            && (fileSettingsConv.getSdmMacInputOffset().length == 3))) {
                        throw new ParameterException(decode('\u3607', 2802, 60).intern());
                    }

                    // Encryption offset, length and MAC offset must all be present and 3 bytes
                    // long. They are checked in this order.
                    if (fileSettingsConv.isSDMEncryptFileDataEnabled()) {

                        if ((fileSettingsConv.getSdmEncryptionOffset() != null)) {
                            if (!(fileSettingsConv.getSdmEncryptionOffset().length == 3)) {
                                throw new ParameterException(decode('\0', 2862, 67).intern());
                            }
                        } else {
                            throw new ParameterException(decode('\0', 2862, 67).intern());
                        }
                        if ((fileSettingsConv.getSdmEncryptionLength() != null)) {
                            if (!(fileSettingsConv.getSdmEncryptionLength().length == 3)) {
                                throw new ParameterException(decode('\u19e7', 2929, 67).intern());
                            }
                        } else {
                            throw new ParameterException(decode('\u19e7', 2929, 67).intern());
                        }

                        if ((fileSettingsConv.getSdmMacOffset() != null)) {
                            if (!(fileSettingsConv.getSdmMacOffset().length == 3)) {
                                throw new ParameterException(decode('\0', 2996, 54).intern());
                            }
                        } else {
                            throw new ParameterException(decode('\0', 2996, 54).intern());
                        }
                    }

                }
                // Independent of both access nibbles: an enabled limit needs a 3-byte value.
                if (fileSettingsConv.isSDMReadCounterLimitEnabled()) {

                    if (fileSettingsConv.getSdmReadCounterLimit() != null) {
                        if (!(fileSettingsConv.getSdmReadCounterLimit().length == 3)) {
                            throw new ParameterException(decode('\ud1da', 3050, 62).intern());
                        }

                    } else {
                        throw new ParameterException(decode('\ud1da', 3050, 62).intern());
                    }

                }

            }
        }

    }

    /**
     * Checks one or two file renames. The first old/new number pair is mandatory, and the second
     * pair may be both 0xFF to mean unused. New ISO ids are optional, but the second one needs the
     * first. Checks run in a fixed order, so the first rule broken determines the message.
     */
    public static void validateFileRenamingConfiguration(
            FileRenamingConfigurationStructure fileRenamingConfigurationStructure) {

        if (!(fileRenamingConfigurationStructure != null)) {
            throw new ParameterException(decode('\ud621', 1674, 51).intern());
        }

        // The three disjuncts together reject 0xFF in either the old or the new first number.
        // Example: old 0x01, new 0xFF throws, and both 0xFF throws as well.
        if (((fileRenamingConfigurationStructure.getFirstFileOldNumber() == (byte) 0xFF)
                && !(fileRenamingConfigurationStructure.getFirstFileNewNumber() == (byte) 0xFF))
                || ((fileRenamingConfigurationStructure.getFirstFileNewNumber() == (byte) 0xFF)
                && !(fileRenamingConfigurationStructure.getFirstFileOldNumber() == (byte) 0xFF))
                || ((fileRenamingConfigurationStructure.getFirstFileNewNumber() == (byte) 0xFF)
                && (fileRenamingConfigurationStructure.getFirstFileOldNumber() == (byte) 0xFF))) {
            throw new ParameterException(decode('\0', 1725, 73).intern());
        }

        // Byte values compare signed, so 0x80 to 0xFF are negative and fail. Only 0 to 31 pass.
        if (!(fileRenamingConfigurationStructure.getFirstFileOldNumber() >= 0 && fileRenamingConfigurationStructure
                .getFirstFileOldNumber() <= 31)) {
            throw new ParameterException(decode('\u160a', 1798, 43).intern());
        }

        if (!(fileRenamingConfigurationStructure.getFirstFileNewNumber() >= 0 && fileRenamingConfigurationStructure
                .getFirstFileNewNumber() <= 31)) {
            throw new ParameterException(decode('\u3cd1', 1841, 43).intern());
        }

        // The second pair must be either both 0xFF (unused) or both other values. One 0xFF alone
        // throws. Example: old 0x02, new 0xFF throws.
        if (((fileRenamingConfigurationStructure.getSecondFileOldNumber() == (byte) 0xFF)
                && !(fileRenamingConfigurationStructure.getSecondFileNewNumber() == (byte) 0xFF))
                || ((fileRenamingConfigurationStructure.getSecondFileNewNumber() == (byte) 0xFF)
                && !(fileRenamingConfigurationStructure.getSecondFileOldNumber() == (byte) 0xFF))) {
            throw new ParameterException(decode('\0', 1884, 74).intern());
        }

        // 0xFF is exempt from the range check because it marks an unused second pair.
        if ((fileRenamingConfigurationStructure.getSecondFileOldNumber() != (byte) 0xFF)
                && !((fileRenamingConfigurationStructure.getSecondFileOldNumber() >= 0)
                && (fileRenamingConfigurationStructure.getSecondFileOldNumber() <= 31))) {
            throw new ParameterException(decode('\u8316', 1958, 44).intern());
        }

        if ((fileRenamingConfigurationStructure.getSecondFileNewNumber() != (byte) 0xFF)
                && !((fileRenamingConfigurationStructure.getSecondFileNewNumber() >= 0)
                && (fileRenamingConfigurationStructure.getSecondFileNewNumber() <= 31))) {
            throw new ParameterException(decode('\0', 2002, 44).intern());
        }

        // A first new id, when given, must be 2 bytes.
        if (!(fileRenamingConfigurationStructure.getFirstFileNewID() == null)) {
            if ((fileRenamingConfigurationStructure.getFirstFileNewID().length != 2)) {
                throw new ParameterException(decode('\u0bbc', 2046, 76).intern());
            }
        }

        // Also rejects the reserved ids {0x00,0x00} and {0xFF,0xFF}.
        if (fileRenamingConfigurationStructure.getFirstFileNewID() != null
                && (Arrays.equals(fileRenamingConfigurationStructure.getFirstFileNewID(),
                new byte[]{0x00, 0x00})
                || Arrays.equals(fileRenamingConfigurationStructure.getFirstFileNewID(),
                new byte[]{})
                || Arrays.equals(fileRenamingConfigurationStructure.getFirstFileNewID(),
                new byte[]{(byte) 0xFF, (byte) 0xFF}))) {
            throw new ParameterException(decode('\0', 2122, 65).intern());
        }

        // A second new id is accepted only if a first new id is also given.
        if (!(fileRenamingConfigurationStructure.getSecondFileNewID() == null)) {

            if (fileRenamingConfigurationStructure.getFirstFileNewID() == null) {
                throw new ParameterException(decode('\u81df', 2187, 70).intern());
            }

        }

        // Conversely, when a first new id is given and the second pair is in use, the second new
        // id becomes mandatory.
        if (!(fileRenamingConfigurationStructure.getFirstFileNewID() == null)) {
            if ((fileRenamingConfigurationStructure.getSecondFileOldNumber() != (byte) 0xFF)
                    && (fileRenamingConfigurationStructure.getSecondFileNewNumber()
                    != (byte) 0xFF)) {
                if (fileRenamingConfigurationStructure.getSecondFileNewID() == null) {
                    throw new ParameterException(decode('\u81df', 2187, 70).intern());
                }
            }
        }

        // The second new id must be 2 bytes and, checked next, must not be all zero or all 0xFF.
        if (!(fileRenamingConfigurationStructure.getSecondFileNewID() == null)) {
            if (!(fileRenamingConfigurationStructure.getSecondFileNewID().length == 2)) {
                throw new ParameterException(decode('\0', 2257, 77).intern());
            }
        }

        if (!(fileRenamingConfigurationStructure.getSecondFileNewID() == null)) {
            if ((Arrays.equals(fileRenamingConfigurationStructure.getSecondFileNewID(),
                    new byte[]{0x00, 0x00}))
                    || Arrays.equals(fileRenamingConfigurationStructure.getSecondFileNewID(),
                    new byte[]{})
                    || Arrays.equals(fileRenamingConfigurationStructure.getSecondFileNewID(),
                    new byte[]{})
                    || Arrays.equals(fileRenamingConfigurationStructure.getSecondFileNewID(),
                    new byte[]{(byte) 0xFF, (byte) 0xFF})) {
                throw new ParameterException(decode('\u8b29', 2334, 66).intern());
            }
        }

    }

    /**
     * Only a null check. The field rules live in validateFileRenamingConfiguration.
     */
    public static void validateFileRenamingConfigurationStructure(
            FileRenamingConfigurationStructure configurationStructure) {
        if (!(configurationStructure != null)) {
            throw new ParameterException(decode('\u2b31', 3201, 56).intern());
        }

    }

    public static void validateBlockNumber(int blockNum) {

        // Only the upper bound 255 is checked. Negative block numbers pass.
        if (!(blockNum <= 0xFF)) {
            throw new ParameterException(decode('\0', 4661, 20).intern());
        }

    }

    public static void validateCommunicationMode(MFPCard.CommunicationMode commMode) {
        // Rejects null and also the Unknown mode, so only concrete communication modes pass.
        if (!(commMode != null) || !(commMode != MFPCard.CommunicationMode.Unknown)) {
            throw new ParameterException(decode('\u7e85', 1072, 42).intern());
        }
    }

    /**
     * Checks proximity check options. The timeout must be 1 to 8 ms. Without a session key, the
     * caller must ask for the next command to be sent afterwards. Native and ISO authentication
     * always need a session key. Example: authType ISO with a null key fails at one of the two key
     * checks, whichever flag is set.
     */
    public static void validateProximityCheckParam(SessionKey sessionKey, int timeoutMs,
                                                   boolean sendNextCommandAfterProximityCheck,
                                                   IDESFireEV1.AuthType authType) {
        if (!(timeoutMs > 0 && timeoutMs <= 8)) {
            throw new ParameterException(decode('\u5984', 3750, 66).intern());
        }

        // An empty branch: with a session key present, the send-next flag does not matter here.
        if (sessionKey != null) {
            // do-nothing
        } else if (!sendNextCommandAfterProximityCheck) {
            throw new ParameterException(decode('\u27b3', 3816, 140).intern());
        }

        // Other auth types may go without a session key as long as the send-next flag is set.
        if (authType == IDESFireEV1.AuthType.Native || authType == IDESFireEV1.AuthType.ISO) {

            if (sessionKey == null) {
                throw new ParameterException(decode('\0', 3956, 89).intern());
            }

        }
    }

    public static void validateUIDForNXPDAMKeyDerivation(byte[] UID) {
        // The UID must be exactly 7 bytes. A null array throws NullPointerException instead.
        if (!(UID.length == 7)) {
            throw new ParameterException(decode('\u820c', 191, 27).intern());
        }

    }

    public static void validateISOFileID(byte[] ISOFileID) {

        // Must be exactly 2 bytes. The reserved ids 0000, 3F00, 3FFF and FFFF are rejected next
        // with the same message.
        if (ISOFileID == null || ISOFileID.length != 2) {
            throw new ParameterException(decode('\ub12a', 3349, 41).intern());
        }

        // Always true at this point, since null has already thrown above.
        if (ISOFileID != null) {
            if (Arrays.equals(ISOFileID, new byte[]{0x00, 0x00}) || Arrays.equals(ISOFileID, new byte[]{0x3F, 0x00})
                    || Arrays.equals(ISOFileID, new byte[]{0x3F, (byte) 0xFF})
                    || Arrays.equals(ISOFileID, new byte[]{(byte) 0xFF, (byte) 0xFF})) {
                throw new ParameterException(decode('\ub12a', 3349, 41).intern());
            }
        }

    }

    /**
     * Overload for DESFireFile settings: accepts only cyclic or linear record types.
     */
    public static void validateFileSettingsForRecordFile(DESFireFile.FileSettings settings) {

        if (!(settings != null)) {
            throw new ParameterException(decode('\0', 4277, 29).intern());
        }

        if (!((settings.type == DESFireFile.FileType.RecordCyclic)
                || (settings.type == DESFireFile.FileType.RecordLinear))) {
            throw new ParameterException(decode('\0', 4306, 45).intern());
        }

    }

    /**
     * Overload for MFPDESFireFile settings. Settings must be non-null, have a known communication
     * mode and be of type RECORD_FILE.
     */
    public static void validateFileSettingsForRecordFile(MFPDESFireFile.FileSettings settings) {

        if (settings == null) {
            throw new ParameterException(decode('\0', 963, 35).intern());
        }

        if (settings.getCommunicationMode() == MFPCard.CommunicationMode.Unknown) {
            throw new ParameterException(decode('\ub2b6', 998, 54).intern());
        }

        MFPDESFireFile.FileType recordFileType = MFPDESFireFile.FileType.RECORD_FILE;
        if (settings.getFileType() != recordFileType) {
            // The expected type is appended to the message so the caller sees which file type was
            // required.
            throw new ParameterException(decode('\u9c05', 1052, 20).intern() + recordFileType);
        }

    }

    public static void validateOffsetInRecordForRecordFile(int offsetInRecord) {

        if (!(offsetInRecord >= 0)) {
            throw new ParameterException(decode('\u0f60', 4214, 63).intern());
        }

    }

    public static void validateDataForRecordFile(byte[] recordData) {

        // Null and empty record data are reported with different messages. Only non-empty data
        // returns normally.
        if (recordData != null) {
            if (recordData.length != 0)
                return;
            throw new ParameterException(decode('\u2044', 4112, 39).intern());
        }

        throw new ParameterException(decode('\0', 4089, 23).intern());

    }

    public static void validateFileNumberForRecordFile(int fileNumber) {

        // Only the upper bound 31 is checked. Negative file numbers pass.
        if (fileNumber > 31) {
            throw new ParameterException(decode('\u21d3', 4151, 63).intern());
        }

    }

    public static void validateFileNumberForMFCMapping(int fileNumber) {

        // Same upper-bound-only rule as validateFileNumberForRecordFile, with its own message.
        if (fileNumber > 31) {
            throw new ParameterException(decode('\0', 4681, 36).intern());
        }

    }

    public static void validateMFCValuePairConfigurationLength(int length) {

        // Lengths up to 8 pass. Zero and negative lengths are not rejected.
        if (!(length <= 8)) {
            throw new ParameterException(decode('\0', 4764, 42).intern());
        }

    }

    public static void validateCommitReaderIDParameter(byte[] tmcTI) {
        // The reader id must be non-null and exactly 16 bytes. The empty if-branch is the
        // accepting path.
        if (tmcTI != null && tmcTI.length == 16) {
            // do-nothing
        } else {
            throw new ParameterException(decode('\0', 1114, 30).intern());
        }
    }

    public static void validateEV3CValueFileType(DESFireEV3CFile.EV3CFileSettings cFileSettings) {

        // Only the Value type passes. A null argument throws NullPointerException on the field
        // read.
        if (cFileSettings.type != DESFireEV3File.EV3FileType.Value) {
            throw new ParameterException(decode('\0', 4045, 44).intern());
        }

    }

    public static void validateTMACFileCreationWithISOFID(DESFireEV3File.EV3FileType type) {
        // Transaction MAC files are refused on the ISO-FID creation path. Every other type,
        // including null, passes.
        if (type == DESFireEV3File.EV3FileType.TransactionMac) {
            throw new ParameterException(decode('\uf9b4', 3426, 47).intern());
        }
    }

    public static void validateValueFileCreationWithISOFID(DESFireEV3File.EV3FileType type) {
        // Value files are likewise refused on the ISO-FID creation path.
        if (type == DESFireEV3File.EV3FileType.Value) {
            throw new ParameterException(decode('\u7705', 3390, 36).intern());
        }
    }

    /**
     * Checks the file number (0 to 31), non-null settings, a set communication mode, a 16-byte
     * key, and a write access of 0xF, in that order.
     */
    public static void validateCreateTMACParams(int fileNumber,
                                                MFPDESFireFile.TransactionMACFileSettings fileSettings,
                                                byte[] key) {
        validateFileNumber(fileNumber);

        if (fileSettings == null) {
            throw new ParameterException(decode('\0', 737, 31).intern());
        }

        if (fileSettings.getCommunicationMode() == null) {
            throw new ParameterException(decode('\0', 532, 36).intern());
        }

        // key is dereferenced without a null check, so a null key throws NullPointerException
        // rather than ParameterException.
        if (!(key.length == 16)) {
            throw new ParameterException(decode('\0', 768, 33).intern());
        }

        // Write access must be exactly 0xF. Any other nibble value is rejected.
        if (!(fileSettings.getWriteAccess() == 0xF)) {
            throw new ParameterException(decode('\0', 801, 28).intern());
        }

    }

    public static void validateUpdateAccessConditions(boolean changeMasterKeyRequired) {

        // Passing true throws, so only false is accepted.
        if (changeMasterKeyRequired) {
            throw new ParameterException(decode('\u0147', 4574, 87).intern());
        }

    }

    public static void validateGenerateMISmartAppMAC(byte[] applicationID, byte[] rndAppID) {
        // Application id must be non-null and 3 bytes, and rndAppID must be 32 bytes. rndAppID is
        // not null-checked.
        if (applicationID == null) {
            throw new ParameterException(decode('\0', 3675, 38).intern());
        }

        if (!(applicationID.length == 3)) {
            throw new ParameterException(decode('\u5f12', 3510, 38).intern());
        }

        if (!(rndAppID.length == 32)) {
            throw new ParameterException(decode('\ua6c7', 3713, 37).intern());
        }

    }

    /**
     * ISO-FID variant of the MAC check. On top of the 3-byte id and 32-byte random id, it requires
     * ISO file id support in the key settings, a 2-byte random ISO file id, and an optional DF
     * name of at most 16 bytes.
     */
    public static void validateGenerateMISmartAppMACWithISO(byte[] applicationID,
                                                            EV3ApplicationKeySettings keySettings, byte[] rndAppID,
                                                            byte[] rndISOFileID, byte[] applicationDFName) {
        if (applicationID == null) {
            throw new ParameterException(decode('\u513b', 3473, 37).intern());
        }

        if (!(applicationID.length == 3)) {
            throw new ParameterException(decode('\u5f12', 3510, 38).intern());
        }

        if (!(rndAppID.length == 32)) {
            throw new ParameterException(decode('\0', 3548, 47).intern());
        }

        if (!keySettings.isIsoFileIdentifierPresent()) {
            throw new ParameterException(decode('\0', 0, 66).intern());
        }

        if (rndISOFileID == null) {
            throw new ParameterException(decode('\u4fd2', 3595, 35).intern());
        }

        if (!(rndISOFileID.length == 2)) {
            throw new ParameterException(decode('\0', 3630, 45).intern());
        }

        // A null DF name is allowed. When present, the name may be 0 to 16 bytes.
        if (!(applicationDFName == null)) {
            if (!(applicationDFName.length <= 16)) {
                throw new ParameterException(decode('\ud2ad', 138, 53).intern());
            }
        }

    }

    public static void validateValueFileConfigurationStructure(ValueFileConfigurationStructure configurationStructure) {

        // Only a null check. validateSetValueConfigParams checks the limits and the value.
        if (!(configurationStructure != null)) {
            throw new ParameterException(decode('\u083a', 3257, 53).intern());
        }

    }

    public static void validateRandomIDTypeForNull(MFPCard.RandomIDType randomIDType) {
        if (!(randomIDType != null)) {
            throw new ParameterException(decode('\0', 3167, 34).intern());
        }
    }

    public static void validateGetTTStatusResponse(byte[] status) {
        // Unlike the other checks, an empty or null status throws AuthenticationException.
        if (!((status != null) && (status.length != 0))) {
            throw new AuthenticationException(decode('\u3484', 3310, 39).intern());
        }
    }

    public static void validateNTAG424DNAFileNumber(int fileNumber) {

        // Accepts only files 1, 2 and 3, the same range as validateNTAG424TTDNAFileNumber.
        if (!(fileNumber > 0 && fileNumber <= 3)) {
            throw new ParameterException(decode('\0', 829, 32).intern());
        }

    }

    public static void validatePDCap2DataLength(byte[] pdcapData) {

        // PD capability data must be exactly 2 bytes. Null falls into the throwing else branch.
        if (pdcapData != null && pdcapData.length == 2) {
            // do-nothing
        } else {
            throw new ParameterException(decode('\0', 1374, 86).intern());
        }

    }

    public static void validateforvalidATS(byte[] ats) {

        // ATS length must be 5 to 20 bytes inclusive. For example, 4 or 21 bytes throw.
        if (!(ats.length >= 5 && ats.length <= 20)) {
            throw new ParameterException(decode('\u8e97', 1343, 31).intern());
        }

    }

    private static void validateReadDataFileType(MFPDESFireFile.FileSettings settings) {

        // Allows data files and transaction MAC files, the two types readDataGetFileSize gives a
        // non-zero size.
        if (settings.fileType != MFPDESFireFile.FileType.DATA_FILE
                && settings.fileType != MFPDESFireFile.FileType.TRANSACTION_MAC_FILE) {
            throw new ParameterException(decode('\0', 512, 20).intern());
        }

    }

    /**
     * Derives the file size from the settings and delegates the range checks to
     * validateReadDataParams.
     */
    public static void validateReadDataParamsWithFileSettings(byte fileNumber, int offset, int length,
                                                              MFPDESFireFile.FileSettings settings) {

        if (settings == null) {
            throw new ParameterException(decode('\0', 737, 31).intern());
        }

        // The file type is checked first so that the cast below only happens for a known type.
        validateReadDataFileType(settings);

        // Any type that reaches this point and is not a data file is a transaction MAC file, so 12
        // is the default size.
        int fileSize = 12;

        if (settings.fileType == MFPDESFireFile.FileType.DATA_FILE) {

            // Example: a 32-byte data file with offset 30 lets validateReadDataParams accept
            // lengths 0 to 2.
            fileSize = ((MFPDESFireFile.DataFileSettings) settings).fileSize;
        }

        validateReadDataParams(settings.getCommunicationMode(), fileNumber, offset, length, fileSize);

    }

    public static void validateSetFailedAuthenticationParams(boolean CreditLimitEnabled, int MaximumCreditLimit,
                                                             int EnablingValue) {
        // Both limit checks apply only when the credit limit is enabled. Then the maximum must be
        // at least 1 and the enabling value at least 0.
        if (CreditLimitEnabled && !(MaximumCreditLimit > 0)) {
            throw new ParameterException(decode('\ua301', 1144, 48).intern());

        }

        if (CreditLimitEnabled && !(EnablingValue >= 0)) {
            throw new ParameterException(decode('\u6af0', 1192, 47).intern());
        }
    }

    public static void validateSetValueConfigParams(ValueFileConfigurationStructure valueFileConfigurationStructure) {
        if (valueFileConfigurationStructure == null) {
            throw new ParameterException(decode('\u2024', 1575, 42).intern());
        }
        // Checks the file number first, then the limit order, then that the value lies inside the
        // limits.
        validateFileNumber(valueFileConfigurationStructure.getFileNumber());

        // Equal limits are allowed, which leaves the value exactly one allowed choice.
        if (!(valueFileConfigurationStructure.getLowerLimit() <= valueFileConfigurationStructure.getUpperLimit())) {
            throw new ParameterException(decode('\u7097', 1460, 56).intern());
        }

        // Inclusive bounds. Example: lower 0 and upper 100 accept a value of 0 or 100, while 150
        // throws.
        if (!((valueFileConfigurationStructure.getValue() >= valueFileConfigurationStructure.getLowerLimit()) && (valueFileConfigurationStructure.getValue() <= valueFileConfigurationStructure.getUpperLimit()))) {
            throw new ParameterException(decode('\u1f85', 1516, 59).intern());
        }

    }

}
