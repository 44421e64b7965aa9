/*
 * Builds the byte payloads for MIFARE Plus set-configuration commands, one static method per kind
 * of setting. Each method starts its array with one of the option-code constants and packs its
 * fields at fixed offsets after it. Numbers and file IDs are encoded through the DataSerializer
 * obtained from ReaderContext.getProvider(), so a provider must be set before these methods are
 * called. The secure-messaging method hands its body and option code to the provider's
 * buildCommand instead of writing the code itself. Four static key chars, set once in the static
 * block, are shared only with decryptString.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import app.desfire.ReaderContext;

import exceptions.ParameterException;

public final class MFPSetConfigDataHelper {

    /**
     * Option codes that go in the first byte of a payload; OPTION_2 is also reused as a data byte
     * in the capability payload.
     */
    public static final byte OPTION_1 = 1;
    private static final byte OPTION_4 = 4; // Secure Messaging
    private static final byte OPTION_6 = 6;
    public static final byte OPTION_2 = 2;
    public static final byte OPTION_3 = 3;
    private static final byte OPTION_5 = 5; // Capability Data

    private static final byte OPTION_7 = 7; // TAG Tamper
    private static final byte OPTION_8 = 8; // File renaming Configuration Command
    private static final byte OPTION_9 = 9; // Set Configuration Value command
    private static final byte OPTION_10 = 10; // Failed Authentication Attempts counter
    private static final byte OPTION_11 = 11; // Set Hardware Configuration Command.

    private static final byte OPTION_0=0; // PICC Configuration
    /**
     * Produces 15 bytes: option 9, file number, lower limit, upper limit and value as 4 bytes
     * each, then the access flag byte; parameters are checked by the validator before anything is
     * encoded.
     */
    public static byte[] generateSetConfigDataForValueFile(ValueFileConfigurationStructure valueFileConfigurationStructure) {
        ParameterValidator.validateSetValueConfigParams(valueFileConfigurationStructure);
        // The cast keeps only the low 8 bits of the file number.
        byte fileID = (byte) valueFileConfigurationStructure.getFileNumber();
        byte[] lowerLimit = ((DataSerializer) ReaderContext.getProvider()).toFixedBytes(
                valueFileConfigurationStructure.getLowerLimit(), 4);
        byte[] upperLimit = ((DataSerializer) ReaderContext.getProvider()).toFixedBytes(
                valueFileConfigurationStructure.getUpperLimit(), 4);
        byte[] value = ((DataSerializer) ReaderContext.getProvider()).toFixedBytes(
                valueFileConfigurationStructure.getValue(), 4);
        boolean setFreeAccessToGetValueCommand = valueFileConfigurationStructure
                .isSetFreeAccessToGetValueCommand();
        boolean enableLimitedCreditCommand = valueFileConfigurationStructure
                .isEnableLimitedCreditCommand();
        /*
         * 0x00 - Free Access to GetValue Command disabled and Limited Credit
         * Command disabled.
         *
         * 0x01 - Free Access to GetValue Command disabled and Limited Credit
         * Command enabled.
         *
         * 0x02 - Free Access to GetValue Command enabled and Limited Credit
         * Command disabled.
         *
         * 0x03 - Free Access to GetValue Command enabled and Limited Credit
         * Command enabled.
         */
        int option = 0;
        // The flag byte equals (free access ? 2 : 0) | (limited credit ? 1 : 0); for example, free
        // access on and limited credit off gives 2.
        if (setFreeAccessToGetValueCommand) {
            if (enableLimitedCreditCommand) {
                option = 3;
            } else {
                option = 2;
            }
        } else {
            if (enableLimitedCreditCommand) {
                option = 1;
            } else {
                option = 0;
            }
        }
        byte[] outputData = new byte[15];
        outputData[0] = OPTION_9;
        outputData[1] = fileID;
        System.arraycopy(lowerLimit, 0, outputData, 2, 4);
        System.arraycopy(upperLimit, 0, outputData, 6, 4);
        System.arraycopy(value, 0, outputData, 10, 4);
        outputData[14] = (byte) option;
        return outputData;
    }

    /**
     * Payload length is 2 + count, where count starts at 2 for the first file's old and new
     * numbers, adds 2 for the first file's new ID and adds 2 or 4 for a second file. With both IDs
     * and a second file, count is 8, giving 10 bytes: 8, 0x03, old1, new1, id1, old2, new2, id2.
     */
    public static byte[] generateSetConfigDataForRenameFile(FileRenamingConfigurationStructure fileRenamingConfigurationStructure) {
        ParameterValidator.validateFileRenamingConfiguration(fileRenamingConfigurationStructure);
        int secondFileCount = 0;
        int firstFileCount = 0;
        // A second new number of -1 means no second file is renamed.
        if (fileRenamingConfigurationStructure.getSecondFileNewNumber() != -1) {
            secondFileCount = 1;
        }

        // Bit 0 is set when either new ID is given, and then both files' IDs are written.
        if (fileRenamingConfigurationStructure.getFirstFileNewID() != null || fileRenamingConfigurationStructure.getSecondFileNewID() != null) {
            firstFileCount = 1;
        }
        int count=2;
        byte option = 0x00;
        if (firstFileCount != 0) {
            count += 2;
            option |= 0x01;
        }
        if (secondFileCount != 0) {
            option |= 0x02;
            count += firstFileCount != 0 ? 4:2;

        }
        System.out.println(decryptString("").intern() + count);
        byte[] outputData = new byte[2 + count];
        outputData[0] = OPTION_8;
        outputData[1] = option;
        outputData[2] = fileRenamingConfigurationStructure.getFirstFileOldNumber();
        outputData[3] = fileRenamingConfigurationStructure.getFirstFileNewNumber();
        // Write position: 4 after the fixed header, moved to 6 once the first ID's two bytes are
        // in.
        int tempCount=4;

        if (firstFileCount != 0) {
            byte[] temp = fileRenamingConfigurationStructure
                    .getFirstFileNewID();
            temp = ((DataSerializer) ReaderContext.getProvider()).encodeFileId(temp);
            System.arraycopy(temp, 0, outputData, tempCount, 2);
            tempCount=6;
        }

        if (secondFileCount != 0) {
            outputData[tempCount] = fileRenamingConfigurationStructure
                    .getSecondFileOldNumber();
            outputData[tempCount + 1] = fileRenamingConfigurationStructure
                    .getSecondFileNewNumber();
            if (firstFileCount != 0) {
                byte[] temp = fileRenamingConfigurationStructure
                        .getSecondFileNewID();
                temp = ((DataSerializer) ReaderContext.getProvider()).encodeFileId(temp);
                // Offset 8 is right here because this branch only runs when the first ID moved the
                // position to 6 and the second file's numbers filled 6 and 7.
                System.arraycopy(temp, 0, outputData, 8, 2);
            }
        }
        return outputData;
    }

    /**
     * Three bytes: option 7, 1 if option is true and 0 otherwise, then the status byte as given.
     */
    public static byte[] generateTagTamperConfigData(boolean option, byte status) {
        byte[] outputData = new byte[3];
        outputData[0] = OPTION_7;
        if (option == false) {
            outputData[1] = 0;
        } else {
            outputData[1] = 1;
        }
        outputData[2] = status;
        return outputData;
    }

    /**
     * Six bytes: option 10, 1 when is32 and 0 otherwise, then both limits as 2 bytes each after
     * validation.
     */
    public static byte[] generateFailedAuthenticationCounterConfig(boolean is32, int failedPasswordComparisonAttempts, int msgToDisableCard) {
        ParameterValidator.validateSetFailedAuthenticationParams(is32, failedPasswordComparisonAttempts, msgToDisableCard);
        byte attemptsSize = 0;
        if (is32) {
            attemptsSize = 1;
        }
        byte[] passwordAttemptsLimit = ((DataSerializer) ReaderContext.getProvider()).toFixedBytes(failedPasswordComparisonAttempts, 2);
        byte[] pinAttemptsLimit = ((DataSerializer) ReaderContext.getProvider()).toFixedBytes(msgToDisableCard, 2);
        byte[] output = new byte[6];
        output[0] = OPTION_10;
        output[1] = attemptsSize;
        System.arraycopy(passwordAttemptsLimit, 0, output, 2, 2);
        System.arraycopy(pinAttemptsLimit, 0, output, 4, 2);
        return output;
    }

    /**
     * Two bytes: option 0, then the ID mode byte, which is 34 for LegacyRandomID, 2 for
     * ISOCompliantRandomID and 0 when uidBool is false.
     */
    public static byte[] generatePICCConfiguration(boolean uidBool,
                                                   MFPCard.RandomIDType randomIDType) {
        int uidByte = 0;
        if (uidBool) {
            // Checked before the switch, because switching on a null enum would throw
            // NullPointerException instead of ParameterException.
            if (randomIDType == null) {
                throw new ParameterException(
                        decryptString("")
                                .intern());
            }
        }

        byte[] outputData = new byte[2];
        outputData[0] = OPTION_0;
        if (uidBool) {
            switch (randomIDType) {
                case LegacyRandomID:
                    uidByte=34;
                    break;
                case ISOCompliantRandomID:
                    uidByte=2;
                    break;
                // Any other enum value leaves the mode byte at 0.
                default:
                    break;
            }
        }

        outputData[1] = (byte) uidByte;
        return outputData;
    }

    /**
     * The body is 0 and then 4 for mix mode or 0 otherwise; the provider joins it with OPTION_4,
     * so the option code is not in this array.
     */
    public static byte[] generateSecureMessagingConfig(boolean mixMode) {
        byte encOption = 0;
        if (mixMode == true) {
            encOption = 4;
        }
        byte[] outputData = new byte[2];
        outputData[0] = 0;
        outputData[1] = encOption;

        return ((DataSerializer) ReaderContext.getProvider()).buildCommand(OPTION_4, outputData);
    }

    /**
     * Eleven bytes, all zero except option 5 at index 0, 2 at index 5 when readTag is set, and the
     * first two capabilityData bytes at 9 and 10; capabilityData needs at least two elements.
     */
    public static byte[] generateCapabilityDataConfig(boolean readTag,
                                                      byte[] capabilityData) {
        byte[] outputData = new byte[11];
        outputData[0] = OPTION_5;
        if (readTag) {
            outputData[5] = OPTION_2;
        }
        outputData[9] = capabilityData[0];
        outputData[10] = capabilityData[1];
        return outputData;
    }

    /**
     * Two bytes: option 11, then 1 for StrongBackModulation and 0 for any other option; a null
     * hwOption throws NullPointerException at the switch.
     */
    public static byte[] generateHardwareConfigData(MFPCard.HardwareOption hwOption) {
        int enableStrongBackModulation = 0;
        switch (hwOption) {
            case StrongBackModulation:
                enableStrongBackModulation = 1;
                break;
            default:
                enableStrongBackModulation = 0;
                break;
        }

        byte[] outputData = new byte[2];
        outputData[0] = OPTION_11;
        outputData[1] = (byte) enableStrongBackModulation;
        return outputData;
    }

    /**
     * Passes the input through DataSerializer.scramble two chars at a time with the four static
     * keys.
     */
    private static String decryptString(String encryptedString) {
        char[] temp = encryptedString != null ? encryptedString.toCharArray()
                : null;
        char[] data = new char[temp.length];
        char[] characters = new char[2];
        int i = 0;
        while (i < temp.length) {
            characters[0] = temp[i];
            // Reads i + 1, so the input must have an even number of chars.
            characters[1] = temp[i + 1];
            // The pair is read back from the same array after the call, so scramble's output lands
            // in characters.
            DataSerializer.scramble(characters, keyA, keyD, keyB, keyC);
            data[i] = characters[0];
            data[i + 1] = characters[1];
            i = i + 2;
        }
        // the first decoded char holds the length of the text
        encryptedString = new String(data, 1, data[0]);
        return encryptedString;
    }

    /**
     * Set once in the static block and passed to scramble in the order keyA, keyD, keyB, keyC, not
     * in declaration order.
     */
    private static char keyA;
    private static char keyC;
    private static char keyD;
    private static char keyB;

    static {
        keyA = '\u3350';
        keyC = '\uef9e';
        keyD = '\u6fd1';
        keyB = '\ubce8';
    }

}
