/*
 * Runs a two-round AES mutual authentication with a card over ISO 7816 APDUs and, on success,
 * derives encryption and MAC session keys and passes them to MFPSecureMessagingManager. initialize
 * drives the sequence: it builds the first command and sends it through the APDU handler, turns
 * the reply into a second command plus RndA and RndB, then sends that and checks the final reply.
 * Handshake ciphertexts use the CBC engine with a zero IV under the stored authKey, while session
 * key derivation uses the ECB engine. The isNonFirstAuthentication flag, set through the chaining
 * setter before initialize, picks the first or follow-up command and changes how the last reply is
 * checked.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

import app.desfire.ReaderContext;

import app.crypto.ChannelRegistry;

import app.crypto.LogSink;

import exceptions.AuthenticationException;

import core.ChannelBridge;
import crypto.CipherEngine;
import core.SessionKey;
import util.Logger;

import codec.DataSerializer;

class AESSecureMessagingTypeInitializer implements ISecureMessagingTypeInitializer {
    private final ChannelBridge mCrypto;
    /**
     * When false, the first command is 0x71 with the capabilities and the final reply must decrypt
     * to 32 bytes; when true, the command is 0x77 with only the key number and the whole decrypted
     * reply is compared.
     */
    private boolean isNonFirstAuthentication = false;
    private final CipherEngine aesCBCModeCryptoGram;
    private final CipherEngine aesECBModeCryptoGram;
    private final Logger mLogger;
    private final IMIFAREPrimeAPDUHandler apduHandler;
    private static final String TAG = "AESSecureMessagingTypeInitializer";
    private static final boolean enableAuthLogs = false;
    /**
     * Assigned in initialize from its Object argument; aes reads this field, so it must be set
     * before any reply is decrypted.
     */
    private SessionKey authKey;
    /**
     * Saved by initialize and passed later, with the first four decrypted bytes of the final
     * reply, to initiateAESSecureMessaging.
     */
    private int keyNumber;

    private static char[] encodedChars = {};
    private static long decodeKey = -838437457273877340L;

    public AESSecureMessagingTypeInitializer(ReaderContext config) {
        mCrypto = config.channel;
        // Both engines come from the same channel: CBC for the handshake messages, ECB for
        // deriving the session keys.
        aesCBCModeCryptoGram = ((ChannelRegistry) mCrypto).getCryptoGram(ChannelBridge.ChannelMode.CBC);
        aesECBModeCryptoGram = ((ChannelRegistry) mCrypto).getCryptoGram(ChannelBridge.ChannelMode.ECB);
        mLogger = config.listener;

        // INS is a static field, so setAPDUHandler gives config.reader to an object that is shared
        // with every other holder of INS.
        MIFAREPrimeAPDUHandler temp = MIFAREPrimeAPDUHandler.INS;
        temp.setAPDUHandler(config.reader);
        apduHandler = temp;
    }

    // Decodes an obfuscated string from the encoded character table.
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each output char is the table entry at offset+index XORed with index times decodeKey
            // and with key, then narrowed to a 16-bit char.
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }

    @Override
    public void initialize(byte keyNumber, byte[] pcdCapabilities, Object authKey) {
        logDebug(decode('\u4f75', 35, 0).intern());
        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decode('\ue9d3', 10, 35), builder, keyNumber);
        logDebug(builder.append(((DataSerializer) android.support.v4.media.HexLog.label(decode('\0', 12, 45), builder)).toHexString(pcdCapabilities))
                .append(decode('\u6e44', 13, 57).intern()).append(authKey).append(decode('\u502a', 28, 70).intern())
                .append(isNonFirstAuthentication).toString());

        // Stored now because the final reply handler needs the key number after both exchanges.
        this.keyNumber = keyNumber;
        // Step1
        CommandAPDU command = generateSecureMessagingPart1Command(keyNumber, pcdCapabilities, authKey);

        ResponseAPDU rapdu = apduHandler.transceive(command);

        // Must run before the response handler below, because aesDecrypt there reads this field.
        this.authKey = (SessionKey) authKey;
        // The returned array holds the second command, RndA and RndB, in that order; the two
        // random values are needed to check the final reply.
        Object[] commandAndUtility = handleSecureMessagingPart1ResponseAndGeneratePart2Command(rapdu);

        // Step2
        rapdu = apduHandler.transceive((CommandAPDU) commandAndUtility[0]);
        handleSecureMessagingPart2Response((byte[]) commandAndUtility[1], (byte[]) commandAndUtility[2], rapdu);
    }

    @Override
    public byte[] generateSessionKeysForSecureMessaging(byte[] RndA, byte[] RndB) {
        logDebug(decode('\0', 25, 296).intern());
        byte[] SV1ENC = new byte[]{(byte) 0xA5, (byte) 0x5A};
        byte[] SV2ENC = new byte[]{(byte) 0x5A, (byte) 0xA5};
        byte[] IV_KEY = new byte[]{(byte) 0x00, (byte) 0x01};
        byte[] IV_CMAC = new byte[]{(byte) 0x00, (byte) 0x80};
        // Builds 26 bytes: RndA[0..2], then RndA[2..8] XOR RndB[0..6], then RndB[6..16], then
        // RndA[8..16], giving 2+6+10+8 bytes; both RndA and RndB must be at least 16 bytes long.
        byte[] xorRandA = ((DataSerializer) ReaderContext.getBlockOps()).concatAll(new byte[][]{Arrays.copyOfRange(RndA, 0, 2), ((DataSerializer) ReaderContext.getBlockOps()).xor(Arrays.copyOfRange(RndA, 2, 8), Arrays.copyOfRange(RndB, 0, 6)), Arrays.copyOfRange(RndB, 6, 16), Arrays.copyOfRange(RndA, 8, 16)});
        // Prefix A5 5A, 00 01, 00 80 plus the 26 mixed bytes makes a 32-byte input; session2
        // differs only in its first two bytes, 5A A5.
        byte[] session1 = ((DataSerializer) ReaderContext.getBlockOps()).concatAll(new byte[][]{SV1ENC, IV_KEY, IV_CMAC, xorRandA});
        StringBuilder builder = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decode('\ueb33', 30, 321), builder),
                session1, builder));
        byte[] session2 = ((DataSerializer) ReaderContext.getBlockOps()).concatAll(new byte[][]{SV2ENC, IV_KEY, IV_CMAC, xorRandA});
        StringBuilder builder1 = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decode('\0', 23, 351), builder1),
                session2, builder1));
        // ECB with no IV, keyed by the authentication key, turns each input into the encryption or
        // MAC session key.
        byte[] aesENCSession = aesECBModeCryptoGram.encrypt(authKey, null, session1);
        StringBuilder builder2 = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decode('\0', 27, 374), builder2),
                aesENCSession, builder2));
        byte[] aesMACSession = aesECBModeCryptoGram.encrypt(authKey, null, session2);
        StringBuilder builder3 = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decode('\u96fd', 20, 401), builder3),
                aesMACSession, builder3));
        // store the crypto grams for further SM operations
        MFPSecureMessagingManager.getIns().setAESSessionKeysAndCryptoGram(aesENCSession, aesMACSession, aesCBCModeCryptoGram, aesECBModeCryptoGram);
        // The keys reach callers only through the manager; the return value is always null.
        return null;
    }

    @Override
    public CommandAPDU generateSecureMessagingPart1Command(byte keyNumber, byte[] pcdCapabilities, Object authKey) {
        final byte KEY_NO = keyNumber;
        // A null capabilities array becomes empty, so the length byte is 0. Example: key 0 with 6
        // capability bytes gives data 00 06 followed by those six bytes. The length is cast to a
        // byte, so only its low 8 bits are sent.
        byte[] data = pcdCapabilities == null ? new byte[]{} : pcdCapabilities;
        CommandAPDU command;
        if (isNonFirstAuthentication) {
            command = new CommandAPDU((byte) 0x90, (byte) 0x77, (byte) 0x00, (byte) 0x00);
            byte[] cmdData = new byte[1];
            cmdData[0] = keyNumber;
            command.setCommandData(cmdData);
        } else {
            final byte INS_NATIVE_AUTHENTICATE = (byte) 0x71; // first step
            byte[] cmdData = ((DataSerializer) ReaderContext.getBlockOps()).concatAll(new byte[][]{new byte[]{KEY_NO}, new byte[]{(byte) data.length}, data});
            command = new CommandAPDU((byte) 0x90, INS_NATIVE_AUTHENTICATE, (byte) 0x00, (byte) 0x00);
            command.setCommandData(cmdData);
        }
        return command;
    }

    @Override
    public Object[] handleSecureMessagingPart1ResponseAndGeneratePart2Command(ResponseAPDU responseAPDULastStep) {
        // The status check runs first, so an error status is reported before the length of the
        // data is looked at.
        verifyResponse(responseAPDULastStep.getResponseCode());
        Object[] objects = new Object[3];
        // The card's first reply must be exactly one 16-byte block holding the encrypted RndB.
        if (responseAPDULastStep.getResponseData() == null || responseAPDULastStep.getResponseData().length != 16)
            throw new AuthenticationException(decode('\0', 27, 98).intern());
        // decrypt the second step response
        byte[] RndB = aesDecrypt(responseAPDULastStep.getResponseData()); // has RndB
        StringBuilder builder = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decode('\0', 20, 125), builder),
                RndB, builder));
        // rotate RndB to the left
        byte[] rotateLeftOfRndB = ((DataSerializer) ReaderContext.getBlockOps()).rotateLeft(RndB);
        // generate RndA
        byte[] RndA = ((ChannelRegistry) mCrypto).randomBytes(16);
        StringBuilder builder1 = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decode('\0', 19, 145), builder1),
                RndA, builder1));
        // concatenate RndA and the rotated RndB
        byte[] randAAndRotatedRandB = ((DataSerializer) ReaderContext.getBlockOps()).concat(RndA, rotateLeftOfRndB);
        // generate crypto gram for second step
        byte[] encryptedRandAB = aesEncrypt(randAAndRotatedRandB);
        StringBuilder builder2 = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decode('\u2365', 19, 164), builder2),
                encryptedRandAB, builder2));
        // build apdu command for the second step
        final byte INS_NATIVE_ADDITIONAL_FRAME = (byte) 0xAF;
        CommandAPDU command = new CommandAPDU((byte) 0x90, INS_NATIVE_ADDITIONAL_FRAME, (byte) 0x00, (byte) 0x00);
        command.setCommandData(encryptedRandAB);
        objects[0] = command;
        objects[1] = RndA;
        objects[2] = RndB;
        return objects;
    }

    @Override
    public void handleSecureMessagingPart2Response(byte[] RndA, byte[] RndB, ResponseAPDU responseAPDULastStep) {
        verifyResponse(responseAPDULastStep.getResponseCode());
        byte[] decryptedData = null;
        if (isNonFirstAuthentication) {
            decryptedData = aesDecrypt(responseAPDULastStep.getResponseData());
            StringBuilder builder = new StringBuilder();
            logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decode('\udc09', 9, 183), builder),
                    decryptedData, builder));
        } else {
            decryptedData = aesDecrypt(responseAPDULastStep.getResponseData());
            StringBuilder builder = new StringBuilder();
            logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decode('\0', 65, 192), builder),
                    decryptedData, builder));
            // On a first authentication the 32 decrypted bytes split into 4 bytes passed to the
            // manager, then 16 bytes (offsets 4 to 20) compared with the rotated RndA; any other
            // length fails.
            if (decryptedData.length == 32) {
                MFPSecureMessagingManager.getIns().initiateAESSecureMessaging(keyNumber, Arrays.copyOfRange(decryptedData, 0, 4));
                decryptedData = Arrays.copyOfRange(decryptedData, 4, 20);
            } else {
                throw new AuthenticationException(decode('\0', 27, 98).intern());
            }
        }
        // rotate RndA and compare it with the decrypted response
        // if equal derive the session keys else reject
        byte[] rotatedRandA = ((DataSerializer) ReaderContext.getBlockOps()).rotateLeft(RndA);
        // The card proves it holds the key by returning RndA rotated left; only a match leads to
        // session key derivation, and a mismatch throws SecurityException.
        if (Arrays.equals(rotatedRandA, decryptedData)) {
            generateSessionKeysForSecureMessaging(RndA, RndB);
        } else {
            throw new SecurityException(decode('\0', 39, 257).intern());
        }
    }

    private static void verifyResponse(byte[] data) {
        // Delegates the check of the status bytes to Error.checkForISO7816Error.
        Error.checkForISO7816Error(data);
    }

    /**
     * high-level logging
     */
    private void logWarning(String msg) {
        ((LogSink) mLogger).log(Logger.LogLevel.WARN, decode('\u976e', 33, 421).intern(), msg);
    }

    /**
     * Like logWarning and logInfo, logs through mLogger under a tag built by decode rather than
     * TAG.
     */
    private void logError(String msg) {
        ((LogSink) mLogger).log(Logger.LogLevel.ERROR, decode('\u976e', 33, 421).intern(), msg);
    }

    private void logInfo(String msg) {
        ((LogSink) mLogger).log(Logger.LogLevel.INFO, decode('\u976e', 33, 421).intern(), msg);
    }

    /**
     * Logs at INFO under TAG only when enableAuthLogs is true; callers still build their message
     * strings, because arguments are evaluated before this check.
     */
    private void logDebug(String msg) {
        if (enableAuthLogs)
            ((LogSink) mLogger).log(Logger.LogLevel.INFO, TAG, msg);
    }

    private byte[] aesEncrypt(byte[] data) {
        return aes(data, true);
    }

    private byte[] aesDecrypt(byte[] data) {
        return aes(data, false);
    }

    /**
     * Every call uses a fresh 16-byte all-zero IV, so each handshake message is encrypted or
     * decrypted on its own, with no chaining from an earlier one.
     */
    private byte[] aes(byte[] data, boolean isEncrypt) {
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0x00);

        if (isEncrypt) {
            return aesCBCModeCryptoGram.encrypt(authKey, iv, data);
        }

        return aesCBCModeCryptoGram.decrypt(authKey, iv, data);
    }

    /**
     * Returns this so that the flag can be set in the same expression that creates the object,
     * before initialize is called.
     */
    public AESSecureMessagingTypeInitializer setNonFirstAuthentication(boolean nonFirstAuthentication) {
        this.isNonFirstAuthentication = nonFirstAuthentication;
        return this;
    }
}
