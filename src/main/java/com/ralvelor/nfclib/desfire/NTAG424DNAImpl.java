package com.ralvelor.nfclib.desfire;

import android.support.v4.media.HexLog;
import android.support.v4.media.LogLine;

import androidx.fragment.app.d_2;

import java.util.Arrays;

import protobuf.lite.FlagStore;

import app.desfire.ReaderContext;

import app.desfire.CardType;

import app.crypto.ChannelRegistry;
import app.crypto.LogSink;

import exceptions.ParameterException;

import core.SessionKey;
import util.Logger;
import api.TagInfoProvider;
import util.BlockOps;

import ndef.NdefMessage2;

import api.SignatureVerifier;

import codec.DataSerializer;

class NTAG424DNAImpl implements INTAG424DNA {
    private final ReaderContext customModules;
    private final Logger mLogger;
    private static final String TAG = "";

    private static final byte NXP_VENDOR_ID = 0x04;

    private static final int TOTAL_USER_MEMORY = 416;

    private final NTAG424DNAHelper mNTAG424DNAHelper;

    private final byte[] ndefFileId = {(byte) 0x04, (byte) 0xE1}; // NDEF File ID on NTAG424 DNA
    private final byte[] appDFName = DESFireLightImpl.NDEF_APP_DFNAME;
    private static final String mPublicKey = "";

    // Character table and key used by decodeString.
    private static char[] encodedChars;
    private static long charKey;

    static {
        char[] chars = new char[2944];
        d_2.g("",
                "ISO-8859-1", chars, 0, 2944);
        encodedChars = chars;
        charKey = 1088995448629110873L;
    }

    /**
     * This function initializes the objects and the configuration for NTAG424DNAImpl operations.
     *
     * @param customModules The reader objects.
     */
    public NTAG424DNAImpl(ReaderContext customModules) {
        if (MFPSecureMessagingManager.getIns().isAuthenticated()) {
            // To reset the authenticated state & clear secure messaging session data.
            MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
        }
        this.customModules = customModules;
        this.mLogger = customModules.listener;
        DESFireLightContext.getInstance().setLogger(customModules.listener);
        ChainingAwareMIFAREAPDUHandler.INS.setAPDUHandler(customModules.reader);
        mNTAG424DNAHelper = new NTAG424DNAHelper(customModules);
    }

    // Decodes a string stored in the encoded character table.
    private static String decodeString(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * charKey ^ key);
        }
        return new String(chars);
    }

    private void logDebug(String message) {
        ((LogSink) mLogger).write(Logger.LogLevel.DEBUG, decodeString('\u3af0', 2666, 14).intern(), message);
    }

    private void logInfo(String message) {
        ((LogSink) mLogger).write(Logger.LogLevel.INFO, decodeString('\u3af0', 2666, 14).intern(), message);
    }

    private void logWarning(String message) {
        ((LogSink) mLogger).write(Logger.LogLevel.WARNING, decodeString('\u3af0', 2666, 14).intern(), message);
    }

    private void logError(String message) {
        ((LogSink) mLogger).write(Logger.LogLevel.ERROR, decodeString('\u3af0', 2666, 14).intern(), message);
    }

    /**
     * Verifies the originality signature of the card against its UID. If no card UID is returned,
     * the UID is taken from the version data.
     *
     * @return true if the signature is valid.
     */
    @Override
    public boolean doOriginalityCheck() {
        logDebug(decodeString('\0', 2680, 31).intern());
        byte[] cardUID = getCardUID();
        if (cardUID == null || cardUID.length == 0) {
            cardUID = Arrays.copyOfRange(getVersion(), 14, 21);
        }
        SignatureVerifier channelKeys = ((ChannelRegistry) this.customModules.channel).getSignatureVerifier();
        String publicKey = decodeString('\u8795', 2711, 114).intern();
        byte[] signature = readSignature();
        boolean result = ((SignatureVerifier) channelKeys).verify(publicKey, signature, cardUID);
        logDebug(new StringBuilder().append(decodeString('\0', 2825, 28).intern()).append(result).toString());
        return result;
    }

    /**
     * @return the reader used by this card instance.
     */
    @Override
    public TagInfoProvider getReader() {
        return (TagInfoProvider) customModules.reader.transport;
    }

    /**
     * This function unsets any AID or file selection and makes the Proximity Integrated Circuit Card
     * (PICC) level commands available.
     */
    @Override
    public void isoSelectPICC() {
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSelectPICCCommand());
    }

    /**
     * This function can be used to select an application with a given DF name.
     *
     * @param dfName is the DF name of the application to be selected.
     * @return A byte array containing the response of the selection.
     */
    @Override
    public byte[] isoSelectApplicationByDFName(byte[] dfName) {

        /** This function can be used to select an application with a give application ID.*/
        ParameterValidator.validateFileDFName(dfName);

        // Log the methodName and input data to be transmitted
        StringBuilder appendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 1782, 53), appendable), dfName, appendable));
        byte[] output = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPSelectApplicationByDFName(dfName));
        StringBuilder responseAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\ud783', 1835, 37), responseAppendable), output,
                responseAppendable));
        return output;
    }

    /**
     * This function can be used to select an application with a given file id.
     *
     * @param fileId This is the application file id to be selected.
     * @return A byte array containing the response of the selection.
     */
    @Override
    public byte[] isoSelectApplicationByFileID(byte[] fileId) {
        ParameterValidator.validateFileIdentifier(fileId);

        // Log the methodName and input data to be transmitted
        StringBuilder appendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 1872, 61), appendable), fileId, appendable));
        byte[] output = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPSelectApplicationOrFileCommand(fileId));
        StringBuilder responseAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\u3cb4', 1933, 37), responseAppendable), output,
                responseAppendable));
        return output;
    }

    /**
     * This function can be used to read the selected data file in plain communication mode.
     * Wrapping Class: MFPReadBinaryCommand.java
     *
     * @param offset is the position inside file from where the data read should start.
     * @param length is the number of the data bytes to be read.
     * @return A byte array containing the data read.
     */
    @Override
    public byte[] isoReadBinary(int offset, int length) {
        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\0', 1970, 34), appendable, offset);
        logDebug(LogLine.endWithNumber(decodeString('\0', 2004, 13), appendable, length));

        byte[] selectedAppByFileId = isoReadBinary(null, offset, length);
        return selectedAppByFileId;
    }

    /**
     * This function can be used to read the selected data file in plain communication mode.
     * Wrapping Class: MFPReadBinaryCommand.java
     *
     * @param fileId file ID (pass null if valid file is already selected).
     * @param offset is the position inside file from where the data read should start.
     * @param length is the number of the data bytes to be read.
     * @return A byte array containing the data read.
     */
    @Override
    public byte[] isoReadBinary(byte[] fileId, int offset, int length) {
        StringBuilder appendable = new StringBuilder();
        appendable.append(((DataSerializer) HexLog.label(decodeString('\u8051', 2017, 34), appendable)).encode(fileId));
        LogLine.appendNumber(decodeString('\ud29b', 2051, 8), appendable, offset);
        logDebug(LogLine.endWithNumber(decodeString('\0', 2059, 14), appendable, length));
        ParameterValidator.validateNonNegative(offset, decodeString('\u217e', 1433, 7).intern());
        ParameterValidator.validateNonNegative(length, decodeString('\u8b65', 2073, 12).intern());
        byte[] output = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadBinaryCommand(fileId, offset, length));
        StringBuilder responseAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\u0563', 2085, 24), responseAppendable), output,
                responseAppendable));
        return output;
    }

    /**
     * This function can be used to update the selected data file.
     * Wrapping Class: MFPUpdateBinaryCommand.java
     *
     * @param fileId file ID (pass null if valid file is already selected).
     * @param offset is the position inside file from where the data write should start.
     * @param data   data for writing into the file.
     */
    @Override
    public void isoUpdateBinary(byte[] fileId, int offset, byte[] data) {
        /** This function can be used to update the selected data file.*/
        ParameterValidator.validateUpdateBinaryParamsFor424DNA(offset, data);

        StringBuilder appendable = new StringBuilder();
        appendable.append(((DataSerializer) HexLog.label(decodeString('\0', 2109, 36), appendable)).encode(fileId));
        LogLine.appendNumber(decodeString('\ud29b', 2051, 8), appendable, offset);
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\uefc2', 2145, 7), appendable), data, appendable));
        MIFAREPrimeCommandController.INS.executeCommand(new MFPUpdateBinaryCommand(fileId, offset, data));
    }

    /**
     * To Authenticate EV2FirstMode
     *
     * @param keyNo           is the key number of the authentication key.
     * @param sessionKeyType  is the session key type for secure messaging.
     * @param key             is the authentication key.
     */
    @Override
    public void authenticateEV2First(int keyNo, SessionKey sessionKeyType, byte[] key) {
        /** To Authenticate EV2FirstMode*/

        // Log the methodName and input data to be transmitted
        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\0', 0, 57), appendable, keyNo);
        appendable.append(decodeString('\u3111', 57, 11).intern());
        appendable.append(sessionKeyType);
        // The authentication key bytes are kept out of the log.
        appendable.append(decodeString('\0', 68, 20));
        logDebug(appendable.toString());

        ParameterValidator.validateAuthenticateEV2FirstParams(keyNo, sessionKeyType, key);
        new AESSecureMessagingTypeInitializer(this.customModules).initialize((byte) keyNo, key, sessionKeyType);
        logDebug(decodeString('\u09da', 88, 37).intern());
    }

    /**
     * To Authenticate EV2 NonFirst Mode
     *
     * @param keyNo          is the key number of the authentication key.
     * @param sessionKeyType Mutual authentication Scheme to be used for Non first authenticate.
     */
    @Override
    public void authenticateEV2NonFirst(int keyNo, SessionKey sessionKeyType) {
        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\0', 125, 60), appendable, keyNo);
        logDebug(appendable.append(decodeString('\u3111', 57, 11).intern()).append(sessionKeyType).toString());
        ParameterValidator.validateAuthenticateEV2NonFirst(keyNo, sessionKeyType);
        new AESSecureMessagingTypeInitializer(this.customModules).setNonFirstAuthentication(true)
                .initialize((byte) keyNo, null, sessionKeyType);
        logDebug(decodeString('\0', 185, 40).intern());
    }

    /**
     * To Authenticate LRP First Mode
     *
     * @param keyNumber is the key number of the authentication key.
     * @param key       passed as the last argument of the LRP initializer.
     * @param mPCDrnd   passed as the key argument of the LRP initializer.
     */
    @Override
    public void authenticateLRPFirst(int keyNumber, byte[] key, byte[] mPCDrnd) {
        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\u90fa', 225, 57), appendable, keyNumber);
        appendable.append(((DataSerializer) HexLog.label(decodeString('\0', 282, 7), appendable)).encode(key));
        // The bytes passed as the authentication key are kept out of the log.
        appendable.append(decodeString('\0', 68, 20));
        logDebug(appendable.toString());

        ParameterValidator.validateAuthenticateLRPFirstParams(keyNumber, key, mPCDrnd);
        new LRPSecureMessagingTypeInitializer(this.customModules).initialize((byte) keyNumber, mPCDrnd, key);
        logDebug(decodeString('\u5aae', 289, 37).intern());
    }

    /**
     * To Authenticate LRP NonFirst Mode
     *
     * @param keyNumber is the key number of the authentication key.
     * @param key       passed as the last argument of the LRP initializer.
     */
    @Override
    public void authenticateLRPNonFirst(int keyNumber, byte[] key) {
        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\0', 326, 60), appendable, keyNumber);
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 282, 7), appendable), key, appendable));
        ParameterValidator.validateAuthenticateLRPNonFirstParams(keyNumber, key);
        new LRPSecureMessagingTypeInitializer(this.customModules).setNonFirstAuthentication(true)
                .initialize((byte) keyNumber, null, key);
        logDebug(decodeString('\uc344', 386, 40).intern());
    }


    /**
     * This command allows the user to change all the access parameters of a File.
     *
     * @param fileNo                 is the file number of the file whose settings are changed.
     * @param fileSettingsParameters A Reference to the new File Settings to be Set .
     */
    @Override
    public void changeFileSettings(int fileNo, NTAG424DNAFileSettings fileSettingsParameters) {

        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\uee06', 1248, 47), appendable, fileNo);
        logDebug(appendable.append(decodeString('\0', 1295, 14).intern()).append(fileSettingsParameters).toString());

        ParameterValidator.validateNTAG424DNAFileNumber(fileNo);
        ParameterValidator.validateFileSettings(fileSettingsParameters);
        ParameterValidator.validateNTAG424DNASDMOptions(fileNo, fileSettingsParameters.isSDMEnabled());
        NTAG424DNAFileSettings existingFileSettings = getFileSettings(fileNo);
        MIFAREPrimeCommandController.INS.executeCommand(new MFPChangeFileSettings(fileNo, fileSettingsParameters, existingFileSettings));
        logDebug(decodeString('\uc7b7', 1309, 32).intern());
    }

    /**
     * To Change the Key data
     *
     * @param keyNo                 is the key number of the key to be changed.
     * @param oldKey                the current key.
     * @param newKey                the new key.
     * @param keyVersion             key version for new key.
     */
    @Override
    public void changeKey(int keyNo, byte[] oldKey, byte[] newKey, byte keyVersion) {
        ParameterValidator.validateNullOrEmpty(oldKey);
        ParameterValidator.validateNullOrEmpty(newKey);
        ParameterValidator.validateKeyLength(oldKey);
        ParameterValidator.validateKeyLength(newKey);
        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\ub19f', 1089, 36), appendable, keyNo);
        appendable.append(((DataSerializer) HexLog.label(decodeString('\0', 1125, 12), appendable)).encodeKey(oldKey));
        appendable.append(((DataSerializer) HexLog.label(decodeString('\uccc3', 1137, 8), appendable)).encodeKey(newKey));
        BlockOps blockOps = HexLog.label(decodeString('\0', 1145, 16), appendable);
        byte[] keyVersionBytes = {keyVersion};
        logDebug(HexLog.hex((DataSerializer) blockOps, keyVersionBytes, appendable));
        MIFAREPrimeCommandController.INS.executeCommand(new MFPChangeKeyCommand(keyNo, oldKey, newKey, keyVersion));
        logDebug(decodeString('\u8b17', 1161, 22).intern());
    }

    /**
     * To get the card UID.
     * Wrapping Class MFPGetCardUIDCommand.java
     *
     * @return the card UID.
     */
    @Override
    public byte[] getCardUID() {
        logDebug(decodeString('\ued09', 2579, 24).intern());

        byte[] response = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetCardUIDCommand());
        StringBuilder appendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\ua629', 2603, 19), appendable), response, appendable));
        return response;
    }

    /**
     * To get the delivery type of the card as a string.
     *
     * @return The type of card delivery as a string.
     */
    @Override
    public String getDeliveryType() {
        return decodeString('\u95b1', 2622, 10).intern();
    }

    /**
     * To get the file counters of a file with secure dynamic messaging enabled.
     *
     * @param fileNo file number of the file.
     * @return the file counters read from the card.
     */
    @Override
    public byte[] getFileCounters(int fileNo) {
        logDebug(decodeString('\0', 2351, 29).intern());
        ParameterValidator.validateNTAG424DNAFileNumber(fileNo);
        NTAG424DNAFileSettings fileSettings = getFileSettings(fileNo);
        if (fileSettings != null && fileSettings.isSDMEnabled()) {
            byte[] counters = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new NTAG424GetFileCounters(fileNo,
                    fileSettings));
            StringBuilder appendable = new StringBuilder();
            logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 2419, 24), appendable), counters, appendable));
            return counters;
        }
        throw new ParameterException(decodeString('\0', 2380, 39).intern());
    }

    /**
     * To get the file settings of the file.
     * Wrapping Class : MFPGetFileSettings.java
     *
     * @param fileNo      Card file no of the file for which the settings are to be retrieved.
     * @return the file settings of the file.
     */
    @Override
    public NTAG424DNAFileSettings getFileSettings(int fileNo) {
        StringBuilder appendable = new StringBuilder();
        logDebug(LogLine.endWithNumber(decodeString('\0', 1341, 44), appendable, fileNo));
        // Check for valid range of fileNo
        ParameterValidator.validateNTAG424DNAFileNumber(fileNo);
        byte[] response = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetFileSettings(fileNo));

        StringBuilder responseAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 1385, 19), responseAppendable), response,
                responseAppendable));
        logDebug(decodeString('\uef8e', 1404, 29).intern());

        NTAG424DNAFileSettings retVal = NTAG424DNAFileSettingsHelper.parse(response);

        return retVal;
    }

    /**
     * To get the version of a key.
     *
     * @param keyNo the key number.
     * @return the key version.
     */
    @Override
    public byte getKeyVersion(int keyNo) {
        StringBuilder appendable = new StringBuilder();
        logDebug(LogLine.endWithNumber(decodeString('\u19e3', 1183, 40), appendable, keyNo));
        byte keyVersion = ((Byte) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetKeyVersionCommand((byte) keyNo)))
                .byteValue();
        StringBuilder responseAppendable = new StringBuilder();
        logDebug(LogLine.endWithNumber(decodeString('\0', 1223, 25), responseAppendable, keyVersion));
        return keyVersion;
    }

    /**
     * This function can be used to retrieve the version of the used PICC.
     *
     * @return the raw version data of the PICC.
     */
    @Override
    public byte[] getVersion() {
        logDebug(decodeString('\0', 426, 21).intern());
        byte[] version = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetVersionCommand());
        StringBuilder responseAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\udbec', 447, 37), responseAppendable), version,
                responseAppendable));
        return version;
    }

    /**
     * To get the manufacturer UID of the card, read with getCardUID().
     *
     * @return The card UID.
     */
    @Override
    public byte[] getManufacturerUID() {
        return getCardUID();
    }

    /**
     * To get the total memory available in the selected card as bytes.
     *
     * @return the total memory available in the selected card as bytes .
     */
    @Override
    public int getTotalMemory() {
        return TOTAL_USER_MEMORY;
    }

    @Override
    public byte[] getUID() {
        logDebug(decodeString('\0', 2632, 19).intern());
        byte[] response = new MFPGetUID(this.customModules).getUID();
        StringBuilder appendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\u466a', 2651, 15), appendable), response, appendable));
        return response;
    }

    @Override
    public CardType getType() {
        return CardType.NTAG424DNA;
    }

    @Override
    public boolean isNXP() {
        return getVersion()[0] == NXP_VENDOR_ID ? true : false;
    }

    /**
     * This function can be used to read the data from the given data file.
     *
     * @param fileNumber is the file number of the data file from which the data has to be read.
     * @param offset     is the position inside file from where the data read should start.
     * @param length     is the number of the data bytes to be read.
     * @return A byte array containing the data read.
     */
        @Override
        public byte[] readData(int fileNumber, int offset, int length) {
            ParameterValidator.validateNTAG424DNAFileNumber(fileNumber);
            ParameterValidator.validateNonNegative(offset, decodeString('\u217e', 1433, 7).intern());
            ParameterValidator.validateNonNegative(length, decodeString('\0', 1440, 7).intern());

            StringBuilder appendable = new StringBuilder();
            LogLine.appendNumber(decodeString('\u0cc8', 1447, 34), appendable, fileNumber);
            LogLine.appendNumber(decodeString('\0', 1481, 9), appendable, offset);

            logDebug(LogLine.endWithNumber(decodeString('\uea93', 1490, 9), appendable, length));

            // Obtain NTAG424DNAFileSettings
            NTAG424DNAFileSettings ntag424DNAFileSettings = getFileSettings(fileNumber);

            // Execute secure data reading logic in the helper class
            byte[] data = this.mNTAG424DNAHelper.readDataHelper(fileNumber, length, offset, ntag424DNAFileSettings);


        StringBuilder responseAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 1499, 21), responseAppendable), data,
                responseAppendable));
        return data;
    }


    /**
     * This function can be used to read the data from the given data file, with the given secure
     * communication mode and access rights.
     *
     * @param fileNumber            Data file number to be read.
     * @param offset                Offset value to start reading.
     * @param dataLength            Data length to be read (N Bytes).
     * @param commMode              Communication mode.
     * @param readAccessRightsValue The access rights value.
     * @param readKeyNo             The access rights key number.
     * @return data Read will be returned.
     */
    @Override
    public byte[] readData(int fileNumber, int offset, int dataLength, MFPCard.CommunicationMode commMode,
                           byte readAccessRightsValue, byte readKeyNo) {
        ParameterValidator.validateNTAG424DNAFileNumber(fileNumber);
        ParameterValidator.validateNonNegative(offset, decodeString('\u217e', 1433, 7).intern());
        ParameterValidator.validateNonNegative(dataLength, decodeString('\0', 1440, 7).intern());
        ParameterValidator.validateNotNull(commMode);
        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\0', 1520, 51), appendable, fileNumber);
        LogLine.appendNumber(decodeString('\0', 1481, 9), appendable, offset);
        LogLine.appendNumber(decodeString('\uea93', 1490, 9), appendable, dataLength);
        appendable.append(decodeString('\0', 1571, 11).intern());
        appendable.append(commMode);
        LogLine.appendNumber(decodeString('\0', 1582, 13), appendable, readAccessRightsValue);
        logDebug(LogLine.endWithNumber(decodeString('\uf7cb', 1595, 18), appendable, readKeyNo));

        // Obtain NTAG424DNAFileSettings
        NTAG424DNAFileSettings ntag424DNAFileSettings = getFileSettings(fileNumber);
        if (ntag424DNAFileSettings == null) {
            throw new ParameterException(decodeString('\0', 1613, 37).intern());
        }
        ParameterValidator.validateNullOrEmpty(MFPDESFireFile.FileSettings.toByteArray(ntag424DNAFileSettings));

        ParameterValidator.validateDataFileType(ntag424DNAFileSettings);
        int securedFileEncryptedDataSize = ParameterValidator.readDataGetFileSize(ntag424DNAFileSettings);

        // Execute secure data reading logic in the helper class
        byte[] data = mNTAG424DNAHelper.readDataWithCommModeAndAccessRightsHelper(fileNumber, dataLength, offset, commMode, readAccessRightsValue, readKeyNo, securedFileEncryptedDataSize);

        StringBuilder responseAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 1499, 21), responseAppendable), data,
                responseAppendable));

        return data;
    }

    /**
     * This function can be used to read the data of a data file with the given file settings.
     *
     * @param fileNumber Data file number to be read.
     * @param offset is the position inside file from where the data read should start.
     * @param dataLength     is the number of the data bytes to be read.
     * @param fileSetting is Settings available for the file specified.
     * @return A byte array containing the data read.
     */
    @Override
    public byte[] readData(int fileNumber, int offset, int dataLength, NTAG424DNAFileSettings fileSetting) {
        ParameterValidator.validateNTAG424DNAFileNumber(fileNumber);
        ParameterValidator.validateNonNegative(offset, decodeString('\u217e', 1433, 7).intern());
        ParameterValidator.validateNonNegative(dataLength, decodeString('\0', 1440, 7).intern());
        ParameterValidator.validateFileSettings(fileSetting);
        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\u0cc8', 1447, 34), appendable, fileNumber);
        LogLine.appendNumber(decodeString('\0', 1481, 9), appendable, offset);
        logDebug(LogLine.endWithNumber(decodeString('\uea93', 1490, 9), appendable, dataLength));
        byte[] data = mNTAG424DNAHelper.readDataHelper(fileNumber, dataLength, offset, fileSetting);
        StringBuilder responseAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 1499, 21), responseAppendable), data,
                responseAppendable));
        return data;
    }

    /**
     * This function can be used to read the NDEF data file.
     * The application and the NDEF file are selected, the two length bytes are read and then
     * the NDEF message of that length is read.
     *
     * @return An {@link NdefMessage2} object containing the NDEF message read from the file,
     * or null if no length bytes could be read.
     */
    @Override
    public NdefMessage2 readNDEF() {
        logDebug(decodeString('\0', 2890, 15).intern());

        isoSelectApplicationByDFName(appDFName);
        isoSelectApplicationByFileID(ndefFileId);

        byte[] lengthBytes = isoReadBinary(0, 2);

        if (lengthBytes == null || (lengthBytes.length == 0)) {
            logDebug(decodeString('\uf42d', 2922, 22).intern());
            return null;
        }

        byte[] decodedLengthBytes = ((DataSerializer) ReaderContext.getProvider()).decode(lengthBytes);
        int ndefLength = ((DataSerializer) ReaderContext.getProvider()).length(decodedLengthBytes);

        byte[] ndefData = isoReadBinary(2, ndefLength);

        StringBuilder responseAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 2905, 17), responseAppendable), ndefData,
                responseAppendable));

        return new FlagStore(ndefData);
    }

    /**
     * This function can be used to write an NDEF message to the NDEF data file.
     * The application and the NDEF file are selected and the message is written with two leading length bytes.
     *
     * @param ndefMessage the NDEF message to be written.
     */
    @Override
    public void writeNDEF(NdefMessage2 ndefMessage) {
        logDebug(decodeString('\0', 2853, 16).intern());

        isoSelectApplicationByDFName(appDFName);
        isoSelectApplicationByFileID(ndefFileId);

        ParameterValidator.validateNotNull(ndefMessage);
        // Add NDEF Length before writing the data
        byte[] ndefMessageData = ((FlagStore) ndefMessage).toByteArray2();
        BlockOps byteArrayEncoder = ReaderContext.getProvider();
        byte[][] lengthAndData = new byte[2][];
        lengthAndData[0] = new byte[]{(byte) (ndefMessageData.length >> 8), (byte) ndefMessageData.length};
        lengthAndData[1] = ndefMessageData;

        isoUpdateBinary(null, 0, ((DataSerializer) byteArrayEncoder).encodeFrame(lengthAndData));

        logDebug(decodeString('\u6a7c', 2869, 21).intern());
    }

    /**
     * This function can be used to read the originality signature of the card.
     * Depending on the card version, authentication is required first.
     *
     * @return the signature read from the card.
     */
    @Override
    public byte[] readSignature() {
        logDebug(decodeString('\u22d7', 2152, 32).intern());
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        BlockOps blockOps = ReaderContext.getProvider();
        byte[] version = getVersion();
        // Hex of the version bytes 14 to 20, the UID part of the version data.
        String versionUid = ((DataSerializer) blockOps).encode(version).substring(28, 42);
        logDebug(new StringBuilder().append(decodeString('\0', 2184, 6).intern()).append(versionUid)
                .append(decodeString('\u7a63', 2190, 11).intern()).append(authenticated).toString());
        if (versionUid.equals(decodeString('\0', 2201, 14).intern()) && !authenticated) {
            throw new ParameterException(decodeString('\u5988', 2215, 91).intern());
        }
        byte[] signature = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadSignatureCommand());
        StringBuilder appendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\uad0c', 2306, 26), appendable), signature, appendable));
        logDebug(new StringBuilder().append(decodeString('\uff59', 2332, 19).intern()).append(signature.length).toString());
        return signature;
    }

    /**
     * This function can be used to set the requested hardware configuration of the PICC.
     *
     * @param option is the hardware configuration option as enum defined in of {@link MFPCard.HardwareOption}.
     */

    @Override
    public void setHardwareConfiguration(MFPCard.HardwareOption option) {
        ParameterValidator.validateHardwareOptionForNull(option);
        StringBuilder stringBuilder = new StringBuilder().append(decodeString('\u85e9', 988, 61).intern())
                .append(option.toString());
        logDebug(LogLine.end(decodeString('\u390d', 926, 1), stringBuilder));
        byte[] setConfigData = MFPSetConfigDataHelper.generateHardwareConfigData(option);
        byte optionByte = setConfigData[0];
        byte[] setConfigPayload= null;
        if (setConfigData.length > 1) {
            setConfigPayload = Arrays.copyOfRange(setConfigData, 1, setConfigData.length);
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(optionByte, setConfigPayload));
        logDebug(decodeString('\ue986', 1049, 40).intern());

   }

    /**
     * This function can be used to set the PICC configuration.
     *
     * @param isEnable selects the configuration value sent with configuration option 0.
     */

    @Override
    public void setPICCConfiguration(boolean isEnable) {
        logDebug(new StringBuilder().append(decodeString('\0', 484, 49).intern()).append(isEnable).toString());
        byte[] configData;
        if (isEnable){
             configData = new byte[] {2};
        } else {
             configData = new byte[] {0};
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand((byte) 0, configData));
        logDebug(decodeString('\0', 533, 34).intern());
    }

    /**
     * This function can be used to set the secure messaging configuration of the PICC.
     *
     * @param isLegacySecureMessagingEnabled whether legacy secure messaging is enabled.
     */
    @Override
    public void setSecureMessagingConfig(boolean isLegacySecureMessagingEnabled) {

        logDebug(new StringBuilder().append(decodeString('\u8a8b', 567, 56).intern())
                .append(isLegacySecureMessagingEnabled).toString());
        byte[] setConfigData = MFPSetConfigDataHelper.generateSecureMessagingConfig(isLegacySecureMessagingEnabled);

        StringBuilder appendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 623, 32), appendable), setConfigData, appendable));
        ParameterValidator.validateSetConfigDataGeneration(setConfigData, decodeString('\0', 655, 25).intern());

        byte optionByte = setConfigData[0];
        byte[] setConfigPayload= null;
        if (!(setConfigData.length < 2)) {
            setConfigPayload = Arrays.copyOfRange(setConfigData, 1, setConfigData.length);
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(optionByte, setConfigPayload));
        logDebug(decodeString('\uf863', 680, 38).intern());
    }

    /**
     * This function can be used to set the capability data configuration of the PICC.
     * The length of the capability data is validated before it is sent.
     *
     * @param isWritable         whether the capability data is writable.
     * @param fileCapabilityData the capability data value.
     */

    @Override
    public void setCapabilityData(boolean isWritable, byte[] fileCapabilityData) {

        ParameterValidator.validatePDCap2DataLength(fileCapabilityData);

        StringBuilder stringBuilderInternal = new StringBuilder();
        stringBuilderInternal.append(decodeString('\0', 718, 44).intern()).append(isWritable);
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\uac10', 762, 12), stringBuilderInternal),
                fileCapabilityData, stringBuilderInternal));

        byte[] configData = MFPSetConfigDataHelper.generateCapabilityDataConfig(isWritable, fileCapabilityData);
        byte configOption = configData[0];
        byte[] optionData= null;
        if (configData.length > 1) {
            optionData = Arrays.copyOfRange(configData, 1, configData.length);
        }

        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configOption, optionData));
        logDebug(decodeString('\0', 774, 30).intern());
   }

    /**
     * This function can be used to set the configuration for failed authentication counter for the PICC card.
     *
     * @param isFailedAuthenticateCounterEnabled   whether the failed authentication counter is enabled.
     * @param failedAuthenticateCount The Limit for the failed authentication counter .
     * @param authDelay               the delay used once the authentication counter is exceeded.
     */
    @Override
    public void setFailedAuthenticationCounterConfiguration(boolean isFailedAuthenticateCounterEnabled, int failedAuthenticateCount, int authDelay) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(decodeString('\0', 804, 88).intern());
        stringBuilder.append(isFailedAuthenticateCounterEnabled);
        LogLine.appendNumber(decodeString('\u29d3', 892, 15), stringBuilder, failedAuthenticateCount);
        LogLine.appendNumber(decodeString('\u6ac9', 907, 19), stringBuilder, authDelay);
        logDebug(LogLine.end(decodeString('\u390d', 926, 1), stringBuilder));

        byte[] setConfigData = MFPSetConfigDataHelper.generateFailedAuthenticationCounterConfig(isFailedAuthenticateCounterEnabled, failedAuthenticateCount, authDelay);
        ParameterValidator.validateSetConfigDataGeneration(setConfigData, decodeString('\0', 655, 25).intern());
        byte configurationOption = setConfigData[0];
        byte[] setConfigPayload = null;
        if (setConfigData.length > 1) {
            setConfigPayload = Arrays.copyOfRange(setConfigData, 1, setConfigData.length);
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption, setConfigPayload));
        logDebug(decodeString('\uf1da', 927, 61).intern());
    }

    /**
     * Verifies a secure dynamic messaging MAC in AES mode.
     *
     * @return true if the MAC is valid.
     */
    @Override
    public boolean verifySecureDynamicMessagingMacWithAESMode(byte[] macInput, byte[] uid, byte[] readCounter,
                                                             byte[] key, byte[] mac) {
        logDebug(decodeString('\u224c', 2443, 26).intern());
        StringBuilder appendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 2469, 14), appendable), macInput, appendable));
        StringBuilder uidAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\u7af2', 2483, 6), uidAppendable), uid, uidAppendable));
        StringBuilder counterAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 2489, 10), counterAppendable), readCounter,
                counterAppendable));
        StringBuilder macAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\ubcc6', 2499, 20), macAppendable), mac, macAppendable));
        ParameterValidator.validateNullOrEmpty(macInput);
        ParameterValidator.validateNotNull(key);
        ParameterValidator.validateNullOrEmpty(mac);
        boolean result = SUNMessageUtility.verifySecureDynamicMessagingMacAESMode(customModules,
                macInput, uid, readCounter, key, mac);
        logDebug(new StringBuilder().append(decodeString('\u5440', 2519, 34).intern()).append(result).toString());
        return result;
    }

    /**
     * Verifies a secure dynamic messaging MAC in LRP mode.
     *
     * @return true if the MAC is valid.
     */
    @Override
    public boolean verifySecureDynamicMessagingMacWithLRPMode(byte[] macInput, byte[] uid, byte[] readCounter,
                                                             byte[] key, byte[] mac) {
        logDebug(decodeString('\0', 2553, 26).intern());
        StringBuilder appendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 2469, 14), appendable), macInput, appendable));
        StringBuilder uidAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\u7af2', 2483, 6), uidAppendable), uid, uidAppendable));
        StringBuilder counterAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 2489, 10), counterAppendable), readCounter,
                counterAppendable));
        StringBuilder macAppendable = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\ubcc6', 2499, 20), macAppendable), mac, macAppendable));
        ParameterValidator.validateNullOrEmpty(macInput);
        ParameterValidator.validateNullOrEmpty(key);
        ParameterValidator.validateNullOrEmpty(mac);
        boolean result = SUNMessageUtility.verifySecureDynamicMessagingMacLRPMode(customModules,
                macInput, uid, readCounter, key, mac);
        logDebug(new StringBuilder().append(decodeString('\u5440', 2519, 34).intern()).append(result).toString());
        return result;
    }

    /**
     * Writes data to a data file using the file settings read from the card.
     */
    @Override
    public void writeData(int fileNumber, int offset, byte[] data) {
        ParameterValidator.validateNTAG424DNAFileNumber(fileNumber);
        ParameterValidator.validateNonNegative(offset, decodeString('\u217e', 1433, 7).intern());
        ParameterValidator.validateNullOrEmpty(data);
        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\0', 1650, 32), appendable, fileNumber);
        LogLine.appendNumber(decodeString('\0', 1682, 8), appendable, offset);
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 1690, 6), appendable), data, appendable));
        writeData(fileNumber, offset, data, getFileSettings(fileNumber));
    }

    /**
     * Writes data to a data file with the given communication mode and access rights.
     */
    @Override
    public void writeData(int fileNumber, int offset, byte[] data, MFPCard.CommunicationMode commMode,
                          byte writeAccess, byte readWriteAccess) {
        ParameterValidator.validateNTAG424DNAFileNumber(fileNumber);
        ParameterValidator.validateNonNegative(offset, decodeString('\u217e', 1433, 7).intern());
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateCommunicationMode(commMode);
        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\0', 1650, 32), appendable, fileNumber);
        LogLine.appendNumber(decodeString('\0', 1682, 8), appendable, offset);
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 1690, 6), appendable), data, appendable));
        MIFAREPrimeCommandController.INS.executeCommand(new MFPWriteDataCommand(fileNumber, offset, data, commMode,
                writeAccess, readWriteAccess));
        logDebug(decodeString('\0', 1759, 23).intern());
    }

    /**
     * Writes data to a data file using the communication mode and access rights of the given file settings.
     */
    @Override
    public void writeData(int fileNumber, int offset, byte[] data, NTAG424DNAFileSettings settings) {
        ParameterValidator.validateNTAG424DNAFileNumber(fileNumber);
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateNonNegative(offset, decodeString('\u217e', 1433, 7).intern());
        if (settings == null) {
            throw new ParameterException(decodeString('\0', 1696, 35).intern());
        }
        ParameterValidator.validateNullOrEmpty(MFPDESFireFile.FileSettings.toByteArray(settings));
        ParameterValidator.validateDataFileType(settings);
        StringBuilder appendable = new StringBuilder();
        LogLine.appendNumber(decodeString('\0', 1731, 28), appendable, fileNumber);
        LogLine.appendNumber(decodeString('\0', 1682, 8), appendable, offset);
        logDebug(HexLog.hex((DataSerializer) HexLog.label(decodeString('\0', 1690, 6), appendable), data, appendable));
        writeData(fileNumber, offset, data, settings.getCommunicationMode(), settings.getWriteAccess(),
                settings.getReadWriteAccess());
    }
}
