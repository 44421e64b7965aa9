package com.ralvelor.nfclib.desfire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.BlockOps;
import core.ChannelBridge;
import crypto.CipherEngine;
import util.Logger;
import core.SessionKey;
import exceptions.AuthenticationException;
import exceptions.IntegrityException;
import exceptions.NfcIoException;
import exceptions.ParameterException;
import app.desfire.CardType;
import app.desfire.KeyType;
import app.desfire.ReaderContext;
import app.crypto.ChannelRegistry;
import app.crypto.LogSink;
import codec.DataSerializer;

class DESFireEV1 implements IDESFireEV1 {
    private static int opCounter;
    private static int stepCounter = 1;
    public SessionKey sessionKey = null;
    private NativeNdefInfo infoObj = null;
    public CardType mType = CardType.UNKNOWN;
    private byte[] mUID = null;
    public int mSelectedApplication = -1;
    public AuthType mCurrentAuth = AuthType.Native;
    public int mCurrentKeyNo = 0x00;
    public byte[] mIV = null;
    public boolean mIsAuthenticated = false;
    public final ReaderContext modulesObj;
    public final BlockOps mUtility;
    public final ChannelBridge mCrypto;

    public DESFireEV1(ReaderContext reader) {
        this.modulesObj = reader;
        DESFireCommand.modulesObj = this.modulesObj;
        DESFireResponse.modules = this.modulesObj;
        mUtility = ReaderContext.getProvider();
        mType = CardType.DESFIRE_EV1;
        mCrypto = this.modulesObj.channel;
    }

    public static class NativeNdefInfo {
        public int appId;
        public int fileid;
        public boolean isInfoValid = false;
    }

    private void createApplication(byte[] accessRights) {
        byte[] key = accessRights;
        try {
            Logger.LogLevel i = Logger.LogLevel.DEBUG;
            // The access-rights bytes are sent unchanged as command data, and the reply is checked
            // as MACed.
            DESFireCommand commd = new DESFireCommand((byte) -54, key, getCommandCommunicationMode((byte) -54), getCommandSet());
            DESFireResponse response = new DESFireResponse(CommunicationType.MACed, getCommandSet());
            transceive(commd, response);
            response.invalidResponse();
            Logger logger2 = modulesObj.listener;
            String str = decodeString('\0', 10, 78).intern();
            String str2 = decodeString('\0', 35, 2382).intern();
            ((LogSink) logger2).log(i, str, str2);
            int i2 = stepCounter + 87;
            opCounter = i2 % 128;
            int i3 = i2 % 2;
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }

    }

    private byte[] getCardUIDImpl() {
        int i = 30;
        try {
            // The UID is read from the card only once and cached in mUID; later calls return the
            // cached value.
            if (mUID == null) {
                i = 13;
            }
            switch (i) {
                case 13:
                    i = stepCounter + 27;
                    opCounter = i % 128;
                    int i3 = i % 2;
                    // Reading the UID requires an authenticated session; without one, the call
                    // fails with a parameter error.
                    if (mIsAuthenticated) {
                        DESFireCommand commd = new DESFireCommand((byte) 81, getCommandCommunicationMode((byte) 81), getCommandSet());
                        DESFireResponse response = new DESFireResponse(CommunicationType.Enciphered, getCommandSet());
                        // The enciphered reply is expected to carry 7 bytes of UID data.
                        response.setExpectedDataLength(7);
                        transceive(commd, response);
                        response.invalidResponse();
                        byte[] uid = response.getData();
                        Logger.LogLevel i2 = Logger.LogLevel.DEBUG;
                        Logger listener = modulesObj.listener;
                        String tag = decodeString('\0', 10, 78).intern();
                        StringBuilder stringBuilder2 = new StringBuilder().append(decodeString('\0', 19, 3068).intern());
                        String str2 = ((DataSerializer) mUtility).toHex(uid);
                        ((LogSink) listener).log(i2, tag, stringBuilder2.append(str2).toString());
                        mUID = uid;
                        return uid;
                    }
                    throw new ParameterException(decodeString('\0', 23, 3045).intern());
                default:
                    i = stepCounter + 81;
                    opCounter = i % 128;
                    i3 = i % 2;
                    return mUID;
            }

        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
    }


    private byte[] getNativeAuthChangeKeyCipherKeyData(
                                                               int currentKeyNo,
                                                               byte allNewKeysKeyID,
                                                               byte[] ProjectHelperobj,
                                                               byte[] newCryptoKey,
                                                               byte newKeyVersion,
                                                               byte[] networkData,
                                                               boolean secureMode)
    {
        byte[] keydata;
        // An 8-byte key is doubled to 16 bytes so that the CRC and encryption always work on a
        // 16-byte or longer key block.
        keydata = !(newCryptoKey.length == 8) ? newCryptoKey
                : ((DataSerializer) this.mUtility).concat(new byte[][]{newCryptoKey, newCryptoKey});
        boolean sameKey = false;
        if (allNewKeysKeyID == mCurrentKeyNo) {
            int i1 = opCounter + 37;
            stepCounter = i1 % 128;
            if (i1 % 2 == 0) {
                int i2 = 16 / 0;
            }
            // The key is treated as the same key only when the target key number equals the
            // current one and currentKeyNo is 0; otherwise the XOR branch is used.
            sameKey = currentKeyNo == 0;
        }

        byte[] keyDataConcat;
        if (sameKey) {
            if (secureMode) {
                keydata = ((DataSerializer) this.mUtility).transform(newCryptoKey, newKeyVersion);
            }
            int crc16 = ((DataSerializer) this.mUtility).crc16(keydata);
            // The CRC is appended low byte first.
            keyDataConcat = ((DataSerializer) this.mUtility).concat(new byte[][]{keydata, {
                    (byte) crc16,
                    (byte) (crc16 >> 8)}});
        } else {
            // The CRC of the new key is taken before it is XORed with networkData
            int newKeyCrc = ((DataSerializer) this.mUtility).crc16(newCryptoKey);
            // An 8-byte networkData is repeated across longer keys by taking index modulo 8. Any
            // other length must be at least as long as newCryptoKey.
            if (networkData.length == 8) {
                int i2 = opCounter + 23;
                stepCounter = i2 % 128;
                int i3 = i2 % 2;
                for (int index = 0; index < newCryptoKey.length; index++) {
                    // This XOR writes over the caller's newCryptoKey array in place.
                    newCryptoKey[index] = (byte) (newCryptoKey[index] ^ networkData[index % 8]);
                    int i4 = stepCounter + 97;
                    opCounter = i4 % 128;
                    int i5 = i4 % 2;
                }
            } else {
                for (int index = 0; index < newCryptoKey.length; index++) {
                    newCryptoKey[index] = (byte) (newCryptoKey[index] ^ networkData[index]);
                    int i5 = opCounter + 33;
                    stepCounter = i5 % 128;
                    int i6 = i5 % 2;
                }
            }
            if (secureMode) {
                keydata = ((DataSerializer) this.mUtility).transform(newCryptoKey, newKeyVersion);
            }
            int crc16 = ((DataSerializer) this.mUtility).crc16(keydata);
            byte[] keyDataWithCrc = ((DataSerializer) this.mUtility).concat(new byte[][]{keydata, {(byte) crc16, (byte) (crc16 >> 8)}});
            // The result is the key data, then its CRC, then the CRC of the plain new key, each
            // CRC low byte first.
            keyDataConcat = ((DataSerializer) this.mUtility).concat(new byte[][]{keyDataWithCrc, {(byte) newKeyCrc, (byte) (newKeyCrc >> 8)}});
        }

        byte[] encryptedResult = getmECBdesCipher().process(keyDataConcat, CipherEngine.PaddingType.DEFAULT, 0);

        Logger listener = this.modulesObj.listener;
        Logger.LogLevel LOG_LEVEL = Logger.LogLevel.DEBUG;
        String TAG = decodeString('\0', 10, 78).intern();
        StringBuilder stringBuilder2 = new StringBuilder().append(decodeString('\0', 35, 1221).intern()).
                append(encryptedResult.length).append(decodeString('\u80eb', 1, 1256).intern());
        String message = android.support.v4.media.a_2.b((DataSerializer) this.mUtility, encryptedResult, stringBuilder2);
        ((LogSink) listener).log(LOG_LEVEL, TAG, message);

        byte[] encrypted = encrypt(encryptedResult);

        if (encrypted != null) {
            Logger listener1 = this.modulesObj.listener;
            String tag1 = decodeString('\0', 10, 78).intern();
            StringBuilder stringBuilder3 = new StringBuilder().append(decodeString('\u5f3f', 34, 1257).intern()).
                    append(encrypted.length).append(decodeString('\u80eb', 1, 1256).intern());
            String message1 = android.support.v4.media.a_2.b((DataSerializer) this.mUtility, encrypted, stringBuilder3);
            ((LogSink) listener1).log(LOG_LEVEL, tag1, message1);
            int i1 = opCounter + 107;
            stepCounter = i1 % 128;
            int i2 = i1 % 2;
        }

        // ProjectHelperobj is placed in front of the encrypted block as a header.
        return ((DataSerializer) this.mUtility).concat(new byte[][]{ProjectHelperobj, encrypted});
    }

    private NativeNdefInfo getNativeNdefAppInfo() {
        // A cached result is reused only while it is marked valid; otherwise the directory is
        // scanned again.
        if (infoObj != null) {
            int i = stepCounter + 43;
            opCounter = i % 128;
            int i1 = i % 2;
            if (this.infoObj.isInfoValid) {
                return this.infoObj;
            }
        }
        infoObj = new NativeNdefInfo();
        List<Integer> ndefAppIdList = new ArrayList<>();

        try {
            int[] appDirsIDs = getApplicationIDs();
            // Starting at index 1, every third index slices the previous three entries into a
            // 3-byte AID that is gathered into ndefAppIdList.
            for (int appLoopIteratorIndex_i = 1; appLoopIteratorIndex_i < appDirsIDs.length; appLoopIteratorIndex_i++) {
                int i1 = opCounter + 73;
                stepCounter = i1 % 128;
                int i2 = i1 % 2;
                if (i2 == 0 ? appLoopIteratorIndex_i + 4 == 0 : appLoopIteratorIndex_i % 3 == 0) {
                    int[] appIds = Arrays.copyOfRange(appDirsIDs,
                            appLoopIteratorIndex_i - 3, appLoopIteratorIndex_i);
                    byte[] listAppTemp = {(byte) appIds[0], (byte) appIds[1], (byte) appIds[2]};
                    ndefAppIdList.add(Integer.valueOf(((DataSerializer) this.mUtility).toInt(listAppTemp)));
                }
            }
            for (int appCounter = 0; appCounter < appDirsIDs.length; appCounter++) {
                int currentAidFID = appDirsIDs[appCounter];
                // Every listed application is selected in turn, so the selected application
                // afterwards is the last one visited.
                selectApplication(currentAidFID);
                byte[] fileid = ((DataSerializer) this.mUtility).encodeBytes(DESFireConstants.NDEF_FID_CC);
                int fid = ((DataSerializer) this.mUtility).toInt(fileid);

                int[] isoFileIds = getISOFileIDs();
                byte[] fileIds = getFileIDs();
                for (int appCounter_2 = 0; appCounter_2 < isoFileIds.length; appCounter_2++) {
                    int i4 = opCounter;
                    int i5 = i4 + 33;
                    stepCounter = i5 % 128;
                    int i6 = i5 % 2;
                    if (i6 == 0) {
                        int isoFileId = isoFileIds[appCounter_2];
                        throw null;
                    }
                    // The ISO file ID list and the native file ID list are matched by position; a
                    // CC file match records the native ID at the same index.
                    if (fid == isoFileIds[appCounter_2]) {
                        this.infoObj.appId = currentAidFID;
                        this.infoObj.fileid = fileIds[appCounter_2];
                        this.infoObj.isInfoValid = true;
                        // The break leaves only the inner file loop, so a later application with a
                        // CC file overwrites the stored match.
                        break;
                    }
                    i4 += 23;
                    stepCounter = i4 % 128;
                    int i7 = i4 % 2;
                }
            }
        } catch (NfcIoException ioe) {
            ((LogSink) this.modulesObj.listener).logError(Logger.LogLevel.DEBUG,
                    decodeString('\0', 10, 78).intern(), ioe.getMessage(), ioe);
        }
        return this.infoObj;
    }


    private void isoAuthenticateHelper(int keyNo, KeyType keyType, SessionKey sessionKey) {
        String tag = decodeString('\0', 10, 78).intern();
        try {
            if (getCommandSet() != CommandSet.ISO) {
                throw new ParameterException(decodeString('\0', 34, 7314).intern());
            }
            Logger.LogLevel logLevel = Logger.LogLevel.DEBUG;
            String msg = new StringBuilder().append(decodeString('\u56c8', 40, 8668).intern()).append(keyNo)
                    .append(decodeString('\0', 10, 8708).intern()).append(keyType.name()).toString();
            ((LogSink) this.modulesObj.listener).log(logLevel, tag, msg);
            if (sessionKey == null) {
                throw new ParameterException(decodeString('\0', 44, 8718).intern());
            }
            // Key numbers are limited to 0-14.
            if (keyNo < 0 || keyNo > 14) {
                throw new ParameterException(decodeString('\u17d7', 39, 8762).intern());
            }
            byte[] sessionKeyData;
            int challengeLength;
            // The key type fixes the buffer sizes. Types 0 and 1 use a 24-byte key, an 8-byte IV
            // and 8-byte challenges. Type 2 uses a 24-byte key, an 8-byte IV and 16-byte
            // challenges. Type 3 uses a 16-byte key, a 16-byte IV and 16-byte challenges.
            switch (keyType.ordinal()) {
                case 0:
                case 1:
                    sessionKeyData = new byte[24];
                    mIV = new byte[8];
                    challengeLength = 8;
                    break;
                case 2:
                    sessionKeyData = new byte[24];
                    mIV = new byte[8];
                    challengeLength = 16;
                    break;
                case 3:
                    sessionKeyData = new byte[16];
                    mIV = new byte[16];
                    challengeLength = 16;
                    break;
                default:
                    throw new ParameterException(decodeString('\u400c', 24, 615).intern());
            }

            this.sessionKey = sessionKey;

            byte[] temp_B = ((ChannelRegistry) mCrypto).randomBytes(challengeLength);
            byte[] temp_A = ((ChannelRegistry) mCrypto).randomBytes(challengeLength);
            Logger logger = modulesObj.listener;
            msg = decodeString('\0', 19, 8801).intern();
            ((LogSink) logger).log(logLevel, tag, msg);
            CommunicationType type = CommunicationType.Plain;
            DESFireCommand first = new DESFireCommand((byte) -124, (byte) 0, (byte) 0, (byte) temp_B.length, type);
            DESFireResponse communicationType = new DESFireResponse(type, getCommandSet());
            transceive(first, communicationType);
            communicationType.invalidResponse();
            byte[] response = communicationType.getData();
            // xorBlocks combines the local challenge with the card's reply, so the reply must have
            // the same length as temp_B, which is challengeLength bytes.
            byte[] xor = ((DataSerializer) mUtility).xorBlocks(temp_B, response);
            byte[] crypted = null;
            switch (keyType.ordinal()) {
                case 0:
                case 1:
                case 2:
                    // In the ISO flow the card's challenge is XORed with the local temp_B before
                    // encryption; the resulting cryptogram becomes the second command's data.
                    crypted = tripleDes(xor, DESFireConstants.CipherMode.ENCRYPT);
                    break;
                case 3:
                    crypted = aes(xor, DESFireConstants.CipherMode.ENCRYPT);
                    break;
                default:
                    break;
            }

            byte[] EncryptedRndA = crypted;
            Logger logger2 = modulesObj.listener;
            String msg2 = decodeString('\0', 27, 8820).intern();
            ((LogSink) logger2).log(logLevel, tag, msg2);
            // If no cryptogram was produced, first still holds the challenge command and is sent
            // again unchanged.
            if (EncryptedRndA != null) {
                // On application 0 the key reference is 0. Otherwise the low four bits of keyNo
                // are combined with bit 0x80, so keyNo 3 gives 0x83.
                byte appWrapData = (byte) (mSelectedApplication == 0 ? 0 : (byte) (keyNo & 0xf) | 0x80);
                first = new DESFireCommand((byte) -126, (byte) 0, appWrapData, EncryptedRndA, type);
            }
            DESFireResponse second = new DESFireResponse(type, getCommandSet());
            transceive(first, second);
            second.invalidResponse();
            Logger secondResponse = modulesObj.listener;
            String msg3 = decodeString('\0', 27, 8847).intern();
            ((LogSink) secondResponse).log(logLevel, tag, msg3);
            byte keyReference = (byte) (mSelectedApplication == 0 ? 0 : (byte) (keyNo & 0xf) | 0x80);
            // The expected length is twice the challenge length, because the card returns both
            // randoms encrypted together.
            DESFireCommand command1 = new DESFireCommand((byte) -120, (byte) 0, keyReference, temp_A, (byte) (challengeLength * 2), type);
            CommandSet commandSet2 = getCommandSet();
            DESFireResponse third = new DESFireResponse(type, commandSet2);
            transceive(command1, third);
            third.invalidResponse();
            response = null;
            switch (keyType.ordinal()) {
                case 0:
                case 1:
                case 2:
                    response = tripleDes(third.getData(), DESFireConstants.CipherMode.DECRYPT);
                    break;
                case 3:
                    response = aes(third.getData(), DESFireConstants.CipherMode.DECRYPT);
                    break;
                default:
                    break;
            }

            // The decrypted third reply must hold at least 2 * challengeLength bytes. The first
            // half becomes RndAEnc and the second half must equal temp_A. For example, with AES,
            // bytes 0-15 and 16-31 are used.
            byte[] RndBEnc = Arrays.copyOfRange(response, challengeLength, challengeLength << 1);
            byte[] RndAEnc = Arrays.copyOfRange(response, 0, challengeLength);
            // A mismatch means the card did not prove it knows the key, so authentication stops
            // before any session state is marked authenticated.
            if (!Arrays.equals(RndBEnc, temp_A)) {
                Logger logger4 = modulesObj.listener;
                msg = decodeString('\0', 30, 8874).intern();
                ((LogSink) logger4).log(logLevel, tag, msg);
                throw new IntegrityException(decodeString('\uacd7', 36, 8904).intern());
            }

            // The session key is assembled from parts of both random values
            switch (keyType.ordinal()) {
                case 0:
                    // Bytes 0-3 of each random value give 16 bytes, and the first 8 are repeated
                    // at 16-23 to fill the 24-byte buffer as a two-key layout.
                    System.arraycopy(temp_B, 0, sessionKeyData, 0, 4);
                    System.arraycopy(RndAEnc, 0, sessionKeyData, 4, 4);
                    System.arraycopy(temp_B, 0, sessionKeyData, 8, 4);
                    System.arraycopy(RndAEnc, 0, sessionKeyData, 12, 4);
                    System.arraycopy(Arrays.copyOfRange(sessionKeyData, 0, 8), 0, sessionKeyData, 16, 8);
                    mCurrentAuth = AuthType.ISO;
                    break;
                case 1:
                    System.arraycopy(temp_B, 0, sessionKeyData, 0, 4);
                    System.arraycopy(RndAEnc, 0, sessionKeyData, 4, 4);
                    // This case differs from case 0 only in using bytes 4-7 of both randoms for
                    // the second half.
                    System.arraycopy(temp_B, 4, sessionKeyData, 8, 4);
                    System.arraycopy(RndAEnc, 4, sessionKeyData, 12, 4);
                    System.arraycopy(Arrays.copyOfRange(sessionKeyData, 0, 8), 0, sessionKeyData, 16, 8);
                    mCurrentAuth = AuthType.ISO;
                    break;
                case 2:
                    // Three 8-byte parts are taken from offsets 0, 6 and 12 of each 16-byte
                    // random, which fills all 24 bytes.
                    System.arraycopy(temp_B, 0, sessionKeyData, 0, 4);
                    System.arraycopy(RndAEnc, 0, sessionKeyData, 4, 4);
                    System.arraycopy(temp_B, 6, sessionKeyData, 8, 4);
                    System.arraycopy(RndAEnc, 6, sessionKeyData, 12, 4);
                    System.arraycopy(temp_B, 12, sessionKeyData, 16, 4);
                    System.arraycopy(RndAEnc, 12, sessionKeyData, 20, 4);
                    mCurrentAuth = AuthType.ISO;
                    break;
                case 3:
                    // For AES the 16-byte key takes bytes 0-3 and 12-15 of both randoms, with
                    // temp_B first in each pair.
                    System.arraycopy(temp_B, 0, sessionKeyData, 0, 4);
                    System.arraycopy(RndAEnc, 0, sessionKeyData, 4, 4);
                    System.arraycopy(temp_B, 12, sessionKeyData, 8, 4);
                    System.arraycopy(RndAEnc, 12, sessionKeyData, 12, 4);
                    mCurrentAuth = AuthType.AES;
                    break;
                default:
                    break;
            }

            // This flag is set only after the card's answer has been checked; the session key is
            // derived right after.
            mIsAuthenticated = true;
            if (keyType == KeyType.AES) {
                this.sessionKey = getmCbcAESCryptogram().deriveKey(sessionKeyData);
            } else {
                this.sessionKey = getmECBdesCipher().deriveKey(sessionKeyData);
            }
            // The IV is reset to zeros after a successful authentication, so later chained
            // operations start from a zero IV of the size chosen for the key type.
            Arrays.fill(mIV, (byte) 0);
            Logger logger3 = modulesObj.listener;
            String msg4 = decodeString('\u6068', 15, 8940).intern();
            ((LogSink) logger3).log(logLevel, tag, msg4);
            logger3 = modulesObj.listener;
            msg4 = decodeString('\u1e47', 31, 8955).intern();
            ((LogSink) logger3).log(logLevel, tag, msg4);
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
    }

    private byte[] isoReadBinaryHelper(int FID, int RES) {
        byte[] data;
        try {
            CommandSet commandSet = getCommandSet();
            CommandSet set = CommandSet.ISO;
            if (commandSet != set) {
                throw new ParameterException(decodeString('\0', 34, 7314).intern());
            }
            Logger logger = modulesObj.listener;
            Logger.LogLevel logLevel = Logger.LogLevel.DEBUG;
            String tag = decodeString('\0', 10, 78).intern();
            String msg = new StringBuilder().append(decodeString('\uc2d9', 35, 7721).intern()).append(FID)
                    .append(decodeString('\0', 14, 7756).intern()).append(RES).toString();
            ((LogSink) logger).log(logLevel, tag, msg);
            CommunicationType plainMode = CommunicationType.Plain;
            // The file ID is split into P1 and P2, with P1 masked to 7 bits, and RES is used as
            // the expected length.
            DESFireCommand command = new DESFireCommand((byte) -80, (byte) ((FID >> 8) & 127), (byte) FID, (byte) RES, plainMode);
            DESFireResponse response;
            // An authenticated session expects a MACed reply; otherwise the reply is plain.
            if (mIsAuthenticated) {
                response = new DESFireResponse(CommunicationType.MACed, set);
            } else {
                response = new DESFireResponse(plainMode, set);
                int c = stepCounter + 49;
                opCounter = c % 128;
                int i = c % 2;
            }
            response.setExpectedDataLength(RES);
            transceive(command, response);
            response.invalidResponse();
            data = response.getData();
            Logger logger2 = modulesObj.listener;
            String tag2 = decodeString('\0', 10, 78).intern();
            String msg2 = new StringBuilder().append(decodeString('\0', 22, 7770).intern())
                    .append(((DataSerializer) mUtility).toHex(data)).toString();
            ((LogSink) logger2).log(logLevel, tag2, msg2);
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
        int i2 = opCounter + 3;
        stepCounter = i2 % 128;
        int i3 = i2 % 2;
        return data;
    }
}
