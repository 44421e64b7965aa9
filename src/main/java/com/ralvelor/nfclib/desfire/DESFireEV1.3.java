package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.d_2;
import androidx.fragment.app.g_2;
import java.util.Arrays;

import app.desfire.KeyType;
import app.desfire.ReaderContext;

import util.BlockOps;
import core.ChannelBridge;
import core.SessionKey;
import util.Logger;

import app.crypto.ChannelRegistry;
import app.crypto.LogSink;

import codec.DataSerializer;

import exceptions.AuthenticationException;
import exceptions.IntegrityException;
import exceptions.ParameterException;

/**
 * Session state for one card: a successful authenticate sets sessionKey, zeroes mIV and records
 * mCurrentKeyNo and mCurrentAuth; mIsAuthenticated goes true only after a handshake ends without
 * throwing.
 */
class DESFireEV1 implements IDESFireEV1 {
    private static int opCounter;
    public final ReaderContext modulesObj;
    public final ChannelBridge mCrypto;
    public final BlockOps mUtility;
    public byte[] mIV = null;
    public boolean mIsAuthenticated = false;
    public SessionKey sessionKey = null;
    public AuthType mCurrentAuth = AuthType.Native;
    public int mCurrentKeyNo = 0;
    private static int BuildConfig = 1;

    @Override
    public void abortTransaction() {
        try {
            IDESFireEV1.CommunicationType type = IDESFireEV1.CommunicationType.Plain;
            // 0xA7: AbortTransaction
            DESFireCommand command = new DESFireCommand((byte) -89, type, getCommandSet());
            DESFireResponse response = new DESFireResponse(type, getCommandSet());
            transceive(command, response);
            response.invalidResponse();
            Logger logger = this.modulesObj.listener;
            Logger.LogLevel level = Logger.LogLevel.DEBUG;
            String tag = decodeString('\0', 10, 78).intern();
            String message = decodeString('\0', 32, 7282).intern();
            ((LogSink) logger).log(level, tag, message);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
        int counter = BuildConfig + 99;
        opCounter = counter % 128;
        if ((counter % 2 != 0 ? 22 : 78) == 78) {
            return;
        }
        throw null;
    }

    public void authenticateAES(int keyNo, KeyType keyType, SessionKey sessionKey, AuthType authType) {
        String tag = decodeString('\0', 10, 78).intern();
        Logger logger = this.modulesObj.listener;
        Logger.LogLevel level = Logger.LogLevel.DEBUG;
        StringBuilder sb = new StringBuilder();
        String message = d_2.e(decodeString('\0', 35, 843), sb, keyNo);
        ((LogSink) logger).log(level, tag, message);
        byte[] randomA = ((ChannelRegistry) this.mCrypto).randomBytes(16);
        // The caller's key is stored first so aes() encrypts with it during the handshake; it is
        // replaced by the derived session key at the end.
        this.sessionKey = sessionKey;
        byte[] sessionKeyBytes = new byte[16];
        byte[] randomB;
        switch (getCommandSet()) {
            case NativeMode:
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\u8b1f', 24, 878).intern());
                randomB = sendCommandAndGenerateRandomNumberB(((DataSerializer)
                        this.mUtility).buildNativeCommand((byte) -86, new byte[]{(byte) keyNo}), authType, keyType, sessionKey);
                break;
            case AESEV1:
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\u8b1f', 24, 878).intern());
                // Wrapped first step: 0x90 0xAA 00 00, Lc 1, key number, Le 0. The key number is
                // truncated to one byte.
                randomB = sendCommandAndGenerateRandomNumberB(((DataSerializer) this.mUtility).concatAll(new byte[][]{new byte[]{-112, (byte) -86, 0, 0, 1, (byte) keyNo, 0}}), authType, keyType, sessionKey);
                break;
            default:
                throw new ParameterException(decodeString('\0', 19, 504).intern());
        }
        byte[] rotatedB = ((DataSerializer) this.mUtility).rotateLeft(randomB);
        byte[] encrypted = aes(((DataSerializer) this.mUtility).concat(randomA, rotatedB), DESFireConstants.CipherMode.ENCRYPT);
        byte[] reply;
        switch (getCommandSet()) {
            case NativeMode: {
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\u00a6', 24, 902).intern());
                g_2 reader = this.modulesObj.reader;
                byte[] command = ((DataSerializer) this.mUtility).buildNativeCommand((byte) -81, encrypted);
                byte[] response = ((g_2) reader).c(command);
                DESFireUtil.invalidResponse(response);
                // A native reply starts with one status byte, so the cryptogram begins at index 1.
                // The status is checked before slicing.
                reply = Arrays.copyOfRange(response, 1, response.length);
                int counter = BuildConfig + 41;
                opCounter = counter % 128;
                break;
            }
            case AESEV1: {
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\u00a6', 24, 902).intern());
                g_2 reader = this.modulesObj.reader;
                BlockOps provider = ReaderContext.getProvider();
                // Wrapped ISO 7816 APDU: CLA 0x90, INS 0xAF, P1 = P2 = 0, Lc = 2 x len(RndA), then
                // data, then Le = 0. With a 16-byte RndA, Lc is 32, the length of the RndA|RndB'
                // cryptogram.
                byte[] command = ((DataSerializer) provider).concatAll(new byte[][]{new byte[]{-112, (byte) -81, 0, 0, (byte) (randomA.length << 1)}, encrypted, new byte[]{0}});
                byte[] response = ((g_2) reader).c(command);
                DESFireUtil.invalidResponseISO(response);
                // A wrapped reply ends with SW1 SW2, so the last two bytes are dropped.
                // invalidResponseISO runs first, so only accepted replies are sliced.
                reply = Arrays.copyOfRange(response, 0, response.length - 2);
                break;
            }
            default:
                throw new ParameterException(decodeString('\0', 19, 504).intern());
        }
        byte[] decrypted = aes(reply, DESFireConstants.CipherMode.DECRYPT);
        byte[] rotatedA = ((DataSerializer) this.mUtility).rotateLeft(randomA);
        // DESFireEV1PredictableChallenge skips the RndA' check, so for that type a wrong key is
        // not caught during the handshake.
        if (!(this instanceof DESFireEV1PredictableChallenge)) {
            int counter = opCounter + 29;
            BuildConfig = counter % 128;
            // The card must return RndA rotated left by one byte; a mismatch means the card holds
            // a different key, and the handshake stops before any session key is set.
            if (!Arrays.equals(rotatedA, decrypted)) {
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\0', 29, 926).intern());
                throw new IntegrityException(decodeString('\0', 15, 955).intern());
            }
        }
        // Session key: RndA[0..3] | RndB[0..3] | RndA[12..15] | RndB[12..15]
        System.arraycopy(randomA, 0, sessionKeyBytes, 0, 4);
        System.arraycopy(randomB, 0, sessionKeyBytes, 4, 4);
        // Offsets 0 and 12 need RndA and RndB of at least 16 bytes; a shorter RndB from the card
        // makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(randomA, 12, sessionKeyBytes, 8, 4);
        System.arraycopy(randomB, 12, sessionKeyBytes, 12, 4);
        Logger keyLogger = this.modulesObj.listener;
        StringBuilder keyMessage = new StringBuilder().append(decodeString('\u145a', 12, 804).intern());
        ((LogSink) keyLogger).log(level, tag, keyMessage.toString());
        // mIV is zeroed in place, so it must already be allocated; a null mIV throws
        // NullPointerException here, after RndA and RndB have been checked.
        Arrays.fill(this.mIV, (byte) 0);
        this.sessionKey = getmCbcAESCryptogram().createKey(sessionKeyBytes);
        ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\u94c9', 27, 970).intern());
    }

    public void authenticateHelper(int keyNo, AuthType authType, KeyType keyType, SessionKey sessionKey) {
        int counter = opCounter + 125;
        BuildConfig = counter % 128;
        // A null key is rejected before any card traffic and before mIsAuthenticated is cleared,
        // so an earlier session stays marked authenticated.
        if (sessionKey == null) {
            throw new ParameterException(decodeString('\u3afb', 40, 38).intern());
        }
        Logger logger = this.modulesObj.listener;
        Logger.LogLevel level = Logger.LogLevel.DEBUG;
        String tag = decodeString('\0', 10, 78).intern();
        StringBuilder sb = new StringBuilder();
        sb.append(decodeString('\ubc34', 34, 88).intern());
        sb.append(authType.name());
        android.support.v4.media.c_2.c(decodeString('\u112a', 13, 122), sb, keyNo);
        String message = sb.append(decodeString('\u5857', 11, 135).intern()).append(keyType.name()).toString();
        ((LogSink) logger).log(level, tag, message);
        try {
            // The flag is cleared before any exchange, so a failed or thrown handshake leaves the
            // object unauthenticated; the old sessionKey may still be set.
            this.mIsAuthenticated = false;
            switch (authType) {
                case Native:
                    authenticateNative(keyNo, keyType, sessionKey, authType);
                    break;
                case ISO:
                    authenticateISO(keyNo, keyType, sessionKey, authType);
                    break;
                case AES:
                    authenticateAES(keyNo, keyType, sessionKey, authType);
                    int aesCounter = opCounter + 71;
                    BuildConfig = aesCounter % 128;
                    break;
                default:
                    Logger defaultLogger = this.modulesObj.listener;
                    String defaultTag = decodeString('\0', 10, 78).intern();
                    String defaultMessage = decodeString('\0', 31, 146).intern();
                    ((LogSink) defaultLogger).log(level, defaultTag, defaultMessage);
                    // An unsupported authType only logs and returns, leaving mIsAuthenticated
                    // false and the current key number and auth type unchanged.
                    return;
            }
            this.mCurrentKeyNo = keyNo;
            this.mCurrentAuth = authType;
            this.mIsAuthenticated = true;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\0', 39, 177).intern());
        }
    }

    public void authenticateISO(int keyNo, KeyType keyType, SessionKey sessionKey, AuthType authType) {
        String tag = decodeString('\0', 10, 78).intern();
        Logger logger = this.modulesObj.listener;
        Logger.LogLevel level = Logger.LogLevel.DEBUG;
        StringBuilder sb = new StringBuilder();
        String message = d_2.e(decodeString('\0', 35, 580), sb, keyNo);
        ((LogSink) logger).log(level, tag, message);
        int ordinal = keyType.ordinal();
        byte[] randomA;
        byte[] sessionKeyBytes;
        // Ordinals 0 and 1 use 8-byte RndA with a 24-byte key, ordinal 2 uses 16-byte RndA with a
        // 24-byte key, and ordinal 3 uses 8-byte RndA with a 16-byte key; any other ordinal is
        // rejected.
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    throw new ParameterException(decodeString('\u400c', 24, 615).intern());
                }
                randomA = ((ChannelRegistry) this.mCrypto).randomBytes(8);
                // With the 16-byte buffer, the three-key branch would write past it, and line 297
                // needs 24 bytes, so this size fits only if neither runs.
                sessionKeyBytes = new byte[16];
                int counter = opCounter + 111;
                BuildConfig = counter % 128;
            } else {
                randomA = ((ChannelRegistry) this.mCrypto).randomBytes(16);
                sessionKeyBytes = new byte[24];
            }
        } else {
            randomA = ((ChannelRegistry) this.mCrypto).randomBytes(8);
            sessionKeyBytes = new byte[24];
        }
        byte[] randomB;
        switch (getCommandSet()) {
            case NativeMode:
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\0', 24, 639).intern());
                randomB = sendCommandAndGenerateRandomNumberB(((DataSerializer) this.mUtility).buildNativeCommand((byte) 26, new byte[]{(byte) keyNo}), authType, keyType, sessionKey);
                break;
            case AESEV1:
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\0', 24, 639).intern());
                // Same wrapping as the AES path, with INS 0x1A for ISO authenticate.
                randomB = sendCommandAndGenerateRandomNumberB(((DataSerializer) this.mUtility).concatAll(new byte[][]{new byte[]{-112, 26, 0, 0, 1, (byte) keyNo, 0}}), authType, keyType, sessionKey);
                break;
            default:
                throw new ParameterException(decodeString('\0', 19, 504).intern());
        }
        byte[] rotatedB = ((DataSerializer) this.mUtility).rotateLeft(randomB);
        byte[] encrypted = tripleDes(((DataSerializer) this.mUtility).concat(randomA, rotatedB), DESFireConstants.CipherMode.ENCRYPT);
        byte[] reply;
        switch (getCommandSet()) {
            case NativeMode: {
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\0', 24, 663).intern());
                g_2 reader = this.modulesObj.reader;
                byte[] command = ((DataSerializer) this.mUtility).buildNativeCommand((byte) -81, encrypted);
                byte[] response = ((g_2) reader).c(command);
                DESFireUtil.invalidResponse(response);
                reply = Arrays.copyOfRange(response, 1, response.length);
                Logger replyLogger = this.modulesObj.listener;
                String replyTag = decodeString('\ub323', 23, 687).intern();
                StringBuilder replyMessage = new StringBuilder().append(decodeString('\0', 30, 710).intern());
                String replyText = android.support.v4.media.a_2.b((DataSerializer) this.mUtility, reply, replyMessage);
                ((LogSink) replyLogger).log(level, replyTag, replyText);
                int counter = BuildConfig + 123;
                opCounter = counter % 128;
                break;
            }
            case AESEV1: {
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\0', 24, 663).intern());
                g_2 reader = this.modulesObj.reader;
                BlockOps provider = ReaderContext.getProvider();
                // Lc is twice RndA's length: 16 for 8-byte RndA, 32 for 16-byte RndA. This matches
                // the encrypted RndA|RndB' only when RndB is as long as RndA.
                byte[] command = ((DataSerializer) provider).concatAll(new byte[][]{new byte[]{-112, (byte) -81, 0, 0, (byte) (randomA.length << 1)}, encrypted, new byte[]{0}});
                byte[] response = ((g_2) reader).c(command);
                DESFireUtil.invalidResponseISO(response);
                reply = Arrays.copyOfRange(response, 0, response.length - 2);
                Logger replyLogger = this.modulesObj.listener;
                String replyTag = decodeString('\ub323', 23, 687).intern();
                StringBuilder replyMessage = new StringBuilder().append(decodeString('\ub323', 23, 687).intern());
                String replyText = android.support.v4.media.a_2.b((DataSerializer) this.mUtility, reply, replyMessage);
                ((LogSink) replyLogger).log(level, replyTag, replyText);
                break;
            }
            default:
                throw new ParameterException(decodeString('\u949b', 20, 740).intern());
        }
        byte[] decrypted = tripleDes(reply, DESFireConstants.CipherMode.DECRYPT);
        Logger decryptedLogger = this.modulesObj.listener;
        String decryptedTag = decodeString('\0', 7, 760).intern();
        StringBuilder decryptedMessage = new StringBuilder().append(decodeString('\0', 7, 760).intern());
        String decryptedText = android.support.v4.media.a_2.b((DataSerializer) this.mUtility, decrypted, decryptedMessage);
        ((LogSink) decryptedLogger).log(level, decryptedTag, decryptedText);
        byte[] rotatedA = ((DataSerializer) this.mUtility).rotateLeft(randomA);
        Logger rotatedLogger = this.modulesObj.listener;
        String rotatedTag = decodeString('\u6101', 6, 767).intern();
        StringBuilder rotatedMessage = new StringBuilder().append(decodeString('\u6101', 6, 767).intern());
        String rotatedText = android.support.v4.media.a_2.b((DataSerializer) this.mUtility, rotatedA, rotatedMessage);
        ((LogSink) rotatedLogger).log(level, rotatedTag, rotatedText);
        // Same check as in the AES path: the reply must decrypt to RndA rotated left by one byte,
        // except for DESFireEV1PredictableChallenge.
        if (!(this instanceof DESFireEV1PredictableChallenge) && !Arrays.equals(rotatedA, decrypted)) {
            throw new IntegrityException(decodeString('\u1005', 31, 773).intern());
        }
        // Session key is built from parts of RndA and RndB, depending on the key type
        if (keyType == KeyType.THREE_KEY_3DES) {
            System.arraycopy(randomA, 0, sessionKeyBytes, 0, 4);
            System.arraycopy(randomB, 0, sessionKeyBytes, 4, 4);
            System.arraycopy(randomA, 6, sessionKeyBytes, 8, 4);
            System.arraycopy(randomB, 6, sessionKeyBytes, 12, 4);
            System.arraycopy(randomA, 12, sessionKeyBytes, 16, 4);
            System.arraycopy(randomB, 12, sessionKeyBytes, 20, 4);
        } else {
            if (keyType == KeyType.DES) {
                int counter = BuildConfig + 115;
                opCounter = counter % 128;
                System.arraycopy(randomA, 0, sessionKeyBytes, 0, 4);
                System.arraycopy(randomB, 0, sessionKeyBytes, 4, 4);
                // Single DES repeats the same halves, so K1 equals K2 and the 3DES result matches
                // plain DES.
                System.arraycopy(randomA, 0, sessionKeyBytes, 8, 4);
                System.arraycopy(randomB, 0, sessionKeyBytes, 12, 4);
            } else {
                System.arraycopy(randomA, 0, sessionKeyBytes, 0, 4);
                System.arraycopy(randomB, 0, sessionKeyBytes, 4, 4);
                System.arraycopy(randomA, 4, sessionKeyBytes, 8, 4);
                System.arraycopy(randomB, 4, sessionKeyBytes, 12, 4);
            }
            // Two-key and single DES keys copy their first 8 bytes to bytes 16..23, making a
            // 24-byte K1|K2|K1 key so one 24-byte 3DES cipher serves every ISO key type.
            System.arraycopy(Arrays.copyOfRange(sessionKeyBytes, 0, 8), 0, sessionKeyBytes, 16, 8);
        }
        Logger keyLogger = this.modulesObj.listener;
        StringBuilder keyMessage = new StringBuilder().append(decodeString('\u145a', 12, 804).intern());
        ((LogSink) keyLogger).log(level, tag, keyMessage.toString());
        // The IV restarts at zero for each new session. It is zeroed before the new key is stored,
        // so the first secured command under the new key uses a zero IV.
        Arrays.fill(this.mIV, (byte) 0);
        this.sessionKey = getmECBdesCipher().createKey(sessionKeyBytes);
        ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\0', 27, 816).intern());
    }

}
