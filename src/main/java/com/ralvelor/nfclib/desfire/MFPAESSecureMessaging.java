package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

import crypto.CipherEngine;
import util.Logger;
import app.desfire.ReaderContext;
import codec.DataSerializer;

/**
 * MFPAESSecureMessaging class is used to encipher and decipher the communication
 * data based on the communication mode of the command.
 * <p/>
 * It also holds references to the crypto gram objects which expose the basic
 * cryptographic operations needed to perform secure messaging
 */
class MFPAESSecureMessaging implements IMFPSecureMessagingType {

    private static final String TAG = "MFPAESSecureMessaging";
    private static char[] encodedChars = {};
    private static long decodeKey = 6392956128873462024L;
    /**
     * aesCBCModeCryptoGram holds reference to the aesCBCModeCryptoGram Object
     * which exposes basic cryptographic primitives needed to perform secure
     * messaging
     */
    private final CipherEngine aesCBCModeCryptoGram;
    /**
     * aesECBModeCryptoGram holds reference to the aesECBModeCryptoGram Object
     * which exposes basic cryptographic primitives needed to perform secure
     * messaging
     */
    private final CipherEngine aesECBModeCryptoGram;
    /**
     * mSecureSessionData is a reference to the MFPSecureSessionData
     */
    private final MFPSecureSessionData mSecureSessionData;
    private final Logger mLogger;
    private static final boolean enableAuthLogs = false;

    /**
     * Decodes a string from the encoded character table.
     */
    private static String decode(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * MFPSecureMessaging constructor for securing the messages APDU API buffers
     * through enciphering/deciphering by using crypto parameters available in
     * MFPSecureSessionData
     *
     * @param secureSessionData holds the session protection data
     * @param aesCBCModeCryptoGram Reference to the CBC mode crypto gram
     * @param aesECBModeCryptoGram Reference to the ECB mode crypto gram
     */
    public MFPAESSecureMessaging(MFPSecureSessionData secureSessionData,
                          CipherEngine aesCBCModeCryptoGram, CipherEngine aesECBModeCryptoGram) {
        mSecureSessionData = secureSessionData;
        this.aesCBCModeCryptoGram = aesCBCModeCryptoGram;
        this.aesECBModeCryptoGram = aesECBModeCryptoGram;
        mLogger = DESFireLightContext.getInstance().getLogger();
    }

    /**
     * Method used to calculate the Initial Vector for Encipherment of data for
     * sending command.
     *
     * Command IV calculation is done by using below formula.
     *
     * IV<sub>c</sub> = E(K<sub>Senc</sub>, A5 5A||TI||CmdCtr||0000000000000000)
     *
     * @return IV for encipherment
     */
    private byte[] calculateCommandIV() {
        return calculateIV(true);
    }

    /**
     *
     * Method used to calculate the Initial Vector for Decipherment of data of
     * the received response.
     *
     * Response IV calculation is done by using below formula.
     *
     * IV<sub>r</sub> = E(K<sub>Senc</sub>, 5A A5||TI||CmdCtr||0000000000000000)
     *
     * @return IV for decipherment
     */
    private byte[] calculateResponseIV() {
        return calculateIV(false);
    }

    /**
     * Method used to calculate the Initial Vector for Encipherment of data for
     * sending command and receiving response..
     *
     * IV calculation is done by using below formula.
     *
     * IV<sub>c</sub> = E(K<sub>Senc</sub>, A5 5A||TI||CmdCtr||0000000000000000)
     *
     * IV<sub>r</sub> = E(K<sub>Senc</sub>, 5A A5||TI||CmdCtr||0000000000000000)
     *
     */
    private byte[] calculateIV(boolean isCommandIV) {
        byte[] lPadding;
        if (!isCommandIV) {
            lPadding = new byte[]{0x5A, (byte) 0xA5};
        } else {
            lPadding = new byte[]{(byte) 0xA5, 0x5A};
        }

        /**
         * Command Counter
         */
        byte[] lCmdCtrBytes = ((DataSerializer) ReaderContext.getProvider()).intToBytes(mSecureSessionData
                .getCommandCounter(), 2);

        byte[] lIVInput = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{
                lPadding,
                mSecureSessionData.getTransactionIdentifier(),
                lCmdCtrBytes,
                // Append Pad data
                {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}});

        // The IV input is encrypted with the session ENC key, starting from a zero IV.
        byte[] lInitialIV = new byte[aesECBModeCryptoGram.getBlockSize()];
        Arrays.fill(lInitialIV, (byte) 0x00);
        byte[] result = aesECBModeCryptoGram.encrypt(mSecureSessionData.getSessionENCKeyData(), lInitialIV, lIVInput);

        StringBuilder builder = new StringBuilder();
        String lLabel = isCommandIV ? decode('\u911a', 474, 16) : decode('\0', 490, 17);
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(lLabel, builder),
                result, builder));

        return result;
    }

    /**
     * Method used for calculating the CMAC and getting the truncated 8 bytes to be
     * appended in command/ExpectedMAC.
     *
     * @param data byte[] of data which need to be used to compute MAC.
     * @return byte[] of CMAC (Cipher-based Message Authentication Code)
     */
    private byte[] calculateTruncatedMAC(byte[] data) {
        byte[] lMac = aesECBModeCryptoGram.mac(mSecureSessionData.getSessionMACKeyData(), data);

        byte[] truncatedMac = new byte[8];
        int j = 0;
        // Keep the odd-indexed bytes of the CMAC.
        for (int i = 1; i < 8 * 2; i += 2, j++) {
            truncatedMac[j] = lMac[i];
        }
        return truncatedMac;
    }

    private void logDebug(String message) {
        // Logging is compiled out; messages are discarded.
    }

    private static void verifyResponse(byte[] response) {
        /**
         * Throws if the response carries an ISO 7816 error status.
         */
        Error.checkForISO7816Error(response);
    }

    /**
     * Used by the Host side to decipher the card response APDU. Response data
     * is decrypted using the Response IV and SessionMACKeydata is used for
     * calculating truncated CMAC.
     *
     * For More details refer to the
     * {@link #calculateTruncatedMAC(byte[])} or {@link #calculateResponseIV()}
     *
     * @param commandAPDU used to get the response communication mode.
     * @param responseAPDU which need to deciphered
     *
     * @return responseAPDU after deciphering the response data, or null if an
     * input is null.
     *
     */
    @Override
    public ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU commandAPDU, ResponseAPDU responseAPDU) {
        logDebug(decode('\u3209', 269, 32).intern());
        logDebug(decode('\0', 32, 13).intern() + mSecureSessionData);
        if (commandAPDU == null || responseAPDU == null) {
            logDebug(decode('\u2385', 301, 47).intern());
            return null;
        }
        /**
         * Verify the response.
         */
        verifyResponse(responseAPDU.getResponseCode());

        logDebug(decode('\u137f', 348, 24).intern() + commandAPDU.getResponseCommunicationMode());
        switch (commandAPDU.getResponseCommunicationMode()) {
            case MAC:
            case Encrypted:
                if (responseAPDU.getResponseData() == null || responseAPDU.getResponseData().length < 8) {
                    throw new SecurityException(decode('\0', 372, 46).intern());
                }

                /**
                 * Extract the card mac which is the last 8 bytes of the
                 * response.
                 */
                byte[] cardMac = Arrays.copyOfRange(responseAPDU.getResponseData(),
                        responseAPDU.getResponseData().length - 8, responseAPDU.getResponseData().length);
                StringBuilder builder = new StringBuilder();
                logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                        decode('\u720d', 418, 13), builder), cardMac, builder));

                byte[] responseData = null;
                if (responseAPDU.getResponseData().length > 8) {
                    /**
                     * Remove the last 8 bytes of the response.
                     */
                    responseData = Arrays.copyOfRange(responseAPDU.getResponseData(), 0, responseAPDU.getResponseData().length - 8);
                }
                byte[] lMac = calculateTruncatedMAC(((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{
                        // Append the status word SW2
                        {responseAPDU.getSW2()},
                        //Append the Command Counter
                        ((DataSerializer) ReaderContext.getProvider()).intToBytes(mSecureSessionData.getCommandCounter(), 2),
                        //Append the TransactionIdentifier
                        mSecureSessionData.getTransactionIdentifier(),
                        // Append the response data
                        responseData}));
                StringBuilder builder1 = new StringBuilder();
                logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                        decode('\0', 431, 14), builder1), lMac, builder1));
                if (!Arrays.equals(lMac, cardMac)) {
                    // verify the card MAC
                    throw new SecurityException(decode('\u0686', 445, 29).intern());
                }
                if (responseAPDU.getResponseData().length == 8) {
                    /**
                     * The response carried only the MAC.
                     */
                    return new ResponseAPDU(null, responseAPDU.getSW1(),
                            responseAPDU.getSW2());
                } else {
                    responseData = Arrays.copyOfRange(responseAPDU
                            .getResponseData(), 0, responseAPDU.getResponseData().length
                            - 8);
                    if (commandAPDU.getResponseCommunicationMode() == MFPCard.CommunicationMode.Encrypted) {
                        /**
                         * For Cases where response data is available with MAC
                         */
                        byte[] lPlainTextData =
                                aesCBCModeCryptoGram.decrypt(mSecureSessionData.getSessionENCKeyData(), calculateResponseIV(), responseData);
                        return new ResponseAPDU(lPlainTextData, responseAPDU.getSW1(), responseAPDU.getSW2());
                    }
                    return new ResponseAPDU(responseData, responseAPDU.getSW1(), responseAPDU.getSW2());
                }
            default:
                return responseAPDU;
        }
    }

    /**
     * Used by the Host side to encipher the command APDU. Command data is
     * encrypted using AES CBC crypto gram and SessionMACKeydata is used for
     * calculating MAC.
     *
     * For encryption using CBC mode we need an Initial Vector and plain text
     * should be multiple number of cipher block size.
     *
     * For More details refer to the
     * {@link #calculateTruncatedMAC(byte[])} or {@link #calculateCommandIV()}
     *
     * @param aCommandAPDU which need to enciphered
     *
     * @return enciphered command, or null if the command is null
     */
    @Override
    public MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU aCommandAPDU) {
        logDebug(decode('\u2252', 0, 32).intern());
        logDebug(decode('\0', 32, 13).intern() + mSecureSessionData);

        if (aCommandAPDU == null) {
            logDebug(decode('\0', 45, 24).intern());
            return null;
        }
        logDebug(decode('\u7970', 69, 26).intern() + mSecureSessionData.getCommandCounter()
                + decode('\u61c3', 95, 31).intern() + aCommandAPDU.getCommandCommunicationMode());

        // Performing Command Data based on the Encoding format
        // i.e. CMAC/ENCRYPTED.
        switch (aCommandAPDU.getCommandCommunicationMode()) {
            case Encrypted:
                if (aCommandAPDU.getCommandData() != null) {

                    // Command Data transfer Encryption AES CBC MODE
                    // with Padding.
                    StringBuilder builder = new StringBuilder();
                    logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                            decode('\0', 126, 17), builder), aCommandAPDU.getCommandData(), builder));
                    byte[] lPaddedData;
                    if (aCommandAPDU.getCommandData().length % aesECBModeCryptoGram.getBlockSize() == 0) {
                        lPaddedData = aesECBModeCryptoGram.pad(aCommandAPDU.getCommandData(),
                                CipherEngine.PaddingType.ONE_BIT, 0);
                    } else {
                        lPaddedData = aesECBModeCryptoGram.pad(aCommandAPDU.getCommandData(),
                                CipherEngine.PaddingType.ONE_BIT, 1);
                    }
                    StringBuilder builder1 = new StringBuilder();
                    logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                            decode('\u9386', 143, 19), builder1), lPaddedData, builder1));

                    byte[] lCipherData = aesCBCModeCryptoGram.encrypt(mSecureSessionData.getSessionENCKeyData(), calculateCommandIV(), lPaddedData);
                    StringBuilder builder2 = new StringBuilder();
                    logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                            decode('\0', 162, 22), builder2), lCipherData, builder2));
                    aCommandAPDU.setCommandData(lCipherData);
                } else {
                    logDebug(decode('\u8ebc', 184, 28).intern());
                }
            default:
                break;
        }

        // Append the MAC for command.
        // Append the card command Code
        switch (aCommandAPDU.getCommandCommunicationMode()) {
            case MAC:
            case Encrypted:
                logDebug(decode('\uae60', 212, 17).intern());
                byte[] lMacInput = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{

                        // add the apdu ins
                        {aCommandAPDU.getIns()},
                        // Add the mSecureSessionData.getCommandCounter()
                        ((DataSerializer) ReaderContext.getProvider()).intToBytes(mSecureSessionData.getCommandCounter(), 2),
                        // Write the TI
                        mSecureSessionData.getTransactionIdentifier(),
                        // Write the command Header
                        aCommandAPDU.getCommandHeader(),
                        // Write the commandData
                        aCommandAPDU.getCommandData()});
                StringBuilder builder = new StringBuilder();
                logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                        decode('\0', 229, 13), builder), lMacInput, builder));
                byte[] lMac = calculateTruncatedMAC(lMacInput);

                StringBuilder builder1 = new StringBuilder();
                logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                        decode('\0', 242, 27), builder1), lMac, builder1));

                // Since MAC mode will be added to command data so we are
                // appending the calculate MAC to command data
                aCommandAPDU.setCommandData(((DataSerializer) ReaderContext.getProvider()).concat(new byte[][] {
                        aCommandAPDU.getCommandData(), lMac}));
                // Card Command Counter Increment
                mSecureSessionData.incrementCommandCounter();
                return aCommandAPDU;
            default:
                // Card Command Counter Increment
                mSecureSessionData.incrementCommandCounter();
                return aCommandAPDU;
        }
    }

}
