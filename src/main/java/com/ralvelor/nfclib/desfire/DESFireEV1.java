package com.ralvelor.nfclib.desfire;

import android.support.v4.media.HexLog;
import android.support.v4.media.LogLine;
import androidx.fragment.app.d_2;
import app.desfire.CardInfo;
import app.desfire.CardType;
import app.desfire.ReaderContext;
import app.desfire.TotalMemSize;
import util.BlockOps;
import core.ChannelBridge;
import crypto.CipherEngine;
import core.SessionKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import util.Logger;
import exceptions.AuthenticationException;
import exceptions.IntegrityException;
import exceptions.NfcIoException;
import exceptions.ParameterException;
import app.desfire.KeyType;
import app.crypto.ChannelRegistry;
import app.crypto.LogSink;
import codec.DataSerializer;
import androidx.fragment.app.TransportWrapper;
import java.util.Objects;
import exceptions.InvalidResponseException;
import o2.ErrorReporter;
import api.TagInfoProvider;
import errors.NfcException;
import java.util.Random;
import util.Logger.LogLevel;
import ndef.NdefMessage2;
import protobuf.lite.FlagStore;
import exceptions.UsageException;
import com.ralvelor.nfclib.desfire.DESFireConstants.CipherMode;
import com.ralvelor.nfclib.desfire.DESFireFile.DataFileSettings;
import com.ralvelor.nfclib.desfire.DESFireFile.FileSettings;
import com.ralvelor.nfclib.desfire.DESFireFile.FileType;
import com.ralvelor.nfclib.desfire.DESFireFile.ValueFileSettings;
import exceptions.CryptoException;

/**
 * Session state for one card: a successful authenticate sets sessionKey, zeroes mIV and records
 * mCurrentKeyNo and mCurrentAuth; mIsAuthenticated goes true only after a handshake ends without
 * throwing.
 */
/**
 * Represents the DESFire EV1 based card and supports operations such as credit
 * and debit of value files, deleting applications and files, formatting the
 * card and encrypting command data.
 */
/**
 * Driver for one DESFire EV1 card. It tracks the selected application, the authentication mode,
 * the current key number and the IV, and sends every command through ReaderContext.
 */
/**
 * Reader-side state for one DESFire EV1 card: the selected application, the ISO file level, the
 * authentication state and the IV. The methods below update this state as they send commands.
 */
/**
 * DESFire EV1 session state: current auth type, IV, session key and the frame size used when
 * splitting commands. The cipher helpers read mIV and sessionKey, so both must be set before any
 * cipher call.
 */
/**
 * Card session state lives in these instance fields. The two static counters are shared by every
 * instance and are rewritten on most calls.
 */
class DESFireEV1 implements IDESFireEV1 {
	public final ReaderContext modulesObj;
	private int totalMem = 0;
	private static int opCounter;
	private static int BuildConfig  = 1;
	private static final String TAG = "";

	private static char[] apduExchange;
	private static long getReader;
	public final DataSerializer mUtility;
	public final ChannelBridge mCrypto;
	public int maxAPDULength = 60; /*Max TX frame size of the card.*/
	public SessionKey sessionKey = null; /*Use to hold the session key object*/

	private final TotalMemSize totalMemSize = TotalMemSize.DEFAULT;
	public PICCFrameSize piccFrameSize = PICCFrameSize.PICC_FRAME_SIZE_64;

	public DESFireConstants.SELECTED_ISO_FILE_TYPE mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
	private NativeNdefInfo infoObj = null;
	static {
		// fill the character table used by the other parts of this class
		char[] cs = new char[10814];
		d_2.g("",
				"ISO-8859-1", cs, 0, 10814);
		apduExchange = cs;
		getReader = -8866375475471034214L;
	}
	public static class NativeNdefInfo {
		/**
		 * Denotes if {@link #appId} and {@link #fileid} are valid values.
		 */
		public boolean isInfoValid;

		/**
		 * Application id for the Native Ndef application
		 */
		public int appId;

		/**
		 * file id inside the Native Ndef application
		 */
		public int fileid;

		public NativeNdefInfo() {
			isInfoValid = false;

		}
	}
	public int mPiccFrameSize = 64;
	public int mPCDFrameSize = 255;
	
	public int mPCDBaudRate = 0;
	
	private CipherEngine mCBCdesCipher;
	
	public int mPiccBaudRate = 0;
	public CipherEngine mEcbAESCryptogram;
	
	private CipherEngine mCbcAESCryptogram;
	
	private CipherEngine mECBdesCipher;
	
	private CardInfo protdetObj = null;
	
	public TotalMemSize mSize = totalMemSize;
	
	public CardType mType = CardType.DEFAULT;
	
	public boolean mIsT4T = false;
	private byte[] mUID = null;
	
	public int mSelectedApplication = -1;
	public boolean isPICCMasterApplicationSelected = false;
	public AuthType mCurrentAuth = AuthType.Native;
	
	public int mCurrentKeyNo = 0;
	public byte[] mIV = null;
	
	public boolean mIsAuthenticated = false;
	public CommandSet mCmdSet = CommandSet.Native;
	

    private static int stepCounter = 1;

    public DESFireEV1(ReaderContext reader) {
        this.modulesObj = reader;
        DESFireCommand.modulesObj = this.modulesObj;
        DESFireResponse.modules = this.modulesObj;
        mUtility = (DataSerializer) ReaderContext.getProvider();
        mType = CardType.DESFIRE_EV1;
        mCrypto = this.modulesObj.channel;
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

        byte[] encryptedResult = getmECBdesCipher().pad(keyDataConcat, CipherEngine.PaddingType.ZERO, 0);

        Logger listener = this.modulesObj.listener;
        Logger.LogLevel LOG_LEVEL = Logger.LogLevel.DEBUG;
        String TAG = decodeString('\0', 10, 78).intern();
        StringBuilder stringBuilder2 = new StringBuilder().append(decodeString('\0', 35, 1221).intern()).
                append(encryptedResult.length).append(decodeString('\u80eb', 1, 1256).intern());
        String message = android.support.v4.media.HexLog.hex((DataSerializer) this.mUtility, encryptedResult, stringBuilder2);
        ((LogSink) listener).log(LOG_LEVEL, TAG, message);

        byte[] encrypted = encrypt(encryptedResult);

        if (encrypted != null) {
            Logger listener1 = this.modulesObj.listener;
            String tag1 = decodeString('\0', 10, 78).intern();
            StringBuilder stringBuilder3 = new StringBuilder().append(decodeString('\u5f3f', 34, 1257).intern()).
                    append(encrypted.length).append(decodeString('\u80eb', 1, 1256).intern());
            String message1 = android.support.v4.media.HexLog.hex((DataSerializer) this.mUtility, encrypted, stringBuilder3);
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
                byte[] fileid = ((DataSerializer) this.mUtility).reverse(DESFireConstants.NDEF_FID_CC);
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
                this.sessionKey = getmCbcAESCryptogram().createKey(sessionKeyData);
            } else {
                this.sessionKey = getmECBdesCipher().createKey(sessionKeyData);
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
        String message = LogLine.endWithNumber(decodeString('\0', 35, 843), sb, keyNo);
        ((LogSink) logger).log(level, tag, message);
        byte[] randomA = ((ChannelRegistry) this.mCrypto).randomBytes(16);
        // The caller's key is stored first so aes() encrypts with it during the handshake; it is
        // replaced by the derived session key at the end.
        this.sessionKey = sessionKey;
        byte[] sessionKeyBytes = new byte[16];
        byte[] randomB;
        switch (getCommandSet()) {
            case Native:
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\u8b1f', 24, 878).intern());
                randomB = sendCommandAndGenerateRandomNumberB(((DataSerializer)
                        this.mUtility).buildNativeCommand((byte) -86, new byte[]{(byte) keyNo}), authType, keyType, sessionKey);
                break;
            case ISO:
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
            case Native: {
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\u00a6', 24, 902).intern());
                TransportWrapper reader = this.modulesObj.reader;
                byte[] command = ((DataSerializer) this.mUtility).buildNativeCommand((byte) -81, encrypted);
                byte[] response = reader.transceive(command);
                DESFireUtil.invalidResponse(response);
                // A native reply starts with one status byte, so the cryptogram begins at index 1.
                // The status is checked before slicing.
                reply = Arrays.copyOfRange(response, 1, response.length);
                int counter = BuildConfig + 41;
                opCounter = counter % 128;
                break;
            }
            case ISO: {
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\u00a6', 24, 902).intern());
                TransportWrapper reader = this.modulesObj.reader;
                BlockOps provider = ReaderContext.getProvider();
                // Wrapped ISO 7816 APDU: CLA 0x90, INS 0xAF, P1 = P2 = 0, Lc = 2 x len(RndA), then
                // data, then Le = 0. With a 16-byte RndA, Lc is 32, the length of the RndA|RndB'
                // cryptogram.
                byte[] command = ((DataSerializer) provider).concatAll(new byte[][]{new byte[]{-112, (byte) -81, 0, 0, (byte) (randomA.length << 1)}, encrypted, new byte[]{0}});
                byte[] response = reader.transceive(command);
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
        android.support.v4.media.LogLine.appendNumber(decodeString('\u112a', 13, 122), sb, keyNo);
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
        String message = LogLine.endWithNumber(decodeString('\0', 35, 580), sb, keyNo);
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
            case Native:
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\0', 24, 639).intern());
                randomB = sendCommandAndGenerateRandomNumberB(((DataSerializer) this.mUtility).buildNativeCommand((byte) 26, new byte[]{(byte) keyNo}), authType, keyType, sessionKey);
                break;
            case ISO:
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
            case Native: {
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\0', 24, 663).intern());
                TransportWrapper reader = this.modulesObj.reader;
                byte[] command = ((DataSerializer) this.mUtility).buildNativeCommand((byte) -81, encrypted);
                byte[] response = reader.transceive(command);
                DESFireUtil.invalidResponse(response);
                reply = Arrays.copyOfRange(response, 1, response.length);
                Logger replyLogger = this.modulesObj.listener;
                String replyTag = decodeString('\ub323', 23, 687).intern();
                StringBuilder replyMessage = new StringBuilder().append(decodeString('\0', 30, 710).intern());
                String replyText = android.support.v4.media.HexLog.hex((DataSerializer) this.mUtility, reply, replyMessage);
                ((LogSink) replyLogger).log(level, replyTag, replyText);
                int counter = BuildConfig + 123;
                opCounter = counter % 128;
                break;
            }
            case ISO: {
                ((LogSink) this.modulesObj.listener).log(level, tag, decodeString('\0', 24, 663).intern());
                TransportWrapper reader = this.modulesObj.reader;
                BlockOps provider = ReaderContext.getProvider();
                // Lc is twice RndA's length: 16 for 8-byte RndA, 32 for 16-byte RndA. This matches
                // the encrypted RndA|RndB' only when RndB is as long as RndA.
                byte[] command = ((DataSerializer) provider).concatAll(new byte[][]{new byte[]{-112, (byte) -81, 0, 0, (byte) (randomA.length << 1)}, encrypted, new byte[]{0}});
                byte[] response = reader.transceive(command);
                DESFireUtil.invalidResponseISO(response);
                reply = Arrays.copyOfRange(response, 0, response.length - 2);
                Logger replyLogger = this.modulesObj.listener;
                String replyTag = decodeString('\ub323', 23, 687).intern();
                StringBuilder replyMessage = new StringBuilder().append(decodeString('\ub323', 23, 687).intern());
                String replyText = android.support.v4.media.HexLog.hex((DataSerializer) this.mUtility, reply, replyMessage);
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
        String decryptedText = android.support.v4.media.HexLog.hex((DataSerializer) this.mUtility, decrypted, decryptedMessage);
        ((LogSink) decryptedLogger).log(level, decryptedTag, decryptedText);
        byte[] rotatedA = ((DataSerializer) this.mUtility).rotateLeft(randomA);
        Logger rotatedLogger = this.modulesObj.listener;
        String rotatedTag = decodeString('\u6101', 6, 767).intern();
        StringBuilder rotatedMessage = new StringBuilder().append(decodeString('\u6101', 6, 767).intern());
        String rotatedText = android.support.v4.media.HexLog.hex((DataSerializer) this.mUtility, rotatedA, rotatedMessage);
        ((LogSink) rotatedLogger).log(level, rotatedTag, rotatedText);
        // Same check as in the AES path: the reply must decrypt to RndA rotated left by one byte,
        // except for DESFireEV1PredictableChallenge.
        if (!(this instanceof DESFireEV1PredictableChallenge) && !Arrays.equals(rotatedA, decrypted)) {
            throw new IntegrityException(decodeString('\u1005', 31, 773).intern());
        }
        // Session key is built from parts of RndA and RndB, depending on the key type
        if (keyType == KeyType.THREE_KEY_THREEDES) {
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

    // Shared counters updated throughout the class; their parity selects trap branches.
    private static int stateCounter = 1;

    /**
     * Runs the two-pass 8-byte challenge handshake. Only after both challenges match does it build
     * the session key and set mIsAuthenticated.
     */
    public void authenticateNative(int keyNumber, KeyType keyType, SessionKey key, IDESFireEV1.AuthType authType) {
        String tag = decodeString('\0', 10, 78).intern();
        Logger logger = modulesObj.listener;
        Logger.LogLevel logLevel = Logger.LogLevel.DEBUG;
        StringBuilder keyMessageBuilder = new StringBuilder();
        String keyMessage = LogLine.endWithNumber(decodeString('\u652f', 38, 352), keyMessageBuilder, keyNumber);
        ((LogSink) logger).log(logLevel, tag, keyMessage);
        // RndA comes from the host. It is needed again later for the check against the card's
        // reply and for the session key, so it must not be overwritten.
        byte[] randomANum = ((ChannelRegistry) mCrypto).randomBytes(8);

        byte[] randomBNum;
        switch (getCommandSet()) {
            case Native: {
                Logger nativeLogger = modulesObj.listener;
                String nativeMessage = decodeString('\udea0', 27, 390).intern();
                ((LogSink) nativeLogger).log(logLevel, tag, nativeMessage);

                // Native frame: command byte 0x0A followed by the single key number byte.
                byte[] ARand = ((DataSerializer) mUtility).prepend((byte) 0x0A, new byte[]{(byte) keyNumber});
                randomBNum = sendCommandAndGenerateRandomNumberB(ARand, authType, keyType, key);
                break;
            }
            case ISO: {
                Logger isoLogger = modulesObj.listener;
                String isoMessage = decodeString('\udea0', 27, 390).intern();
                ((LogSink) isoLogger).log(logLevel, tag, isoMessage);

                // The same request wrapped as an ISO APDU: CLA 0x90, INS 0x0A, P1 and P2 zero, Lc
                // 1, the key number, then Le 0.
                byte[] ARand = new byte[]{(byte) 0x90, (byte) 0x0a, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) keyNumber, (byte) 0x00};
                randomBNum = sendCommandAndGenerateRandomNumberB(ARand, authType, keyType, key);
                break;
            }
            default:
                // With neither command set, RndB stays null and the rotateLeft below receives
                // null.
                randomBNum = null;
                break;
        }

        // The reply must carry RndB rotated left by one byte, appended after RndA. That makes 16
        // bytes of plaintext for the second pass.
        byte[] randomBNumRot = ((DataSerializer) mUtility).rotateLeft(randomBNum);
        byte[] rndANBRot = ((DataSerializer) mUtility).concat(randomANum, randomBNumRot);

        Logger logger11 = modulesObj.listener;
        String operationTag = decodeString('\u6141', 5, 417).intern();
        String hexEncodedRndB = ((DataSerializer) mUtility).toHexString(randomBNum);
        ((LogSink) logger11).log(logLevel, operationTag, hexEncodedRndB);

        DESFireConstants.CipherMode mode = DESFireConstants.CipherMode.ENCRYPT;
        byte[] responseA = tripleDesNative(rndANBRot, mode);

        Logger logger10 = modulesObj.listener;
        String responseTag = decodeString('\0', 12, 422).intern();
        ((LogSink) logger10).log(logLevel, responseTag, ((DataSerializer) mUtility).toHexString(responseA));

        byte[] responseB = null;

        switch (getCommandSet()) {
            case Native: {
                Logger stepLogger = modulesObj.listener;
                String enciphered = decodeString('\u9f44', 27, 434).intern();
                stepLoggerLog(stepLogger, logLevel, tag, enciphered);

                // 0xAF marks this as the continuation frame of the same authentication exchange.
                byte[] frameData = ((DataSerializer) mUtility).prepend((byte) 0xaf, responseA);

                Logger frameLogger = modulesObj.listener;
                Logger.LogLevel frameLevel = Logger.LogLevel.VERBOSE;
                StringBuilder header = new StringBuilder().append(decodeString('\0', 23, 461).intern());
                String frame = HexLog.hex((DataSerializer) mUtility, frameData, header);
                ((LogSink) frameLogger).log(frameLevel, tag, frame);

                byte[] response = modulesObj.reader.transceive(frameData);
                Logger responseLogger = modulesObj.listener;
                StringBuilder responseHeader = new StringBuilder().append(decodeString('\u8fe3', 20, 484).intern());
                ((LogSink) responseLogger).log(frameLevel, tag, HexLog.hex((DataSerializer) mUtility, response, responseHeader));

                // The status check runs before slicing. The slice then drops the leading status
                // byte that a native reply carries.
                DESFireUtil.invalidResponse(response);

                responseB = Arrays.copyOfRange(response, 1, response.length);
                break;
            }
            case ISO: {
                // Lc is twice the RndA length, so 2 * 8 = 16 bytes, matching the enciphered
                // RndA||RndB' block. The trailing 0x00 is Le.
                byte[] data = ((DataSerializer) mUtility).concatAll(new byte[][]{{(byte) 0x90, (byte) 0xaf, (byte) 0x00, (byte) 0x00, (byte) (randomANum.length << 1)}, responseA, {(byte) 0x00}});
                Logger dataLogger = modulesObj.listener;
                Logger.LogLevel dataLevel = Logger.LogLevel.VERBOSE;
                StringBuilder dataHeader = new StringBuilder().append(decodeString('\0', 23, 461).intern());
                ((LogSink) dataLogger).log(dataLevel, tag, HexLog.hex((DataSerializer) mUtility, data, dataHeader));

                byte[] responseWithStatus = modulesObj.reader.transceive(data);
                Logger responseLogger = modulesObj.listener;
                StringBuilder rawResponse = new StringBuilder().append(decodeString('\u8fe3', 20, 484).intern());
                String modifiedResponse = HexLog.hex((DataSerializer) mUtility, responseWithStatus, rawResponse);
                ((LogSink) responseLogger).log(dataLevel, tag, modifiedResponse);

                DESFireUtil.invalidResponseISO(responseWithStatus);

                // Strip the two ISO status bytes
                int responseDataLength = responseWithStatus.length - 2;
                responseB = Arrays.copyOfRange(responseWithStatus, 0, responseDataLength);
                break;
            }
            default:
                throw new ParameterException(decodeString('\0', 19, 504).intern());
        }

        // The card must answer with RndA rotated left. Decoding its reply through the same routine
        // gives the value compared against randArot2.
        byte[] ARand1 = tripleDesNative(responseB, mode);
        byte[] randArot2 = ((DataSerializer) mUtility).rotateLeft(randomANum);

        // If this is a predictable challenge procedure, we don't verify the authentication. Otherwise, we do.
        if (!(this instanceof DESFireEV1PredictableChallenge)) {
            int checkCounter = stateCounter + 69;
            opCounter = checkCounter % 128;
            if (checkCounter % 2 != 0) {
                Arrays.equals(randArot2, ARand1);
                Objects.requireNonNull(null);
                throw null;
            }

            if (!Arrays.equals(randArot2, ARand1)) {
                throw new IntegrityException(decodeString('\0', 27, 523).intern());
            }
        }

        // The key is always 24 bytes, and bytes 16 to 23 always repeat bytes 0 to 7.
        byte[] sessionKeyBytes = new byte[24];
        // cryptMode is 15 for DES and 19 for any other key type. Only the value 15 takes the DES
        // layout below.
        int cryptMode = (keyType == KeyType.DES ? 1 : 5) + 0xE;
        if (cryptMode != 0xF) {
            // Non-DES layout: A0-3, B0-3, A4-7, B4-7. The first 8 bytes are then copied to the
            // end, so the third 8-byte part equals the first.
            System.arraycopy(randomANum, 0, sessionKeyBytes, 0, 4);
            System.arraycopy(randomBNum, 0, sessionKeyBytes, 4, 4);
            System.arraycopy(randomANum, 4, sessionKeyBytes, 8, 4);
            System.arraycopy(randomBNum, 4, sessionKeyBytes, 12, 4);
            byte[] firstHalf = Arrays.copyOfRange(sessionKeyBytes, 0, 8);
            System.arraycopy(firstHalf, 0, sessionKeyBytes, 16, 8);
        } else {
            // DES layout reuses the first four bytes of each nonce for both halves. All three
            // 8-byte parts therefore end up identical.
            System.arraycopy(randomANum, 0, sessionKeyBytes, 0, 4);
            System.arraycopy(randomBNum, 0, sessionKeyBytes, 4, 4);
            System.arraycopy(randomANum, 0, sessionKeyBytes, 8, 4);
            System.arraycopy(randomBNum, 0, sessionKeyBytes, 12, 4);
            byte[] firstHalf = Arrays.copyOfRange(sessionKeyBytes, 0, 8);
            System.arraycopy(firstHalf, 0, sessionKeyBytes, 16, 8);
        }

        // A new session always starts from an all-zero chaining value.
        Arrays.fill(mIV, (byte) 0x00);

        sessionKey = getmECBdesCipher().createKey(sessionKeyBytes);

        Logger opLogger = modulesObj.listener;
        ((LogSink) opLogger).log(logLevel, tag, decodeString('\u2349', 30, 550).intern());

        mIsAuthenticated = true;
        int endCounter = stateCounter + 85;
        opCounter = endCounter % 128;
    }

    private static void stepLoggerLog(Logger stepLogger, Logger.LogLevel level, String tag, String message) {
        ((LogSink) stepLogger).log(level, tag, message);
    }

    /**
     * Computes the MAC for a command according to the current auth type and stores it as the next
     * chaining value in mIV.
     */
    public byte[] calcMAC(final DESFireCommand cmd) {
        int counter = opCounter + 75;
        stateCounter = counter % 128;
        if (counter % 2 == 0) {
            mCurrentAuth.ordinal();
            int trap = 29 / 0;
        }

        switch (mCurrentAuth) {
            case ISO: {
                byte[] mAC = null;
                // A native-set command is MACed over header plus data unchanged. ISO-set commands
                // are MACed as the command byte followed by the header bytes after the 5-byte APDU
                // prefix, then the data.
                if (cmd.mCmdSet == IDESFireEV1.CommandSet.Native) {
                    byte[] data = cmd.mHeader;
                    byte[] data2 = cmd.mData;
                    mAC = generateCMACISO(((DataSerializer) mUtility).concatAll(new byte[][]{data, data2}));
                } else if (cmd.mHeader.length > 5) {
                    int isoCounter = opCounter + 27;
                    stateCounter = isoCounter % 128;
                    if (cmd.mCmdSet == IDESFireEV1.CommandSet.ISO) {
                        mAC = generateCMACISO(((DataSerializer) mUtility).prependAll(cmd.getCommand(),
                                new byte[][]{Arrays.copyOfRange(cmd.mHeader, 5, cmd.mHeader.length), cmd.mData}));
                    }
                } else if (cmd.mCmdSet == IDESFireEV1.CommandSet.ISO) {
                    mAC = generateCMACISO(((DataSerializer) mUtility).prepend(cmd.getCommand(), cmd.mData));
                }

                Logger l = modulesObj.listener;
                Logger.LogLevel lg = Logger.LogLevel.DEBUG;

                String t = decodeString('\0', 5, 10347).intern();
                StringBuilder dataBuilder = new StringBuilder();
                BlockOps dataOps = android.support.v4.media.HexLog.label(decodeString('\uf8e1', 10, 10352), dataBuilder);
                byte[] cmacData = ((DataSerializer) mUtility).concatAll(new byte[][]{cmd.mHeader, cmd.mData});
                ((LogSink) l).log(lg, t, android.support.v4.media.HexLog.hex((DataSerializer) dataOps, cmacData, dataBuilder));

                Logger cmacLogger = modulesObj.listener;
                String cmacTag = decodeString('\0', 5, 10347).intern();
                StringBuilder cmacBuilder = new StringBuilder();
                String cmacMessage = android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 16, 10362),
                        cmacBuilder), mAC, cmacBuilder);
                ((LogSink) cmacLogger).log(lg, cmacTag, cmacMessage);

                Logger ivLogger = modulesObj.listener;
                String ivTag = decodeString('\0', 5, 10347).intern();
                StringBuilder ivBuilder = new StringBuilder();
                BlockOps ivOps = android.support.v4.media.HexLog.label(decodeString('\0', 23, 10378), ivBuilder);
                String ivMessage = android.support.v4.media.HexLog.hex((DataSerializer) ivOps, mIV, ivBuilder);
                ((LogSink) ivLogger).log(lg, ivTag, ivMessage);

                // The full MAC becomes the IV that chains into the next command's MAC.
                mIV = mAC;
                return mAC;
            }
            case Native: {
                // Under native auth, a command without data gets no MAC and null is returned.
                if (cmd.mData == null) {
                    int nativeCounter = stateCounter + 115;
                    opCounter = nativeCounter % 128;
                    int checkCounter = opCounter + 33;
                    stateCounter = checkCounter % 128;
                    if (checkCounter % 2 == 0) {
                        int trap = 72 / 0;
                    }
                    return null;
                }
                return generateCMACNative(cmd.mData);
            }
            case AES: {
                Logger console = modulesObj.listener;
                Logger.LogLevel debugLevel = Logger.LogLevel.DEBUG;
                String tagName = decodeString('\0', 5, 10347).intern();
                ((LogSink) console).log(debugLevel, tagName, decodeString('\0', 24, 10663).intern());

                byte[] mACN = null;
                if (cmd.mCmdSet == IDESFireEV1.CommandSet.Native) {
                    mACN = generateCMACAES(((DataSerializer) mUtility).concatAll(new byte[][]{cmd.mHeader, cmd.mData}));
                } else if (cmd.mHeader.length > 5 && cmd.mCmdSet == IDESFireEV1.CommandSet.ISO) {
                    mACN = generateCMACAES(((DataSerializer) mUtility).prependAll(cmd.getCommand(),
                            new byte[][]{Arrays.copyOfRange(cmd.mHeader, 5, cmd.mHeader.length), cmd.mData}));
                } else if (cmd.mHeader.length <= 5 && cmd.mCmdSet == IDESFireEV1.CommandSet.ISO) {
                    mACN = generateCMACAES(((DataSerializer) mUtility).prepend(cmd.getCommand(), cmd.mData));
                }
                // The full AES CMAC is kept as the chaining IV, but only its first 8 bytes are
                // returned. mACN stays null for a command set other than Native or ISO, and the
                // copy then fails.
                mIV = mACN;
                return Arrays.copyOfRange(mACN, 0, 8);
            }
            default:
                return null;
        }
    }

    @Override
    public void changeFileSettings(int fileNo, final DESFireFile.FileSettings fileSettings) {
        int counter = opCounter + 35;
        stateCounter = counter % 128;
        byte selectedFileID = (byte) fileNo;

        try {
            // The current settings are read first because their changeAccess value decides how the
            // new settings are sent.
            DESFireFile.FileSettings currentFileSettings = getFileSettings(fileNo);
            IDESFireEV1.CommunicationType commMode = IDESFireEV1.CommunicationType.Enciphered;
            if (currentFileSettings == null) {
                throw new ParameterException(decodeString('\ua4cb', 29, 4083).intern());
            }

            byte[] newFileSett = generateFileSettingsBitMapForChangeFileSettings(fileSettings);

            Logger LOGGER = modulesObj.listener;
            Logger.LogLevel DEBUG_LEVEL = Logger.LogLevel.DEBUG;
            String logTag = decodeString('\0', 10, 78).intern();
            String logMessage = decodeString('\u3438', 40, 4112).intern() + fileNo + decodeString('\0', 16, 4152).intern()
                    + ((DataSerializer) mUtility).toHexString(newFileSett);
            ((LogSink) LOGGER).log(DEBUG_LEVEL, logTag, logMessage);

            // With change access 0x0E, the settings travel in plain. Otherwise they are sent
            // enciphered.
            if (currentFileSettings.changeAccess == 0x0E) {
                int plainCounter = stateCounter + 9;
                opCounter = plainCounter % 128;
                commMode = IDESFireEV1.CommunicationType.Plain;
            }

            byte[] commandData = new byte[]{selectedFileID};

            final byte[] payload = newFileSett;

            // Command byte 0x5F carries the file number as header and the new settings bitmap as
            // payload.
            DESFireCommand command = new DESFireCommand((byte) 0x5F, commandData, payload, commMode, getCommandSet());
            DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());

            transceive(command, response);

            response.invalidResponse();

            ((LogSink) LOGGER).log(DEBUG_LEVEL, decodeString('\0', 10, 78).intern(), decodeString('\0', 35, 4168).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new InvalidResponseException(decodeString('\0', 19, 1180).intern());
        }
    }

    @Override
    public void changeKey(int keyNo, KeyType keyType, byte[] oldKey, byte[] newKey, byte newKeyVersion) {
        int rndNum = stateCounter + 13;
        opCounter = rndNum % 128;
        // Changing a key needs an authenticated session. Without one, ParameterException is thrown
        // before anything is sent.
        if (mIsAuthenticated) {
            try {
                changeKeyHelper(0, keyNo, oldKey, newKey, newKeyVersion, keyType, (byte) 196).invalidResponse();

                Logger LOGGER = modulesObj.listener;
                Logger.LogLevel DEBUG_LEVEL = Logger.LogLevel.DEBUG;
                String tag = decodeString('\0', 10, 78).intern();
                String logData = decodeString('\uba27', 24, 1904).intern();
                ((LogSink) LOGGER).log(DEBUG_LEVEL, tag, logData);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new InvalidResponseException(decodeString('\0', 19, 1180).intern());
            }
        } else {
            throw new ParameterException(decodeString('\0', 44, 1860).intern());
        }

        int cmdIndex = opCounter + 93;
        stateCounter = cmdIndex % 128;
        if (cmdIndex % 2 == 0) {
            int trap = 9 / 0;
        }
    }

    /**
     * Sends the prepared ChangeKey data (0xC4) in frames of at most maxAPDULength. It then drains
     * further frames the card reports and updates mIV from the reply.
     */
    public DESFireResponse changeKeyCommandTransfer(byte[] data) {
        IDESFireEV1.CommunicationType commMode = IDESFireEV1.CommunicationType.Plain;
        byte cmdCode = (byte) 196; // cmd 0xC4

        DESFireCommand command = new DESFireCommand(cmdCode, data, commMode, getCommandSet());
        DESFireResponse response = new DESFireResponse(commMode, getCommandSet());

        while (command.hasAdditionalFrame()) {
            int cmdValue = stateCounter + 11;
            opCounter = cmdValue % 128;
            response.addFrame(modulesObj.reader.transceive(command.getFrameDESFireEV1(this.maxAPDULength)));
        }

        while (response.hasAdditionalFrame()) {
            int opCntr = opCounter + 97;
            stateCounter = opCntr % 128;
            byte[] additionalFrame = response.additionalFrame();
            response.addFrame(modulesObj.reader.transceive(additionalFrame));
            if (opCntr % 2 == 0) {
                throw null;
            }
        }

        if (this.mCurrentAuth != IDESFireEV1.AuthType.Native) {
            int authCounter = opCounter + 75;
            stateCounter = authCounter % 128;
            if (authCounter % 2 == 0) {
                int trap = 63 / 0;
            }
            IDESFireEV1.AuthType aesAuth = IDESFireEV1.AuthType.AES;
            // For ISO auth the returned data becomes the next IV directly.
            if (this.mCurrentAuth != aesAuth) {
                this.mIV = response.getData();
                DESFireUtil.invalidResponse(response);
                return response;
            }
            byte[] me = response.mData;
            // A reply under 8 bytes holds no trailing 8-byte MAC. It is returned without an IV
            // update or a status check.
            if (me.length < 30 - 22) {
                int shortCounter = opCounter + 125;
                stateCounter = shortCounter % 128;
                return response;
            }

            // The IV is the CMAC over the reply data, minus its trailing 8-byte MAC, followed by
            // SW2.
            byte[] shortData = Arrays.copyOfRange(me, 0, me.length - 8);
            byte sw2 = response.mSW2;
            this.mIV = generateCMACAES(((DataSerializer) mUtility).append(shortData, sw2));
        }
        DESFireUtil.invalidResponse(response);
        return response;
    }

    /**
     * Builds the ChangeKey data for the current auth type, sends it and checks the status.
     */
    public DESFireResponse changeKeyHelper(int securityLevel, int keyNo, byte[] oldKey, byte[] newKey, byte newKeyVersion, KeyType keyType, byte mode) {
        DESFireResponse response = null;

        // Works on copies so that later steps never alter the caller's key arrays.
        oldKey = Arrays.copyOfRange(oldKey, 0, oldKey.length);
        newKey = Arrays.copyOfRange(newKey, 0, newKey.length);

        Logger LOGGER = modulesObj.listener;
        Logger.LogLevel DEBUG_LEVEL = Logger.LogLevel.DEBUG;

        String tag = decodeString('\0', 10, 78).intern();
        StringBuilder logMessageBuilder = new StringBuilder();

        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 38, 1791), logMessageBuilder, securityLevel);
        android.support.v4.media.LogLine.appendNumber(decodeString('\u619e', 8, 1829), logMessageBuilder, keyNo);
        android.support.v4.media.LogLine.appendNumber(decodeString('\uea35', 15, 1837), logMessageBuilder, newKeyVersion);
        String message = logMessageBuilder.append(decodeString('\0', 8, 1852).intern()).append(keyType.name()).toString();

        ((LogSink) LOGGER).log(DEBUG_LEVEL, tag, message);

        byte oldSetKey = (byte) keyNo;
        // The header is built from the security level, key number and key type before the key data
        // is enciphered, because the data builders take it as input.
        byte[] header = prepareChangeKeyCommandHeaderBuffer((byte) securityLevel, oldSetKey, keyType);
        byte[] data = null;
        switch (this.mCurrentAuth) {
            case Native:
                boolean isKey16 = (keyType == KeyType.THREE_KEY_THREEDES);
                int key16Code = isKey16 ? 5 : 48;
                if (key16Code != 48) {
                    int stateA = opCounter + 49;
                    stateCounter = stateA % 128;
                }
                // Under native auth, isKey16 is true only for THREE_KEY_THREEDES.
                data = getNativeAuthChangeKeyCipherKeyData(securityLevel, oldSetKey, header, newKey, newKeyVersion, oldKey, isKey16);
                break;
            case ISO:
            case AES:
                boolean key16 = (keyType == KeyType.THREE_KEY_THREEDES);
                int key16Support = key16 ? 20 : 37;
                if (key16Support != 37) {
                    int stateA = opCounter + 109;
                    stateCounter = stateA % 128;
                }
                data = getAESORISOAuthChangeKeyCipherKeyData(securityLevel, oldSetKey, header, newKey, newKeyVersion, oldKey, key16, mode);
                break;
            default:
                break;
        }

        // data stays null when mCurrentAuth matches none of the cases above, and null is then
        // passed on for sending.
        response = changeKeyCommandTransfer(data);
        DESFireUtil.invalidResponse(response);
        int k1 = 0x13;
        // Changing a key while application 0 is selected ends the session, so later commands need
        // a fresh authentication.
        k1 = (mSelectedApplication == 0 ? 0x39 : k1);
        if (k1 == 0x39) {
            mIsAuthenticated = false;
        }
        return response;
    }

	// Counters for the opaque branch checks; every method steps them on its way.
	private static int predicateState;

	private static int predicateSeed = 1;

@Override
public void changeKeySettings(EV1KeySettings keySettings)
{


    if (keySettings == null)
    {
        throw new ParameterException(decodeString('\uadae', 26, 997).intern());

    }
    if (!mIsAuthenticated)
    {
        throw new ParameterException(decodeString('\0', 49, 1023).intern());
    }

  try
  {
        byte []data = keySettings.toByteArray();
        Logger logger = this.modulesObj.listener;
        Logger.LogLevel logRequest = Logger.LogLevel.DEBUG;
        String tag = decodeString('\0', 10, 78).intern();
        StringBuilder sb = new StringBuilder();
        sb.append(decodeString('\uc239', 33, 1072).intern());
        sb.append(((DataSerializer) mUtility).toHexString(keySettings.toByteArray()));
        ((LogSink) logger).log(logRequest,tag,sb.toString());

        if (data == null)
        {

            throw new ParameterException(decodeString('\0', 44, 1105).intern());
        }
        int state = predicateState + 39;
        predicateSeed = state % 128;
        if (state % 2 == 0)
        {
            Objects.requireNonNull(null);
            throw null;
        }
        if (data.length == 0)
        {

            throw new ParameterException(decodeString('\0', 44, 1105).intern());
        }
        byte dataBytes[] = new byte[1];

        dataBytes[0]  = data[0];
        DESFireCommand command = new DESFireCommand((byte)0x54,null,dataBytes,
                CommunicationType.Enciphered,getCommandSet());
        DESFireResponse rsp = new DESFireResponse(CommunicationType.MACed, getCommandSet());
        transceive(command, rsp);
        DESFireUtil.invalidResponse(rsp);

        ((LogSink) modulesObj.listener).log(logRequest, decodeString('\0', 10, 78).intern(), decodeString('\0', 31, 1149).intern());
    }
  catch (ArrayIndexOutOfBoundsException e)
  {

      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
  }
  int state = predicateState + 117;
  predicateSeed = state % 128;
  if (state % 2 == 0)
  {
      Objects.requireNonNull(null);
      throw null;
  }

}

public boolean checkMAC(DESFireResponse response)
{
    /*
     * If response is successful, MAC must be checked and removed
     */
      
    if (response == null)
    {
        int state = predicateSeed + 121;
        predicateState = state % 128;
        return false;
    }
    byte[] macValues = new byte[0];
    byte[] generatedMAC = new byte[0];
    switch (mCurrentAuth)
    {
            
        case Native:
            if (response.mData.length >=4)
            {
                macValues =  Arrays.copyOfRange(response.mData, response.mData.length  - 4, response.mData.length);
                byte[] tmpData = Arrays.copyOfRange(response.mData, 0, response.mData.length  - 4);
                generatedMAC = generateCMACNative(tmpData);
                break;
            }
            else
            {
                return true;
            }
        case ISO:
            if (response.mData.length >=8)
            {
                macValues =  Arrays.copyOfRange(response.mData, response.mData.length  - 8, response.mData.length);
                generatedMAC = generateCMACISO(((DataSerializer) mUtility).appendByte(Arrays.copyOfRange(response.mData, 0, response.mData.length  - 8),response.mSW2));
                StringBuilder sbInput = new StringBuilder().append(decodeString('\uf8e1', 10, 10352).intern());
                byte[] macInput = ((DataSerializer) mUtility).appendByte(Arrays.copyOfRange(response.mData, 0, response.mData.length  - 8),response.mSW2);
                ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 5, 10347).intern(), android.support.v4.media.HexLog.hex((DataSerializer) mUtility, macInput, sbInput));
                StringBuilder sbGenerated = new StringBuilder();
                ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 5, 10347).intern(), android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 16, 10362), sbGenerated), generatedMAC, sbGenerated));
                StringBuilder sbIV = new StringBuilder();
                ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 5, 10347).intern(), android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 23, 10378), sbIV), mIV, sbIV));
                mIV = macValues;
                break;
            }
            else
            {
                int state = predicateState + 117;
                predicateSeed = state % 128;
                return true;
            }
        case AES:
            if (response.mData.length >=8)
            {
                macValues =  Arrays.copyOfRange(response.mData, response.mData.length  - 8, response.mData.length);

                byte[] data = ((DataSerializer) mUtility).appendByte(Arrays.copyOfRange(response.mData, 0, response.mData.length  - 8),response.mSW2);
                mIV =generateCMACAES(data);
                generatedMAC = Arrays.copyOfRange(mIV, 0, 8);
                int state = predicateState + 123;
                predicateSeed = state % 128;
                break;
            }
            else
            {
                return true;
            }
        default:
            break;
    }
    if (Arrays.equals(generatedMAC, macValues))
    {
        int state = predicateSeed + 85;
        predicateState = state % 128;
        response.mData = (Arrays.copyOfRange(response.mData, 0, response.mData.length - generatedMAC.length));
    }
    else
    {
        int state = predicateSeed + 55;
        predicateState = state % 128;
        if (state % 2 != 0)
        {
            Objects.requireNonNull(null);
            throw null;
        }
        return false;
    }

    return true;

}

@Override
public void clearRecordFile(int fileno, CommunicationType communication)
{
  int state = predicateState + 53;
  predicateSeed = state % 128;
  boolean altCheck = state % 2 == 0;

  try
  {
      if (!(altCheck ? (fileno | 0x49) > 80 : (fileno & 0x7f) > 31))
      {
          Logger logger = this.modulesObj.listener;
          Logger.LogLevel logRequest = Logger.LogLevel.DEBUG;
          String tag = decodeString('\0', 10, 78).intern();
          StringBuilder sb = new StringBuilder();
          sb.append(decodeString('\0', 37, 7107).intern());
          sb.append(fileno);
          sb.append(decodeString('\u6405', 20, 5079).intern());
          sb.append(communication.name());
          ((LogSink) logger).log(logRequest,tag,sb.toString());

          byte data[] = new byte[1];
          data[0] = (byte)fileno; 
          DESFireCommand command = new DESFireCommand((byte)0xEB,data,getCommunicationTypeForReadDataAndRecordsCommands(communication),getCommandSet());
          DESFireResponse rsp = new DESFireResponse(CommunicationType.Plain, getCommandSet());
          transceive(command, rsp);
          rsp.invalidResponse();
          ((LogSink) modulesObj.listener).log(logRequest, decodeString('\0', 10, 78).intern(), decodeString('\0', 31, 7144).intern());

      }
      else
      {
          throw new ParameterException(decodeString('\0', 63, 4550).intern());
      }
  }
  catch (ArrayIndexOutOfBoundsException e)
  {

      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
  }
  state = predicateState + 113;
  predicateSeed = state % 128;
  if (state % 2 == 0)
  {
      Objects.requireNonNull(null);
      throw null;
  }
}

@Override
public void commitTransaction()
{
    int state = predicateState + 123;
    predicateSeed = state % 128;
    if (mType == CardType.EV1)
    {
        ErrorReporter.getInstance().report(decodeString('\u5cd8', 74, 7175).intern());
        state = predicateSeed + 25;
        predicateState = state % 128;
    }

  try
  {
      DESFireCommand command = new DESFireCommand((byte)0xC7,CommunicationType.Plain,getCommandSet());
      DESFireResponse rsp = new DESFireResponse(CommunicationType.Plain, getCommandSet());
      transceive(command, rsp);
      rsp.invalidResponse();
      ((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(), decodeString('\ub45b', 33, 7249).intern());
  }
  catch (ArrayIndexOutOfBoundsException e)
  {

      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
  }

}

public void createFileIntern(byte[] fileno, DESFireFile.FileSettings settings)
{
		  int state = predicateState + 25;
		  predicateSeed = state % 128;
		  String tag = decodeString('\0', 10, 78).intern();
		  String filenoLabel = decodeString('\u311c', 37, 4203).intern();
		  String settingsLabel = decodeString('\u3bbc', 15, 4240).intern();
		  byte command = 0;
		  byte[] data = Arrays.copyOf(fileno, fileno.length);
		  switch (settings.type)
		  {
		      case DataStandard:
		      {
		          command = (byte)0xCD;
		          DESFireFile.DataFileSettings dataSettings = (DESFireFile.DataFileSettings)settings;
		          data = ((DataSerializer) mUtility).concat(new byte[][]{data, DESFireFile.DataFileSettings.toByteArray(dataSettings)});
		          StringBuilder sb = android.support.v4.media.LogLine.start(filenoLabel).append(((DataSerializer) this.mUtility).toHexString(fileno)).append(settingsLabel);
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, HexLog.hex((DataSerializer) mUtility, DESFireFile.DataFileSettings.toByteArray(dataSettings), sb));
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\0', 43, 3189).intern() + dataSettings.fileSize + decodeString('\u261a', 21, 3232).intern() + dataSettings.changeAccess + decodeString('\u8c9b', 18, 3253).intern() + dataSettings.readAccess + decodeString('\0', 22, 3271).intern() + dataSettings.readWriteAccess + decodeString('\0', 20, 3293).intern() + dataSettings.writeAccess + decodeString('\u7dea', 20, 3313).intern() + dataSettings.comSettings.name());
		          break;
		      }
		      case DataBackup:
		      {
		          command = (byte)0xCB;
		          DESFireFile.DataFileSettings dataSettings = (DESFireFile.DataFileSettings)settings;
		          data = ((DataSerializer) mUtility).concat(new byte[][]{data, DESFireFile.DataFileSettings.toByteArray(dataSettings)});
		          StringBuilder sb = android.support.v4.media.LogLine.start(filenoLabel).append(((DataSerializer) this.mUtility).toHexString(fileno)).append(settingsLabel);
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, HexLog.hex((DataSerializer) mUtility, DESFireFile.DataFileSettings.toByteArray(dataSettings), sb));
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\0', 44, 4255).intern() + dataSettings.fileSize + decodeString('\0', 22, 3381).intern() + dataSettings.changeAccess + decodeString('\ued88', 19, 3403).intern() + dataSettings.readAccess + decodeString('\u1817', 23, 3422).intern() + dataSettings.readWriteAccess + decodeString('\u0fec', 21, 3445).intern() + dataSettings.writeAccess + decodeString('\u6936', 21, 3466).intern() + dataSettings.comSettings.name());
		          state = predicateState + 75;
		          predicateSeed = state % 128;
		          break;
		      }
		      case RecordCyclic:
		      {
		          command = (byte)0xC0;
		          DESFireFile.RecordFileSettings recordSettings = (DESFireFile.RecordFileSettings)settings;
		          data = ((DataSerializer) mUtility).concat(new byte[][]{data, DESFireFile.RecordFileSettings.toByteArray(recordSettings)});
		          StringBuilder sb = android.support.v4.media.LogLine.start(filenoLabel).append(((DataSerializer) this.mUtility).toHexString(fileno)).append(settingsLabel);
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, HexLog.hex((DataSerializer) mUtility, DESFireFile.RecordFileSettings.toByteArray(recordSettings), sb));
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\0', 55, 3656).intern() + recordSettings.maxNumberOfRecords + decodeString('\0', 18, 3711).intern() + recordSettings.recordSize + decodeString('\0', 23, 3729).intern() + recordSettings.currentNumberOfRecords + decodeString('\ubcb3', 22, 4361).intern() + recordSettings.changeAccess + decodeString('\u4ad6', 19, 3773).intern() + recordSettings.readAccess + decodeString('\0', 23, 3792).intern() + recordSettings.readWriteAccess + decodeString('\u4db9', 22, 4383).intern() + recordSettings.writeAccess + decodeString('\u5a90', 21, 3836).intern() + recordSettings.comSettings.name());
		          break;
		      }
		      case RecordLinear:
		      {
		          command = (byte)0xC1;
		          DESFireFile.RecordFileSettings recordSettings = (DESFireFile.RecordFileSettings)settings;
		          data = ((DataSerializer) mUtility).concat(new byte[][]{data, DESFireFile.RecordFileSettings.toByteArray(recordSettings)});
		          StringBuilder sb = android.support.v4.media.LogLine.start(filenoLabel).append(((DataSerializer) this.mUtility).toHexString(fileno)).append(settingsLabel);
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, HexLog.hex((DataSerializer) mUtility, DESFireFile.RecordFileSettings.toByteArray(recordSettings), sb));
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\udce0', 57, 4405).intern() + recordSettings.maxNumberOfRecords + decodeString('\0', 18, 3912).intern() + recordSettings.recordSize + decodeString('\u2788', 23, 3930).intern() + recordSettings.currentNumberOfRecords + decodeString('\0', 22, 3953).intern() + recordSettings.changeAccess + decodeString('\u71ff', 19, 3975).intern() + recordSettings.readAccess + decodeString('\uf313', 23, 3994).intern() + recordSettings.readWriteAccess + decodeString('\u0c2b', 21, 4017).intern() + recordSettings.writeAccess + decodeString('\uebf3', 21, 4038).intern() + recordSettings.comSettings.name());
		          break;
		      }
		      case Value:
		      {
		          command = (byte)0xCC;
		          DESFireFile.ValueFileSettings valueSettings = (DESFireFile.ValueFileSettings)settings;
		          data = ((DataSerializer) mUtility).concat(new byte[][]{data, DESFireFile.ValueFileSettings.toByteArray(valueSettings)});
		          StringBuilder sb = android.support.v4.media.LogLine.start(filenoLabel).append(((DataSerializer) this.mUtility).toHexString(fileno)).append(settingsLabel);
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, HexLog.hex((DataSerializer) mUtility, DESFireFile.ValueFileSettings.toByteArray(valueSettings), sb));
		          if (valueSettings.lowerLimit >= Integer.MIN_VALUE)
		          {
		              state = predicateState + 57;
		              predicateSeed = state % 128;
		              if (state % 2 == 0)
		              {
		                  Objects.requireNonNull(null);
		                  throw null;
		              }
		              if (valueSettings.lowerLimit != -1)
		              {
		                  if (valueSettings.upperLimit < Integer.MIN_VALUE || valueSettings.upperLimit == -1)
		                  {
		                      throw new ParameterException(decodeString('\0', 31, 4330).intern());
		                  }
		            	  ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\0', 45, 3487).intern() + valueSettings.lowerLimit + decodeString('\0', 18, 3532).intern() + valueSettings.upperLimit + decodeString('\0', 22, 3550).intern() + valueSettings.changeAccess + decodeString('\ub94a', 19, 3572).intern() + valueSettings.readAccess + decodeString('\0', 23, 3591).intern() + valueSettings.readWriteAccess + decodeString('\udc18', 21, 3614).intern() + valueSettings.writeAccess + decodeString('\0', 21, 3635).intern() + valueSettings.comSettings.name());
		                  state = predicateState + 57;
		                  predicateSeed = state % 128;
		                  break;
		              }
		          }
		          throw new ParameterException(decodeString('\0', 31, 4299).intern());
		      }
		      default:
		      {
		          throw new ParameterException(decodeString('\ucae7', 17, 4462).intern());
		      }
		  }

		  DESFireCommand command_1 = new DESFireCommand(command, data,getCommandCommunicationMode(command), getCommandSet());
		  DESFireResponse rsp = new DESFireResponse(getCommandCommunicationMode(command), getCommandSet());
		  transceive(command_1, rsp);
		  rsp.invalidResponse();
		  ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\udb68', 33, 4479).intern());
		  state = predicateSeed + 95;
		  predicateState = state % 128;
		  if (state % 2 != 0)
		  {
		      state = 37 / 0;
		  }

}

    // Counters that steer the obfuscated control flow.
    private static int flowCounter;

    @Override
    public void credit(int fileNo, int value, CommunicationType comm) {
        // With the starting value of 1 this sum is even, so the first call goes on. Later values
        // depend on every method that has updated the shared counters.
        int state = BuildConfig + 29;
        flowCounter = state % 128;
        if (state % 2 != 0) {
            throw new NullPointerException();
        }
        try {
            // A negative value is rejected before any card traffic. Zero is accepted.
            if (-1 < value) {
                // Only the low seven bits of the file number are checked against 31, so higher
                // bits pass this check and are truncated by the byte cast below.
                if ((0x7f & fileNo) <= 31) {
                    ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                            decodeString('\u22a4', 28, 5838).intern() + fileNo
                                    + decodeString('\uea5d', 8, 5866).intern() + value
                                    + decodeString('\u6405', 20, 5079).intern() + comm.name());
                    // Command code 12 (0x0C) sends the file number as header and the value as four
                    // bytes.
                    DESFireCommand command = new DESFireCommand(
                            (byte) 12, new byte[]{(byte) fileNo},
                            ((DataSerializer) mUtility).toBytes(value, 4), comm, getCommandSet());
                    DESFireResponse response = new DESFireResponse(CommunicationType.Plain, getCommandSet());
                    transceive(command, response);
                    // The response is created as plain. It is validated after the exchange and
                    // before the success log, so a failed status never logs success.
                    response.invalidResponse();
                } else {
                    throw new ParameterException(decodeString('\0', 63, 4550).intern());
                }
            } else {
                throw new ParameterException(decodeString('\0', 56, 5738).intern());
            }
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                    decodeString('\u8599', 22, 5874).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            // An array index fault during building or exchange is reported as an authentication
            // failure rather than propagated.
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
        int nextState = BuildConfig + 111;
        flowCounter = nextState % 128;
    }

    @Override
    public void debit(int fileNo, int value, CommunicationType comm) {
        int state = BuildConfig + 47;
        flowCounter = state % 128;
        try {
            // The same rules as credit apply here: a value below zero is refused and zero is
            // allowed.
            if (-1 < value) {
                if ((0x7f & fileNo) <= 31) {
                    ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                            decodeString('\u4f26', 27, 5951).intern() + fileNo
                                    + decodeString('\uea5d', 8, 5866).intern() + value
                                    + decodeString('\u6405', 20, 5079).intern() + comm.name());
                    // Command code -36 (0xDC) uses the same layout as credit, with the file byte
                    // followed by the four-byte value.
                    DESFireCommand command = new DESFireCommand(
                            (byte) -36, new byte[]{(byte) fileNo},
                            ((DataSerializer) mUtility).toBytes(value, 4), comm, getCommandSet());
                    DESFireResponse response = new DESFireResponse(
                            CommunicationType.Plain, getCommandSet());
                    transceive(command, response);
                    response.invalidResponse();
                } else {
                    throw new ParameterException(decodeString('\0', 63, 4550).intern());
                }
            } else {
                throw new ParameterException(decodeString('\udc6a', 55, 5896).intern());
            }
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                    decodeString('\ua946', 18, 5978).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
        int nextState = flowCounter + 91;
        BuildConfig = nextState % 128;
        if (nextState % 2 == 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public void deleteApplication(int appno) {
        ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                LogLine.endWithNumber(decodeString('\0', 37, 2417), new StringBuilder(), appno));
        try {
            // The number is packed into three bytes before delegating, so only the low 24 bits
            // reach the overload.
            deleteApplication(((DataSerializer) mUtility).toBytes(appno, 3));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
        int state = flowCounter + 55;
        BuildConfig = state % 128;
        if (state % 2 == 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public void deleteFile(int fileNo) {
        int state = BuildConfig + 63;
        flowCounter = state % 128;
        try {
            // The file number is checked on its low seven bits only.
            if ((0x7f & fileNo) <= 31) {
                ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                        decodeString('\0', 32, 4790).intern() + fileNo);
                // Command code -33 (0xDF) takes its communication mode from the per-command lookup
                // for both request and response, not from a caller argument.
                DESFireCommand command = new DESFireCommand(
                        (byte) -33, new byte[]{(byte) fileNo},
                        getCommandCommunicationMode((byte) -33),
                        getCommandSet());
                DESFireResponse response = new DESFireResponse(getCommandCommunicationMode((byte) -33),
                        getCommandSet());
                transceive(command, response);
                response.invalidResponse();
            } else {
                throw new ParameterException(decodeString('\0', 63, 4550).intern());
            }
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                    decodeString('\0', 26, 4822).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
        int nextState = BuildConfig + 59;
        flowCounter = nextState % 128;
        if (nextState % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    public void encrypt(DESFireCommand command) {
        int state = flowCounter + 69;
        BuildConfig = state % 128;
        String TAG = (state % 2 == 0) ? decodeString('\0', 121, 122).intern()
                : decodeString('\0', 10, 78).intern();

        // ISO-framed commands are left unencrypted here unless the first header byte is 144
        // (0x90), which is the class byte of a wrapped native command.
        if ((CommandSet.ISO == command.mCmdSet) && ((command.mHeader[0] & 0xFF) != 144)) {
            ((LogSink) this.modulesObj.listener).log(
                    Logger.LogLevel.DEBUG, TAG,
                    decodeString('\uf044', 43, 10401).intern());
            return;
        }

        if (command.mData == null) {
            int nextState = BuildConfig + 39;
            flowCounter = nextState % 128;
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, TAG,
                    decodeString('\0', 19, 10444).intern());
            return;
        } else if (command.mData.length == 0) {
            int nextState = flowCounter + 95;
            BuildConfig = nextState % 128;
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, TAG,
                    nextState % 2 == 0 ? decodeString('\0', 26, 29310).intern()
                            : decodeString('\0', 19, 10444).intern());
            return;
        }

        // The enciphering scheme follows the current authentication. Native uses the two-byte
        // length-plus-DES path, ISO and AES append a four-byte checksum, and any other value falls
        // through to a plain encrypt of the data.
        switch (mCurrentAuth) {
            case Native:
                // The length is taken from the data before the two length bytes are appended, and
                // it is stored low byte first.
                int kLen = ((DataSerializer) this.mUtility).crc16(command.mData);
                // With padding requested, the length bytes are appended and the whole block is
                // DES-processed with standard padding.
                if (CipherEngine.PaddingType.NONE != command.paddingMethod) {
                    command.mData = ((DataSerializer) this.mUtility).concat(new byte[][]{command.mData,
                            {(byte) kLen, (byte) (kLen >> 8)}});
                    command.mData = this.getmECBdesCipher().pad(
                            command.mData, CipherEngine.PaddingType.ZERO, 0);

                } else {
                    ((LogSink) this.modulesObj.listener).log(
                            Logger.LogLevel.DEBUG,
                            TAG,
                            decodeString('\0', 36, 10463).intern());
                    command.mData = ((DataSerializer) this.mUtility).concat(new byte[][]{command.mData,
                            {(byte) kLen, (byte) (kLen >> 8)}});
                    // Without padding, command 92 (0x5C) is enciphered only when its second header
                    // byte is 2, and then with mode argument 1. In every other case, command 92
                    // keeps the appended length bytes unenciphered.
                    if (command.mCommand != 92) {
                        command.mData = this.getmECBdesCipher().pad(
                                (command.mData), CipherEngine.PaddingType.NONE, 0);
                    } else if (command.mHeader[1] == 2) {
                        command.mData = this.getmECBdesCipher().pad(
                                command.mData, CipherEngine.PaddingType.NONE, 1);
                    }
                    ((LogSink) this.modulesObj.listener).log(
                            Logger.LogLevel.DEBUG,
                            TAG,
                            HexLog.hex((DataSerializer) mUtility, command.mData,
                                    new StringBuilder().append(decodeString('\ua5b6', 39, 10499).intern())));
                }
                ((LogSink) this.modulesObj.listener).log(
                        Logger.LogLevel.DEBUG,
                        TAG,
                        HexLog.hex((DataSerializer) mUtility, command.mData,
                                new StringBuilder().append(decodeString('\ud574', 53, 10538).intern())));
                break;
            case ISO:
            case AES:
                int checkSum;
                // The checksum covers different bytes depending on the command set. ISO with a
                // header longer than five bytes covers the command plus the header from offset
                // five onward, plus the data. ISO with a short header covers the command plus the
                // data. Any other non-native case uses zero.
                if (command.mCmdSet != CommandSet.Native) {
                    if (command.mHeader.length > 5
                            && command.mCmdSet == CommandSet.ISO) {
                        byte[] headerAndData = ((DataSerializer) mUtility).prependAll(
                                command.getCommand(),
                                new byte[][]{Arrays.copyOfRange(command.mHeader, 5,
                                        command.mHeader.length),
                                        command.mData});
                        checkSum = ((DataSerializer) mUtility).computeChecksum(headerAndData);
                    } else if (command.mHeader.length <= 5) {
                        int nextState = flowCounter + 65;
                        BuildConfig = nextState % 128;
                        if (command.mCmdSet == CommandSet.ISO) {
                            byte[] commandAll = ((DataSerializer) mUtility).buildCommand(
                                    command.getCommand(), command.mData);
                            checkSum = ((DataSerializer) mUtility).computeChecksum(commandAll);
                        } else {
                            checkSum = 0;
                        }
                    } else {
                        checkSum = 0;
                    }
                } else {
                    int nextState = flowCounter + 119;
                    BuildConfig = nextState % 128;
                    byte[] headerAndData;
                    if (nextState % 2 != 0) {
                        headerAndData = ((DataSerializer) mUtility).concat(new byte[][]{command.mHeader,
                                command.mData});
                    } else {
                        // The parts array has three slots, with the data first and the header
                        // second. The contents of the third slot are not set here, so the result
                        // depends on how concat treats it.
                        byte[][] parts = new byte[3][];
                        parts[1] = command.mHeader;
                        parts[0] = command.mData;
                        headerAndData = ((DataSerializer) mUtility).concat(parts);
                    }
                    checkSum = ((DataSerializer) mUtility).computeChecksum(headerAndData);
                }
                // The checksum is appended little-endian. For example, 0x11223344 becomes the
                // bytes 44 33 22 11.
                byte[] data = {(byte) checkSum, (byte) (checkSum >> 8), (byte) (checkSum >> 16),
                        (byte) (checkSum >>> 24)};
                byte[] kc = ((DataSerializer) this.mUtility).concat(new byte[][]{command.mData, data});
                command.mData = kc;
                // The padding choice and the cipher (AES or DES) are both fixed by the command and
                // the current authentication. The checksum is always appended before this step.
                if (CipherEngine.PaddingType.NONE == command.paddingMethod) {

                    ((LogSink) this.modulesObj.listener).log(
                            Logger.LogLevel.DEBUG,
                            TAG,
                            decodeString('\0', 36, 10463).intern());
                    if (AuthType.AES == mCurrentAuth) {
                        command.mData = this.getmEcbAESCryptogram().pad(
                                command.mData, CipherEngine.PaddingType.NONE, 0);
                        int nextState = BuildConfig + 83;
                        flowCounter = nextState % 128;
                    } else {
                        command.mData = this.getmECBdesCipher().pad(
                                command.mData, CipherEngine.PaddingType.NONE, 0);
                    }
                } else {
                    if (AuthType.AES == mCurrentAuth) {
                        command.mData = this.getmEcbAESCryptogram().pad(
                                command.mData, CipherEngine.PaddingType.ZERO, 0);
                    } else {
                        command.mData = this.getmECBdesCipher().pad(
                                command.mData, CipherEngine.PaddingType.ZERO, 0);
                    }
                }
                ((LogSink) this.modulesObj.listener).log(
                        Logger.LogLevel.DEBUG,
                        TAG,
                        HexLog.hex((DataSerializer) mUtility, command.mData,
                                new StringBuilder().append(decodeString('\u7539', 34, 10591).intern())));
                // The outer encrypt(byte[]) runs after the ECB step. This branch returns early so
                // that the data is not encrypted a second time at the end of the method.
                command.mData = encrypt(command.mData);
                ((LogSink) this.modulesObj.listener).log(
                        Logger.LogLevel.DEBUG,
                        TAG,
                        HexLog.hex((DataSerializer) mUtility, command.mData,
                                new StringBuilder().append(decodeString('\0', 38, 10625).intern())));
                return;
            default:
                break;
        }
        // This is reached for Native and for any unlisted auth type. After the Native branch, the
        // data produced there is encrypted once more.
        command.mData = encrypt(command.mData);
    }

    @Override
    public void format() {
        int state = flowCounter + 119;
        BuildConfig = state % 128;
        try {
            // Format is refused unless a prior authentication has set this flag. No command is
            // sent in that case.
            if (this.mIsAuthenticated) {

                // Command code -4 (0xFC) is sent with no data.
                DESFireCommand formatCommand = new DESFireCommand((byte) -4,
                        CommunicationType.Plain, getCommandSet());
                DESFireResponse formatResp = new DESFireResponse(
                        CommunicationType.Plain, getCommandSet());
                transceive(formatCommand, formatResp);
                formatResp.invalidResponse();
                // After a successful format the selected application is reset to 0.
                this.mSelectedApplication = 0;

            } else {

                throw new ParameterException(decodeString('\u8dc2', 55, 2933).intern());
            }
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                    decodeString('\udcb5', 19, 2988).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
        int nextState = BuildConfig + 43;
        flowCounter = nextState % 128;
    }

  private static int flowSeed = 1;

  @Override
  public void formatT4T(int fileSize, SessionKey sesKey, byte[] newKeyBytes) {
    try {
      ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
          decodeString('\u5fc1', 38, 9130).intern() + fileSize);
      if (!isT4T()) {

        // The PICC master key must be authenticated at application 0x000000 before
        // createApplication is allowed.
        selectApplication(0x000000);

        authenticateHelper(0x00, AuthType.Native, KeyType.TWO_KEY_THREEDES, sesKey);

        int ndefAppId = getUniqueAppIdForNdefAppUse();
        EV1ApplicationKeySettings.Builder builder = new EV1ApplicationKeySettings.Builder();
        builder.setAuthenticationRequiredForDirectoryConfigurationData(true);
        builder.setAuthenticationRequiredForFileManagement(true);
        builder.setIsoFileIdentifierPresent(true);
        builder.setMaxNumberOfApplicationKeys(2);
        builder.setKeyTypeOfApplicationKeys(KeyType.TWO_KEY_THREEDES);
        EV1ApplicationKeySettings aks = builder.build();

        byte[] ndefAppIdBytes = ((DataSerializer) mUtility).toBytes(ndefAppId, 3);
        createApplication(ndefAppIdBytes, aks,
            ((DataSerializer) mUtility).reverse(DESFireConstants.NDEF_APP_FID),
            DESFireConstants.NDEF_APP_DFNAME);

        selectApplication(ndefAppId);
        // The new application starts with the default 3DES key, so that key is used to
        // authenticate here.
        authenticate(0x00, AuthType.Native, KeyType.TWO_KEY_THREEDES,
            getmECBdesCipher().createKey(DESFireKeyUtils.KEY_3DES_DEFAULT_24));

        if (null != newKeyBytes) {

          // Key 0 is replaced while the session is authenticated with it, so the next line has to
          // authenticate again with the new key before any more commands.
          changeKey(0, KeyType.TWO_KEY_THREEDES, DESFireKeyUtils.KEY_3DES_DEFAULT_16, newKeyBytes,
              (byte) 0x00);

          SessionKey sesKey1 = getmECBdesCipher().createKey(newKeyBytes);
          authenticate(0x00, AuthType.Native, KeyType.TWO_KEY_THREEDES, sesKey1);
          // When a new key is given, the fourth access byte of both files is 0x00. Without one it
          // is 0x0E.
          createFile(0x01, ((DataSerializer) mUtility).reverse(DESFireConstants.NDEF_FID_CC),
              new DESFireFile.StdDataFileSettings(CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E,
                  (byte) 0x0E, (byte) 0x00, 15));

          authenticate(0x00, AuthType.Native, KeyType.TWO_KEY_THREEDES, sesKey1);
        } else {

          createFile(0x01, ((DataSerializer) mUtility).reverse(DESFireConstants.NDEF_FID_CC),
              new DESFireFile.StdDataFileSettings(CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E,
                  (byte) 0x0E, (byte) 0x0E, 15));
        }

        int fileSizeIntValue = fileSize;
        // A negative fileSize means "use all of the card's free memory" for the NDEF data file.
        if (fileSizeIntValue < 0) {
          fileSizeIntValue = getFreeMemory();
          int state = flowCounter + 13;
          flowSeed = state % 128;
        }
        byte[] fileSizeBytes = ((DataSerializer) mUtility).toBytes(fileSizeIntValue, 2);
        // The 15-byte CC file holds the NDEF file ID at bytes 9-10 and the file size at bytes
        // 11-12. The size bytes are stored in the opposite order to what aidBytes returns, so
        // fileSizeBytes[1] comes first.
        byte[] ccFileData = new byte[15];
        ccFileData[0] = 0x00;
        ccFileData[1] = 0x0F;
        ccFileData[2] = 0x20;
        ccFileData[3] = 0x00;
        ccFileData[4] = 0x3B;
        ccFileData[5] = 0x00;
        ccFileData[6] = 0x34;
        ccFileData[7] = 0x04;
        ccFileData[8] = 0x06;
        ccFileData[9] = DESFireConstants.NDEF_FID_DATA[0];
        ccFileData[10] = DESFireConstants.NDEF_FID_DATA[1];
        ccFileData[11] = fileSizeBytes[1];
        ccFileData[12] = fileSizeBytes[0];
        ccFileData[13] = 0x00;
        ccFileData[14] = 0x00;

        writeDataHelper(0x01, 0x00, ccFileData);

        if (null != newKeyBytes) {

          createFile(0x02, ((DataSerializer) mUtility).reverse(DESFireConstants.NDEF_FID_DATA),
              new DESFireFile.StdDataFileSettings(CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E,
                  (byte) 0x0E, (byte) 0x00, fileSizeIntValue));
        } else {

          createFile(0x02, ((DataSerializer) mUtility).reverse(DESFireConstants.NDEF_FID_DATA),
              new DESFireFile.StdDataFileSettings(CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E,
                  (byte) 0x0E, (byte) 0x0E, fileSizeIntValue));
          int state = flowSeed + 27;
          flowCounter = state % 128;
        }

        // Written at offset 0 of the NDEF data file, so the tag starts with this fixed 5-byte
        // content instead of arbitrary bytes.
        byte[] nlenBytes = new byte[] {0x00, 0x03, (byte) 0xD0, 0x00, 0x00};
        writeDataHelper(0x02, 0x00, nlenBytes);

        selectApplication(0x000000);

        // Set only after every step has succeeded. After this, a repeat call goes straight to the
        // else branch.
        this.mIsT4T = true;

        ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
            decodeString('\ue2a7', 25, 9199).intern());
        return;
      } else {
        int state = flowSeed + 29;
        flowCounter = state % 128;
        if (state % 2 != 0) {
          ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 125, 78).intern(),
              decodeString('\0', 69, 5410).intern());
          return;
        }
        ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
            decodeString('\0', 31, 9168).intern());
      }
    } catch (ArrayIndexOutOfBoundsException authEx) {
      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
    }
  }

  /**
   * Computes a CMAC over data with the current session key and returns only its first 4 bytes.
   */
  public final byte[] generateCMACNative(byte[] data) {
    byte[] cmacDataFull = getmECBdesCipher().mac(sessionKey, data);
    StringBuilder message = new StringBuilder().append(decodeString('\0', 9, 10734).intern());
    ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, "",
        android.support.v4.media.HexLog.hex((DataSerializer) mUtility, cmacDataFull, message));
    byte[] cmacData = Arrays.copyOfRange(cmacDataFull, 0, 4);

    int state = flowSeed + 119;
    flowCounter = state % 128;
    if (state % 2 != 0) {
      throw null;
    }
    return cmacData;
  }

  /**
   * Builds the ChangeKey cryptogram and returns it with oldKey in front. If newKey is XORed below,
   * that happens in place, so the caller's array is changed.
   */
  public byte[] getAESORISOAuthChangeKeyCipherKeyData(final int currentKeyNo,
      final byte keyNo, final byte[] oldKey, final byte[] newKey, final byte newKeyVersion,
      final byte[] xorKey, final boolean isSessionKeyUnique, final byte padmethod) {
    byte[] cryptogram;
    byte[] keydata = newKey;

    // Changing the key in use at key 0 sends the new key plus a CRC only, with no XOR step and no
    // second CRC.
    if ((keyNo == mCurrentKeyNo) && (currentKeyNo == 0)) {

      if (isSessionKeyUnique) {
        keydata = ((DataSerializer) mUtility).transform(newKey, newKeyVersion);
      }

      byte[] cryptogramCRC = ((DataSerializer) mUtility).prependAll(padmethod,
          new byte[][] {oldKey, keydata});
      // The 32-bit CRC is appended least significant byte first. For example, 0x11223344 gives 44
      // 33 22 11.
      int keyCRC = ((DataSerializer) mUtility).computeChecksum(cryptogramCRC);
      cryptogram = ((DataSerializer) mUtility).concat(new byte[][] {keydata, new byte[] {(byte) keyCRC,
          (byte) (keyCRC >> 8), (byte) (keyCRC >> 16), (byte) (keyCRC >>> 24)}});
    } else {
      // The CRC of the new key is taken before the XOR, so it covers the plain new key.
      int newKeyCRC = ((DataSerializer) mUtility).computeChecksum(newKey);

      // An 8-byte xorKey repeats over the whole key. For a 24-byte key with a 16-byte xorKey,
      // index 20 uses xorKey[4].
      if (xorKey.length == 8) {
        for (int i = 0; i < newKey.length; ++i) {
          newKey[i] = (byte) (newKey[i] ^ xorKey[i % 8]);
        }
      } else if (newKey.length == 24 && xorKey.length == 16) {
        int state = flowSeed + 71;
        flowCounter = state % 128;
        for (int i = 0; i < newKey.length; ++i) {
          newKey[i] = (byte) (newKey[i] ^ xorKey[i % 16]);
          int step = flowCounter + 39;
          flowSeed = step % 128;
        }
      } else { //XOR without modulo
        int state = flowSeed + 87;
        flowCounter = state % 128;
        for (int i = 0; i < newKey.length; ++i) {
          int step = flowSeed + 17;
          flowCounter = step % 128;
          newKey[i] = (byte) (newKey[i] ^ xorKey[i]);
        }
      }

      byte[] cryptogramCRC = ((DataSerializer) mUtility).prependAll(padmethod,
          new byte[][] {oldKey, newKey});

      if (isSessionKeyUnique) {
        int state = flowSeed + 31;
        flowCounter = state % 128;
        if (state % 2 != 0) {
          ((DataSerializer) mUtility).transform(cryptogramCRC, newKeyVersion);
          throw null;
        }
        cryptogramCRC = ((DataSerializer) mUtility).transform(cryptogramCRC, newKeyVersion);
      }

      StringBuilder cryptogramMessage = new StringBuilder().append(decodeString('\0', 21, 1291).intern())
          .append(cryptogramCRC.length).append(decodeString('\u80eb', 1, 1256).intern());
      ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
          cryptogramMessage.toString());

      int cryptogramCRCValue = ((DataSerializer) mUtility).computeChecksum(cryptogramCRC);
      byte[] keyBytes = isSessionKeyUnique
          ? ((DataSerializer) mUtility).transform(newKey, newKeyVersion) : keydata;
      cryptogram = ((DataSerializer) mUtility).concat(new byte[][] {keyBytes, new byte[] {
          (byte) cryptogramCRCValue, (byte) (cryptogramCRCValue >> 8), (byte) (cryptogramCRCValue >> 16),
          (byte) (cryptogramCRCValue >>> 24)}});

      cryptogram = ((DataSerializer) mUtility).concat(new byte[][] {cryptogram, new byte[] {(byte) newKeyCRC,
          (byte) (newKeyCRC >> 8), (byte) (newKeyCRC >> 16), (byte) (newKeyCRC >>> 24)}}); //add new key crc
    }

    CipherEngine cipherEngine;
    if (mCurrentAuth == AuthType.AES) {
      int state = flowCounter + 59;
      flowSeed = state % 128;
      cipherEngine = getmEcbAESCryptogram();
    } else {
      cipherEngine = getmECBdesCipher();
    }
    // No padding is added here, so the cryptogram must already be a whole number of cipher blocks.
    cryptogram = cipherEngine.pad(cryptogram, CipherEngine.PaddingType.NONE, 0); //no padding ADDED

    StringBuilder cipheredMessage = new StringBuilder().append(decodeString('\ua22e', 17, 1312).intern())
        .append(cryptogram.length).append(decodeString('\u80eb', 1, 1256).intern());
    ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
        android.support.v4.media.HexLog.hex((DataSerializer) mUtility, cryptogram, cipheredMessage));

    StringBuilder ivMessage = new StringBuilder().append(decodeString('\ud215', 24, 1329).intern());
    ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
        android.support.v4.media.HexLog.hex((DataSerializer) mUtility, mIV, ivMessage));

    // Encrypted with the session state after the IV has been logged, so the log shows the IV that
    // was used.
    byte[] encryptedCryptogram = encrypt(cryptogram);

    StringBuilder headerMessage = new StringBuilder().append(decodeString('\0', 23, 1353).intern())
        .append(oldKey.length).append(decodeString('\u80eb', 1, 1256).intern());
    ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
        headerMessage.toString());

    byte[] exportKey = ((DataSerializer) mUtility).concat(new byte[][] {oldKey, encryptedCryptogram});
    return exportKey;
  }

  @Override
  public int[] getApplicationIDs() {
    int state = flowSeed + 101;
    flowCounter = state % 128;
    if (state % 2 != 0) {
      Objects.requireNonNull(null);
      throw null;
    }
    int appIds[] = null;
    try {
      if (mSelectedApplication == 0x000000) {
        DESFireCommand command = new DESFireCommand((byte) 0x6A,
            getCommandCommunicationMode((byte) 0x6A), getCommandSet());
        DESFireResponse response = new DESFireResponse(
            getCommandCommunicationMode((byte) 0x6A), getCommandSet());
        transceive(command, response);
        response.invalidResponse();
        byte[] data = response.getData();
        // Each AID is 3 bytes. Leftover bytes are dropped: 7 data bytes give 2 IDs.
        appIds = new int[data.length / 3];
        for (int i = 0; i < appIds.length; ++i) {
          final byte[] id = Arrays.copyOfRange(data, 3 * i, 3 * (i + 1));
          appIds[i] = ((DataSerializer) mUtility).bytesToInt(id);
          int step = flowSeed + 91;
          flowCounter = step % 128;
        }
        ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
            decodeString('\u9b40', 26, 2667).intern() + ((DataSerializer) mUtility).toHex(data));
      } else {
        throw new ParameterException(decodeString('\0', 61, 2606).intern());
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
    }
    return appIds;
  }

  @Override
  public ArrayList<DirectoryFileNameInfo> getDFName() {
    int state = flowSeed + 41;
    flowCounter = state % 128;
    if (state % 2 != 0) {
      Objects.requireNonNull(null);
      throw null;
    }
    try {
      if (mSelectedApplication == 0x000000) {
        ArrayList<DirectoryFileNameInfo> dfNameInfo = new ArrayList<DirectoryFileNameInfo>();
        DESFireCommand command = new DESFireCommand((byte) 0x6D, CommunicationType.Plain,
            getCommandSet());
        DESFireResponse response = new DESFireResponse(CommunicationType.Plain, getCommandSet());
        // Sent as a single frame. Follow-up frames are fetched in the loop below, one record per
        // frame.
        response.addFrame(modulesObj.reader.transceive(command.getFrameDESFireEV1(maxAPDULength)));
        response.invalidResponse();
        // A record is laid out as 3 bytes of AID, 2 bytes of FID, then the name to the end of the
        // frame.
        int firstAID = ((DataSerializer) mUtility).bytesToInt(Arrays.copyOfRange(response.getData(), 0, 3));
        int firstFID = ((DataSerializer) mUtility).bytesToInt(Arrays.copyOfRange(response.getData(), 3, 5));
        byte[] firstName = Arrays.copyOfRange(response.getData(), 5, response.getData().length);
        dfNameInfo.add(new DirectoryFileNameInfo(firstAID, firstFID, firstName));
        // getData() builds up over all frames, so this offset marks where the next frame's record
        // starts.
        int additionalFrameOffset = response.getData().length;

        while (response.hasAdditionalFrame()) {
          response.addFrame(modulesObj.reader.transceive(response.additionalFrame()));
          int additionalAID = ((DataSerializer) mUtility).bytesToInt(Arrays.copyOfRange(response.getData(),
              additionalFrameOffset, additionalFrameOffset + 3));
          int additionalFID = ((DataSerializer) mUtility).bytesToInt(Arrays.copyOfRange(response.getData(),
              additionalFrameOffset + 3, additionalFrameOffset + 5));
          byte[] additionalName = Arrays.copyOfRange(response.getData(), additionalFrameOffset + 5,
              response.getData().length);
          dfNameInfo.add(new DirectoryFileNameInfo(additionalAID, additionalFID, additionalName));
          additionalFrameOffset = response.getData().length;

        }
        // Checked once more after all the frames, so an error status in the last frame is still
        // detected.
        response.invalidResponse();
        StringBuilder dfNames = new StringBuilder();
        for (int i = 0; i < dfNameInfo.size(); ++i) {
          int step = flowSeed + 115;
          flowCounter = step % 128;
          DirectoryFileNameInfo dirFileName = dfNameInfo.get(i);
          dfNames.append(decodeString('\0', 4, 2746).intern()).append(i)
              .append(decodeString('\0', 2, 2750).intern()).append(dirFileName.getAID())
              .append(decodeString('\0', 3, 2752).intern()).append(i)
              .append(decodeString('\0', 2, 2750).intern())
              .append(dirFileName.getFID())
              .append(decodeString('\0', 6, 2755).intern()).append(i)
              .append(decodeString('\0', 2, 2750).intern())
              .append(dirFileName.getDFNameAsString())
              .append(decodeString('\0', 4, 2761).intern());
        }
        ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
            decodeString('\u2412', 18, 2765).intern() + dfNames);
        int step = flowCounter + 55;
        flowSeed = step % 128;
        return dfNameInfo;
      } else {
        throw new ParameterException(decodeString('\0', 53, 2693).intern());
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
    }
  }

  @Override
  public byte[] getFileIDs() {
    byte[] data = null;
    try {
      DESFireCommand command = new DESFireCommand((byte) 0x6F, CommunicationType.Plain,
          getCommandSet());
      DESFireResponse response =
          new DESFireResponse(CommunicationType.Plain, getCommandSet());
      transceive(command, response);
      response.invalidResponse();
      data = response.getData();
      ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
          decodeString('\0', 19, 3087).intern() + ((DataSerializer) mUtility).toHex(data));
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
    }

    int state = flowSeed + 31;
    flowCounter = state % 128;
    if (state % 2 != 0) {
      throw null;
    }
    return data;
  }

	public int getFreeMemoryHelper(final IDESFireEV1.CommunicationType writecmd,
	                               final IDESFireEV1.CommunicationType readcmd) {
		int freeMemory;
		try {
			final DESFireCommand command = new DESFireCommand((byte) 110,
					writecmd, this.getCommandSet());
			final DESFireResponse response = new DESFireResponse(readcmd,
					this.getCommandSet());
			transceive(command, response);

			response.invalidResponse();

			// no exception at this point, the response is good !

			final byte[] mValue = response.getData();
			Logger logger = this.modulesObj.listener;
			Logger.LogLevel level = Logger.LogLevel.DEBUG;
			String tag = decodeString('\u0000', 10, 78).intern();
			StringBuilder builder = new StringBuilder();
			String prefix = decodeString('\ubd02', 19, 3026).intern();
			String hex = ((DataSerializer) this.mUtility).toHexString(mValue);
			String message = builder.append(prefix).append(hex).toString();
			((LogSink) logger).log(level, tag, message);
			logger = this.modulesObj.listener;
			tag = decodeString('\u0000', 10, 78).intern();
			builder = new StringBuilder();
			prefix = decodeString('\ubd02', 19, 3026).intern();
			BlockOps utility = this.mUtility;
			byte[] reversed = ((DataSerializer) utility).reverse(mValue);
			hex = ((DataSerializer) utility).toHexString(reversed);
			message = builder.append(prefix).append(hex).toString();
			((LogSink) logger).log(level, tag, message);
			freeMemory = ((DataSerializer) this.mUtility).toInt(mValue);
		} catch (ArrayIndexOutOfBoundsException arrayexception) {
			String message = decodeString('\u0000', 19, 1180)
					.intern();
			throw new AuthenticationException(message);
		}

		int counter = opCounter + 89;
		BuildConfig = counter % 128;
		if (counter % 2 != 0) {
			return freeMemory;
		}
		// deliberately raises a NullPointerException for this counter parity
		throw null;
	}

	@Override
	public int[] getISOFileIDs() {
		try{
			final DESFireCommand command = new DESFireCommand(
					(byte) 0x61, CommunicationType.Plain, this.getCommandSet());
			final DESFireResponse response = new DESFireResponse(
					CommunicationType.Plain, this.getCommandSet());
			transceive(command, response);

			response.invalidResponse();
			final byte[] mRespBuffer = response.getData();
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG , decodeString('\u0000', 10, 78).intern(), decodeString('\u0000', 22, 3106).intern() + ((DataSerializer) this.mUtility).toHexString(mRespBuffer));

			int[] keyVersionIds = new int[mRespBuffer.length / 2];
			int counter =  BuildConfig + 53;
			opCounter = counter % 128;
			int parity = counter % 2;
			for (int i = 0; i < keyVersionIds.length; i++) {
				int loopCounter = opCounter + 83;
				BuildConfig = loopCounter % 128;
				keyVersionIds[i] = ((DataSerializer) this.mUtility).toInt((Arrays.copyOfRange(mRespBuffer, i << 1, (i << 1) + 2)));
			}
			return keyVersionIds;
		}catch (final ArrayIndexOutOfBoundsException arrayexception){
			throw new AuthenticationException(decodeString('\u0000', 19, 1180).intern());
		}
	}

	@Override
	public DESFireFile.FileSettings getFileSettings(final int fileNo) {
		try {
			Logger logger = this.modulesObj.listener;
			Logger.LogLevel level = Logger.LogLevel.DEBUG;
			String tag = decodeString('\u0000', 10, 78).intern();
			StringBuilder builder = new StringBuilder();
			String prefix = decodeString('\u391a', 37, 3128).intern();
			String message = builder.append(prefix).append(fileNo).toString();
			((LogSink) logger).log(level, tag, message);
			byte[] requestBuffer = new byte[]{(byte) fileNo};
			IDESFireEV1.CommunicationType commType = IDESFireEV1.CommunicationType.Plain;
			IDESFireEV1.CommandSet commandSet = this.getCommandSet();
			DESFireCommand command = new DESFireCommand((byte) -11, requestBuffer,
					commType, commandSet);
			commandSet = this.getCommandSet();
			DESFireResponse response = new DESFireResponse(commType, commandSet);
			this.transceive(command, response);
			byte[] mRespBuffer = response.getData();
			response.invalidResponse();
			logger = this.modulesObj.listener;
			builder = new StringBuilder();
			prefix = decodeString('\u0000', 24, 3165).intern();
			String hex = ((DataSerializer) this.mUtility).toHexString(mRespBuffer);
			message = builder.append(prefix).append(hex).toString();
			((LogSink) logger).log(level, tag, message);
			DESFireFile.FileType fileType = DESFireFile.FileType.get(mRespBuffer[0]);
			switch (fileType) {
				case DataStandard: {
					IDESFireEV1.CommunicationType fileCommType = IDESFireEV1.CommunicationType.get(mRespBuffer[1]);
					byte readAccess = (byte) (mRespBuffer[3] >> 4 & 15);
					byte writeAccess = (byte) (mRespBuffer[3] & 15);
					byte readWriteAccess = (byte) (mRespBuffer[2] >> 4 & 15);
					byte changeAccess = (byte) (mRespBuffer[2] & 15);
					int fileSize = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 4, 7));
					DESFireFile.StdDataFileSettings settings = new DESFireFile.StdDataFileSettings(fileCommType, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
					logger = this.modulesObj.listener;
					message = new StringBuilder()
							.append(decodeString('\u0000', 43, 3189).intern()).append(settings.fileSize)
							.append(decodeString('\u261a', 21, 3232).intern()).append(settings.changeAccess)
							.append(decodeString('\u8c9b', 18, 3253).intern()).append(settings.readAccess)
							.append(decodeString('\u0000', 22, 3271).intern()).append(settings.readWriteAccess)
							.append(decodeString('\u0000', 20, 3293).intern()).append(settings.writeAccess)
							.append(decodeString('\u7dea', 20, 3313).intern()).append(settings.comSettings.name())
							.toString();
					((LogSink) logger).log(level, tag, message);

					return settings;
				}
				case DataBackup: {
					IDESFireEV1.CommunicationType fileCommType = IDESFireEV1.CommunicationType.get(mRespBuffer[1]);
					byte readAccess = (byte) (mRespBuffer[3] >> 4 & 15);
					byte writeAccess = (byte) (mRespBuffer[3] & 15);
					byte readWriteAccess = (byte) (mRespBuffer[2] >> 4 & 15);
					byte changeAccess = (byte) (mRespBuffer[2] & 15);
					int fileSize = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 4, 7));
					DESFireFile.BackupDataFileSettings settings = new DESFireFile.BackupDataFileSettings(fileCommType, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
					logger = this.modulesObj.listener;
					message = new StringBuilder()
							.append(decodeString('\u0000', 48, 3333).intern()).append(settings.fileSize)
							.append(decodeString('\u0000', 22, 3381).intern()).append(settings.changeAccess)
							.append(decodeString('\ued88', 19, 3403).intern()).append(settings.readAccess)
							.append(decodeString('\u1817', 23, 3422).intern()).append(settings.readWriteAccess)
							.append(decodeString('\u0fec', 21, 3445).intern()).append(settings.writeAccess)
							.append(decodeString('\u6936', 21, 3466).intern()).append(settings.comSettings.name())
							.toString();
					((LogSink) logger).log(level, tag, message);

					return settings;
				}
				case Value: {
					IDESFireEV1.CommunicationType fileCommType = IDESFireEV1.CommunicationType.get(mRespBuffer[1]);
					byte readAccess = (byte) (mRespBuffer[3] >> 4 & 15);
					byte writeAccess = (byte) (mRespBuffer[3] & 15);
					byte readWriteAccess = (byte) (mRespBuffer[2] >> 4 & 15);
					byte changeAccess = (byte) (mRespBuffer[2] & 15);
					int lowerLimit = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 4, 8));
					int upperLimit = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 8, 12));
					int limitedCredit = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 12, 16));
					boolean limitedCreditEnabled = (mRespBuffer[16] & 1) == 1;
					boolean getFreeValueEnabled = (mRespBuffer[16] & 2) == 2;
					DESFireFile.ValueFileSettings settings = new DESFireFile.ValueFileSettings(fileCommType, readAccess, writeAccess, readWriteAccess, changeAccess, lowerLimit, upperLimit, limitedCredit, limitedCreditEnabled, getFreeValueEnabled);
					logger = this.modulesObj.listener;
					message = new StringBuilder()
							.append(decodeString('\u0000', 45, 3487).intern()).append(settings.lowerLimit)
							.append(decodeString('\u0000', 18, 3532).intern()).append(settings.upperLimit)
							.append(decodeString('\u0000', 22, 3550).intern()).append(settings.changeAccess)
							.append(decodeString('\ub94a', 19, 3572).intern()).append(settings.readAccess)
							.append(decodeString('\u0000', 23, 3591).intern()).append(settings.readWriteAccess)
							.append(decodeString('\udc18', 21, 3614).intern()).append(settings.writeAccess)
							.append(decodeString('\u0000', 21, 3635).intern()).append(settings.comSettings.name())
							.toString();
					((LogSink) logger).log(level, tag, message);

					return settings;
				}
				case RecordCyclic: {
					IDESFireEV1.CommunicationType fileCommType = IDESFireEV1.CommunicationType.get(mRespBuffer[1]);
					byte readAccess = (byte) (mRespBuffer[3] >> 4 & 15);
					byte writeAccess = (byte) (mRespBuffer[3] & 15);
					byte readWriteAccess = (byte) (mRespBuffer[2] >> 4 & 15);
					byte changeAccess = (byte) (mRespBuffer[2] & 15);
					int recordSize = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 4, 7));
					int maxRecords = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 7, 10));
					int currentRecords = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 10, 13));
					DESFireFile.CyclicRecordFileSettings settings = new DESFireFile.CyclicRecordFileSettings(fileCommType, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxRecords, currentRecords);
					logger = this.modulesObj.listener;
					message = new StringBuilder()
							.append(decodeString('\u0000', 55, 3656).intern()).append(settings.maxNumberOfRecords)
							.append(decodeString('\u0000', 18, 3711).intern()).append(settings.recordSize)
							.append(decodeString('\u0000', 23, 3729).intern()).append(settings.currentNumberOfRecords)
							.append(decodeString('\u4dc4', 21, 3752).intern()).append(settings.changeAccess)
							.append(decodeString('\u4ad6', 19, 3773).intern()).append(settings.readAccess)
							.append(decodeString('\u0000', 23, 3792).intern()).append(settings.readWriteAccess)
							.append(decodeString('\u0000', 21, 3815).intern()).append(settings.writeAccess)
							.append(decodeString('\u5a90', 21, 3836).intern()).append(settings.comSettings.name())
							.toString();
					((LogSink) logger).log(level, tag, message);

					return settings;
				}
				case RecordLinear: {
					IDESFireEV1.CommunicationType fileCommType = IDESFireEV1.CommunicationType.get(mRespBuffer[1]);
					byte readAccess = (byte) (mRespBuffer[3] >> 4 & 15);
					byte writeAccess = (byte) (mRespBuffer[3] & 15);
					byte readWriteAccess = (byte) (mRespBuffer[2] >> 4 & 15);
					byte changeAccess = (byte) (mRespBuffer[2] & 15);
					int recordSize = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 4, 7));
					int maxRecords = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 7, 10));
					int currentRecords = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 10, 13));
					DESFireFile.LinearRecordFileSettings settings = new DESFireFile.LinearRecordFileSettings(fileCommType, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxRecords, currentRecords);
					logger = this.modulesObj.listener;
					message = new StringBuilder()
							.append(decodeString('\u0000', 55, 3857).intern()).append(settings.maxNumberOfRecords)
							.append(decodeString('\u0000', 18, 3912).intern()).append(settings.recordSize)
							.append(decodeString('\u2788', 23, 3930).intern()).append(settings.currentNumberOfRecords)
							.append(decodeString('\u0000', 22, 3953).intern()).append(settings.changeAccess)
							.append(decodeString('\u71ff', 19, 3975).intern()).append(settings.readAccess)
							.append(decodeString('\uf313', 23, 3994).intern()).append(settings.readWriteAccess)
							.append(decodeString('\u0c2b', 21, 4017).intern()).append(settings.writeAccess)
							.append(decodeString('\uebf3', 21, 4038).intern()).append(settings.comSettings.name())
							.toString();
					((LogSink) logger).log(level, tag, message);

					return settings;
				}
				default:
					throw new ParameterException(decodeString('\u0000', 24, 4059).intern());
			}
		} catch (ArrayIndexOutOfBoundsException arrayexception) {
			String message = decodeString('\u0000', 19, 1180).intern();
			throw new AuthenticationException(message);
		}
	}

	@Override
	public EV1KeySettings getKeySettings() {
		EV1PICCKeySettings settings;
		try {
			final DESFireCommand sendData = new DESFireCommand(
					(byte) 69, CommunicationType.Plain,
					this.getCommandSet());
			final DESFireResponse recvData = new DESFireResponse(
					CommunicationType.Plain, this.getCommandSet());

			transceive(sendData, recvData);

			DESFireUtil.invalidResponse(recvData);

		/*
		 * if exception does not occur we can read the information
		 */

			final byte[] mRespBuffer = recvData.getData();

			((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG , decodeString('\u0000', 10, 78).intern(), decodeString('\u81e9', 22, 1199).intern() + ((DataSerializer) this.mUtility).toHexString(mRespBuffer));
			if (this.mSelectedApplication == 0) {
				settings = new EV1PICCKeySettings(mRespBuffer[0]);
			} else {
				return EV1ApplicationKeySettings
						.createEV1ApplicationKeySettings(mRespBuffer);
			}
		} catch (final ArrayIndexOutOfBoundsException arrayexception) {
			throw new AuthenticationException(decodeString('\u0000', 19,
					1180).intern());
		}
		int counter = opCounter + 57;
		BuildConfig = counter % 128;
		int parity = counter % 2;
		return settings;
	}

	@Override
	public byte[] getKeyVersion(final int keyNumber) {
		byte[] mKeyVersion;
		try {
			((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG , decodeString('\u0000', 10, 78).intern(), decodeString('\u0000', 33, 10760).intern() + keyNumber);
			// the key number is only range-checked inside an application
			if (mSelectedApplication != 0) {
				int counter = opCounter + 39;
				BuildConfig = counter % 128;
				if (counter % 2 == 0) {
					// deliberately raises an ArithmeticException for this counter parity
					int trap = 92 / 0;
				}
				if (keyNumber < 0 || keyNumber > 14) {
					throw new ParameterException(decodeString('\u7ac3', 46,
							1964).intern());
				}
			}
			final DESFireCommand command = new DESFireCommand(
					(byte) 100, new byte[]{(byte) keyNumber},
					CommunicationType.Plain, this.getCommandSet());
			final DESFireResponse response = new DESFireResponse(
					CommunicationType.Plain, this.getCommandSet());
			transceive(command, response);

			DESFireUtil.invalidResponse(response);

			/*
			 * if exception does not occur we can read the information
			 */

			mKeyVersion = response.getData();

			((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\u0000', 10, 78).intern(), decodeString('\u0000', 21, 10793).intern() + ((DataSerializer) this.mUtility).toHexString(mKeyVersion));
		} catch (final ArrayIndexOutOfBoundsException arrayexception) {
			throw new AuthenticationException(decodeString('\u0000', 19,
					1180).intern());
		}
		int counter = BuildConfig + 119;
		opCounter = counter % 128;
		int parity = counter % 2;
		return mKeyVersion;
	}

	@Override
	public byte getKeyVersionFor(final int keyNumber) {
		byte keyVersion;
		try {
			((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\u0000', 10, 78).intern(), decodeString('\u0000', 36, 1928).intern() + keyNumber);
			// the key number is only range-checked inside an application
			if (this.mSelectedApplication != 0) {
				int counter = BuildConfig + 9;
				opCounter = counter % 128;
				if (counter % 2 != 0) {
					// deliberately raises an ArithmeticException for this counter parity
					int trap = 25 / 0;
				}
				if (keyNumber < 0 || keyNumber > 14) {
					throw new ParameterException(
							decodeString('\u7ac3', 46, 1964).intern());
				}
			}
			final DESFireCommand command = new DESFireCommand(
					(byte) 100,
					new byte[]{(byte) keyNumber},
					CommunicationType.Plain,
					this.getCommandSet());
			final DESFireResponse response = new DESFireResponse(
					CommunicationType.Plain,
					this.getCommandSet());
			this.transceive(command, response);

			DESFireUtil.invalidResponse(response);

			final byte[] mKeyVersion = response.getData();
			((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\u0000', 10, 78).intern(), decodeString('\u53dc', 24, 2010).intern() + ((DataSerializer) this.mUtility).toHexString(mKeyVersion));
			keyVersion = mKeyVersion[0];
		} catch (final ArrayIndexOutOfBoundsException arrayexception) {
			throw new AuthenticationException(decodeString('\u0000', 19, 1180).intern());
		}
		int counter = opCounter + 71;
		BuildConfig = counter % 128;
		if (counter % 2 != 0) {
			return keyVersion;
		}
		// deliberately raises a NullPointerException for this counter parity
		throw null;
	}

	@Override
	public TagInfoProvider getReader() {
		int counter = opCounter + 101;
		BuildConfig = counter % 128;
		TagInfoProvider reader = (TagInfoProvider) this.modulesObj.reader.transport;
		if (counter % 2 == 0) {
			// deliberately raises an ArithmeticException for this counter parity
			int trap = 84 / 0;
		}
		return reader;
	}

	// Control-flow counters; the first stays even, the second odd
	private static int sEvenCounter;

	private static int sOddCounter = 1;

	/**
	 * Generates a random application ID that is not yet present on the card.
	 * If the application IDs cannot be read from the card, a random ID is
	 * returned without that check.
	 */
	public Integer getUniqueAppIdForNdefAppUse() {
		List<Integer> appIdsOnCard = new ArrayList<Integer>();

		final Random rand = new Random();
		int appId;

		try {
			// get the list of appId's from the card.
			final int[] allAppIDsArray = getApplicationIDs();
			// Each time i reaches a multiple of 3, the three entries before it form one 3-byte ID.
			// For example, i = 3 takes entries 0..2.
			for (int i = 1; i < allAppIDsArray.length; i++) {
				if (i % 3 == 0) {
					// 3 bytes to be given to converter, take 3 bytes at a time
					int[] tempArray = Arrays.copyOfRange(allAppIDsArray, i - 3, i);
					final int appIdPrev = ((DataSerializer) mUtility)
							.bytesToInt(new byte[] { (byte) tempArray[0], (byte) tempArray[1], (byte) tempArray[2] });
					appIdsOnCard.add(appIdPrev);
				}
			}

			boolean recheck = true;
			do {
				// nextInt(0xFFFFFF) yields 0..0xFFFFFE, so every candidate fits in 3 bytes. The
				// loop draws until it finds an ID not in appIdsOnCard.
				appId = rand.nextInt(0xFFFFFF);
				if (!appIdsOnCard.contains(Integer.valueOf(appId))) {
					recheck = false;
				}
			} while (recheck);

		} catch (NfcException e) {
			((LogSink) modulesObj.listener).logError(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					e.getMessage(), e);
			// If the card's IDs could not be read, this ID is not checked against the card and may
			// collide with an existing application.
			appId = rand.nextInt(0xFFFFFF);
		}

		return Integer.valueOf(appId);
	}

	@Override
	public int getValue(int fileNo, CommunicationType type) {
		int value;
		try {
			// The top bit of fileNo is masked off before the range check. Only the low 7 bits must
			// name a file from 0 to 31.
			if ((fileNo & 0x7f) > 31) {
				throw new ParameterException(decodeString('\0', 63, 4550).intern());
			}
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					decodeString('\0', 30, 5565).intern() + fileNo + decodeString('\u6405', 20, 5079).intern()
							+ type.name());
			final DESFireCommand command = new DESFireCommand((byte) 0x6C, new byte[] { (byte) fileNo },
					CommunicationType.Plain, getCommandSet());
			final DESFireResponse response = new DESFireResponse(type, getCommandSet());
			// The value is read as 4 bytes, which bytesToInt then converts.
			response.setExpectedDataLength(4);
			transceive(command, response);
			response.invalidResponse();
			value = ((DataSerializer) mUtility).bytesToInt(response.getData());
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					decodeString('\0', 17, 5595).intern() + value);
		} catch (ArrayIndexOutOfBoundsException e) {
			// A too-short or malformed response surfaces as an index error. It is reported to
			// callers as an authentication failure.
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
		return value;
	}

	public byte[] getVersionHelper(CommunicationType commandCommType, CommunicationType responseCommType) {
		byte[] data;
		try {
			final DESFireCommand command = new DESFireCommand((byte) 0x60, commandCommType, getCommandSet());
			final DESFireResponse response = new DESFireResponse(responseCommType, getCommandSet());
			transceive(command, response);
			response.invalidResponse();
			data = response.getData();
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					decodeString('\0', 19, 3007).intern() + ((DataSerializer) mUtility).toHexString(data));
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
		return data;
	}

	@Override
	public boolean isT4T() {
		try {
			// Both handlers set mIsT4T to false before doing anything else. Any failure caught
			// here therefore leaves the result false.
			try {
				if (getCommandSet() == CommandSet.ISO) {
					handleIsT4TInISOWrappedMode();
				} else {
					handleIsT4TInNativeMode();
				}
			} catch (Exception e) {
				((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
						decodeString('\u374a', 17, 10119).intern() + e.getMessage());
			}

			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					decodeString('\u374a', 17, 10119).intern() + mIsT4T);
			return mIsT4T;
		} catch (ArrayIndexOutOfBoundsException e) {
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					decodeString('\u5959', 20, 10136).intern());
			return false;
		}
	}

	public void handleIsT4TInNativeMode() {
		mIsT4T = false;

		// Deselect to the master application first
		if (mSelectedApplication != 0) {
			// Application 0 is selected first so that getNativeNdefAppInfo runs from the card
			// level.
			selectApplication(0);
		}

		NativeNdefInfo fileData = getNativeNdefAppInfo();
		selectApplication(fileData.appId);

		final int fileNDEFFID = 1;
		final int offset = 0x09;
		final int length = 0x02;

		// Two bytes at offset 9 of file 1 are read. A null result leaves mIsT4T false and the NDEF
		// application still selected.
		byte[] ndefCCInformation = readDataHelper(fileNDEFFID, offset, length);
		if (null != ndefCCInformation) {
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					HexLog.hex((DataSerializer) mUtility, ndefCCInformation,
							new StringBuilder().append(decodeString('\u7cb6', 18, 10101).intern())));
			mIsT4T = true;
			// deselect
			selectApplication(0);
		}
	}

	public void handleIsT4TInISOWrappedMode() {
		mIsT4T = false;

		if (0 != mSelectedApplication) {
			// The master file is selected first so that the DF-name select below starts from the
			// card level.
			isoSelectMasterFile();
		}
		isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 0x04);
		isoSelectFileEFunderDF(((DataSerializer) mUtility).reverse(DESFireConstants.NDEF_FID_CC));

		final int offset = 0x09;
		final int length = 0x02;

		// The two bytes at offset 9 of the CC file are the file ID that is selected next.
		byte[] ndefCCInformation = isoReadBinary(offset, length);

		if (null != ndefCCInformation) {
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					HexLog.hex((DataSerializer) mUtility, ndefCCInformation,
							new StringBuilder().append(decodeString('\0', 21, 10058).intern())));

			// The NDEF file is selected only to confirm it exists. The master file is then
			// reselected before returning.
			isoSelectFileEFunderDF(((DataSerializer) mUtility).reverse(ndefCCInformation));
			mIsT4T = true;
			isoSelectMasterFile();
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					decodeString('\u0bb4', 22, 10079).intern());
		}
	}

	/**
	 * Lazily creates and caches the CBC DES cipher.
	 */
	public CipherEngine getmCBCdesCipher() {
		// Initialize CBC DES Cipher
		if (mCBCdesCipher == null) {
			mCBCdesCipher = ((ChannelRegistry) modulesObj.channel).createDesCipher(ChannelBridge.ChannelMode.CBC);
		}
		return mCBCdesCipher;
	}

	/**
	 * Lazily creates and caches the ECB DES cipher.
	 */
	public CipherEngine getmECBdesCipher() {
		// Initialize ECB DES Cipher
		if (mECBdesCipher == null) {
			mECBdesCipher = ((ChannelRegistry) modulesObj.channel).createDesCipher(ChannelBridge.ChannelMode.ECB);
		}
		return mECBdesCipher;
	}

	/**
	 * Lazily creates and caches the CBC AES cipher.
	 */
	public CipherEngine getmCbcAESCryptogram() {
		// Initialize CBC AES
		if (mCbcAESCryptogram == null) {
			mCbcAESCryptogram = ((ChannelRegistry) modulesObj.channel).getCryptoGram(ChannelBridge.ChannelMode.CBC);
		}
		return mCbcAESCryptogram;
	}

	/**
	 * Lazily creates and caches the ECB AES cipher.
	 */
	public CipherEngine getmEcbAESCryptogram() {
		// Initialize ECB AES
		if (mEcbAESCryptogram == null) {
			mEcbAESCryptogram = ((ChannelRegistry) modulesObj.channel).getCryptoGram(ChannelBridge.ChannelMode.ECB);
		}
		return mEcbAESCryptogram;
	}

	public void handleWriteNDEFMessageInISOWrappedMode(byte[] ndef, SessionKey key, KeyType keyType) {
		((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
				decodeString('\0', 44, 9224).intern());

		// Deselect to the master file first
		if (mSelectedApplication != 0) {
			isoSelectMasterFile();
		}

		isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 0x04);
		isoSelectFileEFunderDF(((DataSerializer) mUtility).reverse(DESFireConstants.NDEF_FID_CC));

		final int offset = 0x09;
		final int length = 0x02;

		byte[] ndefCCInformation = isoReadBinary(offset, length);
		if (null == ndefCCInformation) {
			// Without the CC bytes there is no NDEF file ID to select, so the write is refused.
			throw new ParameterException(decodeString('\0', 36, 9291).intern());
		}
		((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
				HexLog.hex((DataSerializer) mUtility, ndefCCInformation,
						new StringBuilder().append(decodeString('\u6203', 23, 9268).intern())));

		// From here on, isoUpdateBinary writes to the NDEF file named in the CC, not to the CC
		// file.
		isoSelectFileEFunderDF(((DataSerializer) mUtility).reverse(ndefCCInformation));

		// Authentication with key 0 happens after the NDEF file is selected and before any write.
		// A null key skips it.
		if (key != null) {
			final int keyNo = 0x00;
			isoAuthenticateHelper(keyNo, keyType, key);
		}

		// Messages of up to 55 bytes go out in one update at offset 0.
		if (ndef.length <= 55) {
			isoUpdateBinary(null, 0x00, ndef);
		} else {
			// Write the message in chunks of 55 bytes
			int chunkSize = 55;
			byte[] data = new byte[chunkSize];
			int offset1 = ndef.length;
			int index = 0;
			// Full 55-byte chunks are written while more than 55 bytes remain. The last piece is
			// always written afterwards, even when it is exactly 55 bytes. For a 120-byte message,
			// the writes go to 0 (55 bytes), 55 (55 bytes) and 110 (10 bytes). For 110 bytes, the
			// writes go to 0 and 55.
			while (offset1 > chunkSize) {
				offset1 = offset1 - chunkSize;
				// index is incremented here, so the offset on the next line uses index - 1 to
				// point at the chunk just copied.
				System.arraycopy(ndef, index++ * chunkSize, data, 0, chunkSize);
				isoUpdateBinary(null, ((index - 1) * chunkSize), data);
			}
			data = new byte[offset1];
			System.arraycopy(ndef, index * chunkSize, data, 0, offset1);
			isoUpdateBinary(null, (index * chunkSize), data);

		}
		((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
				decodeString('\u1737', 46, 9327).intern());
	}

	public void handleWriteNDEFMessageInNativeMode(byte[] ndef, SessionKey key) {
		((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
				decodeString('\0', 40, 9373).intern());

		if (mSelectedApplication != 0) {// Execute Deselect Application
			final int unusedResult = 0x00;
			selectApplication(unusedResult);
		}

		NativeNdefInfo fileData = getNativeNdefAppInfo();
		// The NDEF application is found from the card level, which is why application 0 is
		// selected just above.
		selectApplication(fileData.appId);

		if (key != null) {
			// Native authentication uses key 0 with the DEFAULT key type.
			authenticateHelper(0, AuthType.Native, KeyType.TWO_KEY_THREEDES, key);
		}

		final int offset = 0;
		// The whole message goes to file 2 at offset 0 in one call, with no chunking.
		writeDataHelper(0x02, offset, ndef);
		((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
				decodeString('\0', 42, 9413).intern());

	}

	@Override
	public void isoAppendRecord(byte fid, byte offset, byte[] data) {
		try {
			// This command exists only in the ISO command set, so native mode is rejected before
			// anything is sent.
			if (getCommandSet() != CommandSet.ISO) {
				throw new ParameterException(decodeString('\0', 34, 7314).intern());
			}

			if (data == null) {
				throw new ParameterException(decodeString('\ua313', 19, 8471).intern());
			}

			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					decodeString('\u4f7c', 47, 8490).intern() + offset + decodeString('\ua7a6', 7, 5250).intern()
							+ ((DataSerializer) mUtility).toHexString(data));
			byte p1 = fid;
			byte p2 = offset;
			CommunicationType commType = CommunicationType.Plain;
			// fid becomes P1 and offset becomes P2 of the 0xE2 command, which is sent in plain
			// communication.
			DESFireCommand command = new DESFireCommand((byte) 0xE2, p1, p2, data, commType);
			CommandSet commandSet = getCommandSet();
			DESFireResponse response = new DESFireResponse(commType, commandSet);
			transceive(command, response);
			response.invalidResponse();
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					decodeString('\0', 32, 8537).intern());
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
	}

	public final byte[] isoGetChallenge(int expectedResponse) {
		byte[] data = null;

		try {
			if (getCommandSet() != CommandSet.ISO) {
				throw new ParameterException(decodeString('\0', 34, 7314).intern());
			}

			// Le must be positive. Note that the cast to byte keeps only the low 8 bits, so 256
			// goes out as 0.
			if (expectedResponse <= 0) {
				throw new ParameterException(decodeString('\u26d7', 38, 8569).intern());
			}

			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					decodeString('\u1c45', 37, 8607).intern() + expectedResponse);

			final byte CLA_NATIVE = 0x00;
			final byte INS_NATIVE = (byte) 0x84;

			// The APDU is CLA 00, INS 84, P1 00, P2 00, Le. It is sent directly through the
			// reader, bypassing transceive.
			byte recvCmd[] = { CLA_NATIVE, INS_NATIVE, 0x00, 0x00, (byte) expectedResponse };
			data = modulesObj.reader.transceive(recvCmd);
			// The status word is checked first. The last 2 bytes (SW1 SW2) are then stripped,
			// leaving only the challenge.
			DESFireUtil.invalidResponseISO(data);
			data = Arrays.copyOfRange(data, 0, data.length - 2);
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
					decodeString('\u1b3b', 24, 8644).intern() + ((DataSerializer) mUtility).toHexString(data));
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
		return data;
	}

   private static int stateIndex;

    static {
       stateIndex = 1;
    }

   {
       mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
       mType = CardType.DEFAULT;
       mSelectedApplication = -1;
       mCurrentAuth = IDESFireEV1.AuthType.Native;
       mIsAuthenticated = false;

    }

    @Override
    public byte [] isoReadBinary(byte[] sfi, int offset, int length) {
        boolean ISO7816;
        String CAType;

        int zero = 0;
        if (this.mType == CardType.RESERVED_MEMORY) {
            ErrorReporter storageObj = ErrorReporter.getInstance();
            String message = decodeString((char) zero, 71,7792).intern();
            storageObj.report(message);
            int counter = opCounter + 123;
            stateIndex = counter % 128 ;
            counter %= 2 ;
        } else {
            ISO7816 = this.mType == CardType.EV1;
            if(ISO7816){
            ErrorReporter storageObj = ErrorReporter.getInstance();
            CAType = decodeString('\u9ad5', 71,7863).intern();
            storageObj.report(CAType);}
        }

        byte[] recvBuffer = null;

        DESFireCommand apdusCmd;
        DESFireResponse apdusRsp;

        try {
            if (this.getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                throw new ParameterException(decodeString((char) zero, 34,7314).intern());
            } else if (offset < 0 || length <= 0) {
                throw new ParameterException(decodeString('\u7b0e', 34,7934).intern());
            } else if (sfi == null) {
                throw new ParameterException(decodeString('\uefc8', 26,7968).intern());
            } else {
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                CAType = decodeString((char) zero, 10,78).intern();
                String logMsg = (new StringBuilder(decodeString('\u9796', 32,7994).intern())).append(((DataSerializer) this.mUtility).toHexString(sfi)).append(decodeString('\ud27c', 9,5061).intern()).append(offset).append(decodeString((char) zero, 14,7756).intern()).append(length).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, CAType, logMsg);
                sfi = ((DataSerializer) this.mUtility).reverse(sfi);
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                CAType = decodeString((char) zero, 10,78).intern();
                logMsg = (new StringBuilder(decodeString((char) zero, 17,7427).intern())).append(((DataSerializer) this.mUtility).toHexString(sfi)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, CAType, logMsg);
                apdusCmd = new DESFireCommand((byte) 176, (byte) (128 | sfi[1] & 31), (byte) offset, (byte) length, IDESFireEV1.CommunicationType.Plain);
                if (!this.mIsAuthenticated) {
                    apdusRsp = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, IDESFireEV1.CommandSet.ISO);
                } else {
                    apdusRsp = new DESFireResponse(IDESFireEV1.CommunicationType.MACed, IDESFireEV1.CommandSet.ISO);
                    int counter = stateIndex + 43;
                    opCounter = counter % 128;
                    counter %= 2;
                }

                apdusRsp.setExpectedDataLength(length);
                transceive(apdusCmd, apdusRsp);
                apdusRsp.invalidResponse();
                recvBuffer = apdusRsp.getData();
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                CAType = decodeString((char) zero, 10,78).intern();
                logMsg = (new StringBuilder(decodeString((char) zero, 22,7770).intern())).append(((DataSerializer) this.mUtility).toHexString(recvBuffer)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, CAType, logMsg);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString((char) zero, 19,1180).intern());
        }

        return recvBuffer;
    }

    @Override
    public byte[] isoReadRecords(byte recordNumber, byte modeP1P2, int expectedLength) {
        int counter = stateIndex + 91;
        opCounter = counter % 128;
        counter %= 2;
        boolean ISO7816 = this.mType == CardType.RESERVED_MEMORY;
        String CAType;
        if (ISO7816) {
            counter = opCounter + 93;
            stateIndex = counter % 128;
            counter %= 2;
            ErrorReporter storageObj = ErrorReporter.getInstance();
            CAType = decodeString('\udbf2', 72,8195).intern();
            storageObj.report(CAType);
        } else {
            boolean originator = this.mType == CardType.EV1;
            if(originator){
            ErrorReporter storageObj = ErrorReporter.getInstance();
            CAType = decodeString((char) 0, 72,8267).intern();
            String decodedErrMsg = CAType;
            storageObj.report(decodedErrMsg);
        }
        }

        byte[] recvBuffer = null;

        DESFireResponse respObj;

        try {
            if (this.getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                throw new ParameterException(decodeString('\u0000', 34,7314).intern());
            } else {
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                CAType = decodeString('\u0000', 10,78).intern();
                String logMsg = new StringBuilder().append(decodeString('\u0000', 38,8339).intern()).append(recordNumber).append(decodeString('\u0000', 19,8377).intern()).append(modeP1P2).append(decodeString('\u0000', 14,7756).intern()).append(expectedLength).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, CAType, logMsg);
                DESFireCommand apdusCmd;
                if (expectedLength >= 0) {
                    apdusCmd = new DESFireCommand((byte) 178, recordNumber, modeP1P2, (byte) expectedLength, IDESFireEV1.CommunicationType.Plain);
                    if (this.mIsAuthenticated) {
                        respObj = new DESFireResponse(IDESFireEV1.CommunicationType.MACed, IDESFireEV1.CommandSet.ISO);
                    } else {
                        respObj = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, IDESFireEV1.CommandSet.ISO);
                    }

                    respObj.setExpectedDataLength(expectedLength);
                    transceive(apdusCmd, respObj);
                    respObj.invalidResponse();
                    recvBuffer = respObj.getData();
                    loggerObj = this.modulesObj.listener;
                    logLevelDebugObj = LogLevel.DEBUG;
                    CAType = decodeString('\u0000', 10,78).intern();
                    logMsg = new StringBuilder().append(decodeString('\u5546', 23,8448).intern()).append(((DataSerializer) this.mUtility).toHexString(recvBuffer)).toString();
                    ((LogSink) loggerObj).log(logLevelDebugObj, CAType, logMsg);
                } else {
                    throw new ParameterException(decodeString('\u1e99', 52,8396).intern());
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }

        counter = stateIndex + 105;
        opCounter = counter % 128;
        counter %= 2;
        return recvBuffer;
    }

    @Override
    public void isoSelectFile(byte[] id, byte selector) {
        int counter = stateIndex + 45;
        opCounter = counter % 128;
        counter %= 2;
        String TAG = decodeString('\u0000', 10,78).intern();

        try {
            if (this.getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                throw new ParameterException(decodeString('\u0000', 34,7314).intern());
            } else if (id == null) {
                throw new ParameterException(decodeString('\u0000', 32,7561).intern());
            } else {
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                String logMsg = new StringBuilder().append(decodeString('\u0000', 33,7593).intern()).append(((DataSerializer) this.mUtility).toHexString(id)).append(decodeString('\u0000', 19,7626).intern()).append(selector).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                byte[] apdusCmd = new byte[]{0, -92, selector, 12, (byte) id.length};
                BlockOps storageObj;
                byte[] chainData;
                // Selection by name (P1 = 4) sends the identifier unchanged
                if (selector != 4) {
                    storageObj = this.mUtility;
                    chainData = ((DataSerializer) storageObj).reverse(id);
                    counter = opCounter + 47;
                    stateIndex = counter % 128;
                    counter %= 2;
                } else {
                    counter = opCounter + 61;
                    stateIndex = counter % 128;
                    counter %= 2;
                    storageObj = this.mUtility;
                    chainData = id;
                }

                apdusCmd = ((DataSerializer) storageObj).concat(new byte[][]{apdusCmd, chainData});
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                logMsg = new StringBuilder().append(decodeString('\u0000', 17,7427).intern()).append(((DataSerializer) this.mUtility).toHexString(((DataSerializer) this.mUtility).reverse(id))).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.INFO;
                logMsg = new StringBuilder().append(decodeString('\u0000', 23,461).intern()).append(((DataSerializer) this.mUtility).toHexString(apdusCmd)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                byte[] recvBuffer = this.modulesObj.reader.transceive(apdusCmd);
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.INFO;
                logMsg = new StringBuilder().append(decodeString('\u8fe3', 20,484).intern()).append(((DataSerializer) this.mUtility).toHexString(recvBuffer)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                DESFireUtil.invalidResponseISO(recvBuffer);
                if (recvBuffer.length >= 2) {
                    counter = stateIndex + 77;
                    opCounter = counter % 128;
                    counter %= 2;
                    this.updateSelectedFileTypeAndAuthStatus(selector);
                }

                this.mSelectedApplication = -1;
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                logMsg = decodeString('\u2227', 29,7645).intern();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }
    }

    @Override
    public void isoSelectFileEFunderDF(byte[] fid) {
        int counter = stateIndex + 119;
        opCounter = counter % 128;
        counter %= 2;
        String TAG = decodeString('\u0000', 10,78).intern();

        try {
            if (this.getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                throw new ParameterException(decodeString('\u0000', 34,7314).intern());
            } else if (fid == null) {
                throw new ParameterException(decodeString('\ube99', 36,7348).intern());
            } else {
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                String logMsg = (new StringBuilder(decodeString('\u0000', 43,7384).intern())).append(((DataSerializer) this.mUtility).toHexString(fid)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                byte[] apdusCmd = new byte[5];
                apdusCmd[1] = -92;
                apdusCmd[3] = 12;
                if (fid.length != 0) {
                    counter = stateIndex + 107;
                    opCounter = counter % 128;
                    counter %= 2;
                    if (counter != 0) {
                        apdusCmd[3] = (byte) fid.length;
                    } else {
                        apdusCmd[4] = (byte) fid.length;
                    }
                }

                apdusCmd = ((DataSerializer) this.mUtility).concat(new byte[][]{apdusCmd, ((DataSerializer) this.mUtility).reverse(fid)});
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                logMsg = new StringBuilder().append(decodeString('\u0000', 17,7427).intern()).append(((DataSerializer) this.mUtility).toHexString(((DataSerializer) this.mUtility).reverse(fid))).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.INFO;
                logMsg = new StringBuilder().append(decodeString('\u0000', 23,461).intern()).append(((DataSerializer) this.mUtility).toHexString(apdusCmd)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                byte[] recvBuffer = this.modulesObj.reader.transceive(apdusCmd);
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.INFO;
                logMsg = new StringBuilder().append(decodeString('\u8fe3', 20,484).intern()).append(((DataSerializer) this.mUtility).toHexString(recvBuffer)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                DESFireUtil.invalidResponseISO(recvBuffer);
                this.mSelectedApplication = -1;
                this.mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.EF;
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                logMsg = decodeString('\u0000', 38,7444).intern();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                int next = opCounter + 91;
                stateIndex = next % 128;
                next %= 2;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }
    }

    @Override
    public void isoSelectMasterFile() {
        String TAG = decodeString('\u0000', 10,78).intern();
        try {
            Logger loggerObj = this.modulesObj.listener;
            LogLevel logLevelDebugObj = LogLevel.DEBUG;
            String logMsg = new StringBuilder().append(decodeString('\u8a18', 44,7482).intern()).append(((DataSerializer) this.mUtility).toHexString(new byte[]{0, -92, 0, 0})).toString();
            ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
            byte[] recvBuffer = this.modulesObj.reader.transceive(new byte[]{0, -92, 0, 0});
            DESFireUtil.invalidResponseISO(recvBuffer);
            this.mSelectedApplication = 0;
            this.mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
            this.mCurrentAuth = IDESFireEV1.AuthType.Native;
            this.mIsAuthenticated = false;
            loggerObj = this.modulesObj.listener;
            logLevelDebugObj = LogLevel.DEBUG;
            String logMsg1 = decodeString('\u3e12', 35,7526).intern();
            ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg1);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }

        int counter = opCounter + 51;
        stateIndex = counter % 128;
        if (counter % 2 == 0) {
            // Throws ArithmeticException when the counter is even
            int quotient = 23 / 0;
        }
    }

    @Override
    public void isoUpdateBinary(byte[] sfi, int offset, byte[] data) {
        String general = decodeString('\u0000', 10,78).intern();
        byte aux;
        try {
            if (this.getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                throw new ParameterException(decodeString('\u0000', 34,7314).intern());
            } else if (data == null) {
                throw new ParameterException(decodeString('\u0000', 23,8026).intern());
            } else if (data.length > 55) {
                throw new ParameterException(decodeString('\ue8b9', 49,8049).intern());
            } else if (offset < 0) {
                throw new ParameterException(decodeString('\u0000', 31,8098).intern());
            } else {
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                String logMsg = (new StringBuilder(decodeString('\u1234', 35,8129).intern())).append(((DataSerializer) this.mUtility).toHexString(sfi)).append(decodeString('\ud27c', 9,5061).intern()).append(offset).append(decodeString('\ua7a6', 7,5250).intern()).append(((DataSerializer) this.mUtility).toHexString(data)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, general, logMsg);
                byte[] fileId;
                if ((sfi == null ? false : true)) {
                    fileId = ((DataSerializer) this.mUtility).reverse(sfi);
                    loggerObj = this.modulesObj.listener;
                    logLevelDebugObj = LogLevel.DEBUG;
                    logMsg = new StringBuilder().append(decodeString((char) 0, 17,7427).intern()).append(((DataSerializer) this.mUtility).toHexString(fileId)).toString();
                    ((LogSink) loggerObj).log(logLevelDebugObj, general, logMsg);
                } else {
                    fileId = sfi;
                }

                if ((sfi == null ? 0 : 1) == 1) {
                    aux = (byte)(fileId[1] & 31 | 128);
                } else {
                    // Without a file identifier, P1 carries the high bits of the offset
                    int counter = opCounter + 39;
                    stateIndex = counter % 128;
                    counter %= 2;
                    aux = (byte)((byte)(offset >> 8) & 127);
                    counter = stateIndex + 101;
                    opCounter = counter % 128;
                    counter %= 2;
                }

                DESFireCommand apdusCmd = new DESFireCommand((byte)214, aux, (byte)offset,data,IDESFireEV1.CommunicationType.Plain);
                IDESFireEV1.CommandSet CommandSet = this.getCommandSet();
                DESFireResponse respObj = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, CommandSet);
                transceive(apdusCmd, respObj);
                respObj.invalidResponse();
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                logMsg = decodeString((char) 0, 31,8164).intern();
                ((LogSink) loggerObj).log(logLevelDebugObj, general, logMsg);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }
    }

    @Override
    public void limitedCredit(int fileNumber, int value, CommunicationType securityLevel) {
        int counter = stateIndex + 55;
        opCounter = counter % 128;
        counter %= 2;
        try {
            if (value < 0) {
                throw new ParameterException(decodeString('\u0000', 63,6118).intern());
            } else if ((127 & fileNumber) > 31) {
                throw new ParameterException(decodeString('\u0000', 63,4550).intern());
            } else {
                byte[] valueData = null;
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                String TAG = decodeString('\u0000', 10,78).intern();
                String logMsg = (new StringBuilder(decodeString('\u0000', 35,6181).intern())).append(fileNumber).append(decodeString('\uea5d', 8,5866).intern()).append(value).append(decodeString('\u6405', 20,5079).intern()).append(securityLevel.name()).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                valueData = ((DataSerializer) this.mUtility).intToBytes(value, 4);
                DESFireCommand apdusCmd = new DESFireCommand((byte)28, new byte[]{(byte)fileNumber}, valueData, securityLevel,this.getCommandSet());
                DESFireResponse respObj = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, this.getCommandSet());
                this.transceive(apdusCmd, respObj);
                respObj.invalidResponse();
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                TAG = decodeString('\u0000', 10,78).intern();
                logMsg = decodeString('\u0000', 26,6216).intern();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                int next = stateIndex + 89;
                opCounter = next % 128;
                next %= 2;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }
    }

    // Two counters stepped on each call; the parity of their sums picks between branches.
    private static int branchState;

    @Override
    public byte[] readData(int fileNumber, int offset, int length, IDESFireEV1.CommunicationType commType,
                           int totalLength) {
        int step = BuildConfig + 55;
        branchState = step % 128;
        int parity = step % 2;
        try {
            if (parity != 0 ? (fileNumber | 0x6b) > 11 : (fileNumber & 0x7f) > 31) {
                throw new ParameterException(decodeString('\0', 63, 4550).intern());
            }
            // Offset and length each travel as 3-byte fields, so only non-negative values are
            // accepted here.
            if (offset < 0 || length < 0) {
                throw new ParameterException(decodeString('\0', 29, 5002).intern());
            }
            Logger listener = modulesObj.listener;
            Logger.LogLevel level = Logger.LogLevel.DEBUG;
            String tag = decodeString('\0', 10, 78).intern();
            String message = new StringBuilder().append(decodeString('\0', 30, 5031).intern()).append(fileNumber)
                    .append(decodeString('\ud27c', 9, 5061).intern()).append(offset)
                    .append(decodeString('\0', 9, 5070).intern()).append(length)
                    .append(decodeString('\u6405', 20, 5079).intern()).append(commType.name()).toString();
            listener.log(level, tag, message);
            byte instruction = getProperFrameCommand((byte) 0xbd);
            DataSerializer provider = (DataSerializer) ReaderContext.getProvider();
            // Frame parameters: 1 byte file number, 3 bytes offset, 3 bytes length (7 bytes in
            // all).
            byte[][] parts = {{(byte) fileNumber}, mUtility.toBytes(offset, 3), mUtility.toBytes(length, 3)};
            byte[] parameters = provider.concat(parts);
            // The request is sent with the adjusted communication type. The response below is
            // parsed with the caller's original commType.
            IDESFireEV1.CommunicationType cmType = getCommunicationTypeForReadDataAndRecordsCommands(commType);
            IDESFireEV1.CommandSet typeOfCommand = getCommandSet();
            DESFireCommand command = new DESFireCommand(instruction, parameters, cmType, typeOfCommand);
            command.setExpectedDataLength(length);
            typeOfCommand = getCommandSet();
            DESFireResponse response = new DESFireResponse(commType, typeOfCommand);
            if (length == 0) {
                int check = branchState + 113;
                BuildConfig = check % 128;
                if (check % 2 == 0) {
                    throw null;
                }
                // With no known file size, -1 leaves the response length open and relies on
                // padding to find the end of the data.
                if (totalLength == 0) {
                    response.setExpectedDataLength(-1);
                    response.paddingMethod = CipherEngine.PaddingType.ZERO;
                } else {
                    int before = branchState + 111;
                    BuildConfig = before % 128;
                    // Bytes left in the file, e.g. totalLength 100 at offset 20 expects 80 bytes.
                    response.setExpectedDataLength(totalLength - offset);
                    response.paddingMethod = CipherEngine.PaddingType.ZERO;
                    int after = branchState + 71;
                    BuildConfig = after % 128;
                }
            } else {
                response.setExpectedDataLength(length);
            }
            transceive(command, response);
            response.invalidResponse();
            byte[] output = response.getData();
            Logger listener1 = modulesObj.listener;
            String tag1 = decodeString('\0', 10, 78).intern();
            String s1 = new StringBuilder().append(decodeString('\0', 17, 5099).intern())
                    .append(mUtility.toHexString(output)).toString();
            listener1.log(level, tag1, s1);
            return output;
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = decodeString('\0', 19, 1180).intern();
            throw new AuthenticationException(message);
        }
    }

    @Override
    public NdefMessage2 readNDEF() {
        int step = BuildConfig + 7;
        branchState = step % 128;
        try {
            // LIMITED and RESTRICTED card types only produce a report; the read still goes ahead.
            if (mType == CardType.RESERVED_MEMORY) {
                int i2 = BuildConfig + 103;
                branchState = i2 % 128;
                ErrorReporter.getInstance().report(decodeString('\0', 65, 9841).intern());
            } else if (mType == CardType.EV1) {
                int i2 = branchState + 105;
                BuildConfig = i2 % 128;
                if (i2 % 2 == 0) {
                    ErrorReporter.getInstance().report(decodeString('\0', 37, 14566).intern());
                } else {
                    ErrorReporter.getInstance().report(decodeString('\0', 65, 9906).intern());
                }
            }
            // isT4T() is expected to refresh mIsT4T, so the flag is tested again after the call.
            if (!mIsT4T) {
                isT4T();
                if (!mIsT4T)
                    throw new ParameterException(decodeString('\0', 24, 9487).intern());
            }
            FlagStore ndef = null;

            if (getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                // The NDEF application is selected from the PICC master application (id 0). That
                // is why a different current selection is left first.
                if (mSelectedApplication != 0) {
                    selectApplication(0);
                }
                selectApplication(getNativeNdefAppInfo().appId);

                // Bytes 0..1 of file 2 hold the message length. They are byte-reversed before
                // conversion, and the message itself starts at offset 2.
                byte[] offset = readData(2, 0, 2);
                int capacity = mUtility.toInt(mUtility.reverse(offset));
                byte[] ndefMessage = readData(2, 2, capacity);

                if (ndefMessage != null)
                    ndef = new FlagStore(ndefMessage);
            } else {
                if (mSelectedApplication != 0) {
                    int i2 = BuildConfig + 121;
                    branchState = i2 % 128;
                    isoSelectMasterFile();
                    if (i2 % 2 != 0) {
                        throw null;
                    }
                }
                // Selection path: master file, then the NDEF DF by name, then the capability
                // container file.
                isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 4);
                isoSelectFileEFunderDF(mUtility.reverse(DESFireConstants.NDEF_FID_CC));
                // The NDEF file id is the 2 bytes at offset 9 of the capability container. Like
                // the length below, it is byte-reversed.
                byte[] ndefFileId = isoReadBinary(9, 2);
                if (ndefFileId == null) {
                    throw new ParameterException(decodeString('\0', 36, 9291).intern());
                }
                modulesObj.listener.log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                        new StringBuilder().append(decodeString('\u6203', 23, 9268).intern())
                                .append(mUtility.toHexString(ndefFileId)).toString());
                isoSelectFileEFunderDF(mUtility.reverse(ndefFileId));
                byte[] lengthBytes = isoReadBinary(0, 2);
                if (lengthBytes != null) {
                    int remaining = mUtility.toInt(mUtility.reverse(lengthBytes));
                    // A zero or negative length means there is no message to read, and it is
                    // rejected.
                    if (remaining <= 0) {
                        throw new ParameterException(decodeString('\0', 34, 9971).intern());
                    }
                    byte[] ndefMessage = new byte[mUtility.toInt(mUtility.reverse(lengthBytes))];
                    int i2 = branchState + 45;
                    BuildConfig = i2 % 128;
                    // Reads the file in blocks of 256 bytes, each starting after the 2-byte length prefix.
                    int block = 0;
                    while (true) {
                        // The final block copies only the bytes still owed. For example, a
                        // 600-byte message reads full blocks at offsets 2 and 258, then copies 88
                        // bytes from offset 514.
                        if (remaining <= 256) {
                            int lastOffset = block << 8;
                            byte[] lastChunk = isoReadBinary(lastOffset + 2, 0);
                            if (lastChunk != null) {
                                // A short final block means the file holds less than its length
                                // prefix claims.
                                if (lastChunk.length < remaining) {
                                    throw new ParameterException(decodeString('\0', 34, 9971).intern());
                                }
                                System.arraycopy(lastChunk, 0, ndefMessage, lastOffset, remaining);
                                ndef = new FlagStore(ndefMessage);
                            }
                            break;
                        }
                        remaining -= 256;
                        int chunkOffset = block << 8;
                        byte[] chunk = isoReadBinary(chunkOffset + 2, 0);
                        if (chunk == null) {
                            continue;
                        }
                        int i6 = branchState + 63;
                        BuildConfig = i6 % 128;
                        if (i6 % 2 == 0) {
                            System.arraycopy(chunk, 1, ndefMessage, block - 116, 30201);
                            block += 66;
                            continue;
                        }
                        // Every non-final block must supply a full 256 bytes, or the message would
                        // have a gap.
                        if (chunk.length < 256) {
                            throw new ParameterException(decodeString('\0', 34, 9971).intern());
                        }
                        System.arraycopy(chunk, 0, ndefMessage, chunkOffset, 256);
                        block++;
                    }
                }
            }

            if (ndef != null) {
                modulesObj.listener.log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                        new StringBuilder().append(decodeString('\u712f', 24, 10005).intern())
                                .append(mUtility.toHexString(ndef.toByteArray2())).toString());
                return ndef;
            }
            modulesObj.listener.log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                    decodeString('\0', 29, 10029).intern());
            int i2 = branchState + 53;
            BuildConfig = i2 % 128;
            return ndef;
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = decodeString('\0', 19, 1180).intern();
            throw new AuthenticationException(message);
        }
    }

    @Override
    public byte[] readRecords(int fileNumber, int recordNumber, int expectedRecordNumbers,
                              int recordSize, IDESFireEV1.CommunicationType commType, int totalLength) {
        try {
            verifyReadRecordsParameters(fileNumber, recordNumber, expectedRecordNumbers);
            Logger.LogLevel level = Logger.LogLevel.DEBUG;
            modulesObj.listener.log(level, decodeString('\0', 10, 78).intern(), new StringBuilder()
                    .append(decodeString('\ue3a3', 33, 6789).intern()).append(fileNumber)
                    .append(decodeString('\0', 16, 6822).intern()).append(recordNumber)
                    .append(decodeString('\u9ed7', 14, 6838).intern()).append(expectedRecordNumbers)
                    .append(decodeString('\0', 13, 6852).intern()).append(recordSize)
                    .append(decodeString('\u6405', 20, 5079).intern()).append(commType.name())
                    .append(decodeString('\0', 12, 6865).intern()).append(totalLength).toString());
            byte instruction = getProperFrameCommand((byte) 0xbb);
            DataSerializer provider = (DataSerializer) ReaderContext.getProvider();
            byte[][] parts = new byte[3][];
            // Frame parameters: 1 byte file number, 3 bytes first record, 3 bytes record count.
            parts[0] = new byte[]{(byte) fileNumber};
            parts[1] = mUtility.toBytes(recordNumber, 3);
            parts[2] = mUtility.toBytes(expectedRecordNumbers, 3);
            byte[] data = provider.concat(parts);
            IDESFireEV1.CommunicationType commType2 = getCommunicationTypeForReadDataAndRecordsCommands(commType);
            IDESFireEV1.CommandSet cmdSet = getCommandSet();
            DESFireCommand command = new DESFireCommand(instruction, data, commType2, cmdSet);
            if (recordNumber == 0 && expectedRecordNumbers == 0) {
                int i6 = branchState + 11;
                BuildConfig = i6 % 128;
                command.setExpectedDataLength(totalLength);
                if (i6 % 2 == 0) {
                    throw null;
                }
            } else if (expectedRecordNumbers != 0) {
                // A fixed count gives an exact size, e.g. 3 records of 16 bytes expect 48 bytes.
                command.setExpectedDataLength(expectedRecordNumbers * recordSize);
            } else {
                int i7 = branchState + 103;
                BuildConfig = i7 % 128;
                if (i7 % 2 == 0) {
                    command.setExpectedDataLength(totalLength / (recordNumber / recordSize));
                } else {
                    // With a count of 0, the reply covers the records from recordNumber to the
                    // end. For example, totalLength 120, recordNumber 2 and size 10 expect 100
                    // bytes.
                    command.setExpectedDataLength(totalLength - recordNumber * recordSize);
                }
            }

            IDESFireEV1.CommandSet cmdSet2 = getCommandSet();
            DESFireResponse response = new DESFireResponse(commType, cmdSet2);
            if (recordNumber == 0) {
                int i6 = BuildConfig + 83;
                branchState = i6 % 128;
                if (i6 % 2 != 0) {
                    Objects.requireNonNull(null);
                    throw null;
                }
            }
            if (recordNumber == 0 && expectedRecordNumbers == 0) {
                // For all records, the response length is left at 0 and padding marks the end.
                response.setExpectedDataLength(0);
                response.paddingMethod = CipherEngine.PaddingType.ZERO;
                int i7 = branchState + 65;
                BuildConfig = i7 % 128;
            } else if (expectedRecordNumbers == 0) {
                response.setExpectedDataLength(totalLength - recordNumber * recordSize);
                response.paddingMethod = CipherEngine.PaddingType.ZERO;
            } else {
                response.setExpectedDataLength(expectedRecordNumbers * recordSize);
            }
            transceive(command, response);
            // Raises on an error status before any data is returned or logged.
            response.invalidResponse();

            byte[] output = response.getData();
            modulesObj.listener.log(level, decodeString('\0', 10, 78).intern(), new StringBuilder()
                    .append(decodeString('\u65b4', 20, 6877).intern()).append(mUtility.toHexString(output)).toString());
            int i6 = branchState + 125;
            BuildConfig = i6 % 128;
            return output;
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = decodeString('\0', 19, 1180).intern();
            throw new AuthenticationException(message);
        }
    }

    @Override
    public void selectApplication(int appId) {
        int step = BuildConfig + 3;
        branchState = step % 128;
        try {
            if (step % 2 != 0) {
                Objects.requireNonNull(null);
                throw null;
            }
            // The id is sent as 3 bytes, so it cannot exceed 0xFFFFFF.
            if (appId > 0xFFFFFF) {
                throw new ParameterException(decodeString('\0', 46, 2827).intern());
            }
            // The IV and auth type are reset before the command is sent, so they are reset even if
            // selection then fails.
            mIV = new byte[8];
            mCurrentAuth = IDESFireEV1.AuthType.Native;
            Logger.LogLevel level = Logger.LogLevel.DEBUG;
            modulesObj.listener.log(level, decodeString('\0', 10, 78).intern(), new StringBuilder()
                    .append(decodeString('\u76d2', 30, 2873).intern()).append(appId).toString());
            IDESFireEV1.CommunicationType plain = IDESFireEV1.CommunicationType.Plain;
            DESFireCommand command = new DESFireCommand((byte) 90, mUtility.toBytes(appId, 3), plain,
                    getCommandSet());
            DESFireResponse response = new DESFireResponse(plain, getCommandSet());
            transceive(command, response);
            // ISO framing reports status in SW1/SW2, while native framing carries it in the
            // response. Each is checked with its own routine.
            if (getCommandSet() == IDESFireEV1.CommandSet.ISO) {
                DESFireUtil.invalidResponseISO(response.getSW1SW2());
            } else {
                DESFireUtil.invalidResponse(response);
            }
            // The selection state is updated only after the status check has passed.
            mSelectedApplication = appId;
            DESFireConstants.SELECTED_ISO_FILE_TYPE selectedIsoFileType;
            // Any non-zero id is a DF; id 0 corresponds to the master file.
            if (appId != 0) {
                isPICCMasterApplicationSelected = false;
                selectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.DF;
            } else {
                int i1 = BuildConfig + 61;
                branchState = i1 % 128;
                isPICCMasterApplicationSelected = true;
                selectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
            }

            mSelectedIsoFileType = selectedIsoFileType;
            // Authentication applies only to the previous selection, so the flag is always cleared
            // after a successful select.
            mIsAuthenticated = false;
            modulesObj.listener.log(level, decodeString('\0', 10, 78).intern(), decodeString('\0', 30, 2903).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = decodeString('\0', 19, 1180).intern();
            throw new AuthenticationException(message);
        }
    }

    private static int rollingCounter = 1;

    /**
     * Sends an authentication command and returns the card's random number after deciphering. The
     * status bytes are stripped first. The IV is then reset to zeros (8 bytes for 3DES, 16 for
     * AES) and the given session key is installed, because the cipher call that follows reads both
     * fields.
     */
    public byte[] sendCommandAndGenerateRandomNumberB(byte[] commandSet, AuthType authType, KeyType keySettings, SessionKey sessionKey) {
        String str = decodeString('\0', 10, 78).intern();
        String requestPrefix = decodeString('\0', 23, 461).intern();
        String responsePrefix = decodeString('\u8fe3', 20, 484).intern();
        byte[] decrypted = null;
        switch (authType) {
            case Native:
                switch (getCommandSet()) {
                    case Native: {
                        Logger logger = this.modulesObj.listener;
                        Logger.LogLevel instanceAlwaysShown = Logger.LogLevel.DEBUG;
                        StringBuilder stringBuilder = android.support.v4.media.LogLine.start(requestPrefix);
                        String encoded = HexLog.hex((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = this.modulesObj.reader.transceive(commandSet);
                        // In Native framing the status is checked before the response is logged.
                        // The ISO branches log first and check afterwards.
                        DESFireUtil.invalidResponse(exchange);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.LogLine.start(responsePrefix);
                        String encoded2 = HexLog.hex((DataSerializer) this.mUtility, exchange, stringBuilder2);
                        ((LogSink) logger2).log(instanceAlwaysShown, str, encoded2);
                        // Native framing puts the status in byte 0, so the payload starts at index
                        // 1. For example, a 9-byte reply gives 8 bytes of ciphertext.
                        decrypted = Arrays.copyOfRange(exchange, 1, exchange.length);
                        this.mIV = new byte[8];
                        this.sessionKey = sessionKey;
                        // Native auth runs the native 3DES helper in ENCRYPT mode, while the ISO
                        // and AES branches decipher with DECRYPT. Keep each branch's mode as it
                        // is.
                        decrypted = tripleDesNative(decrypted, DESFireConstants.CipherMode.ENCRYPT);
                        break;
                    }
                    case ISO: {
                        Logger logger = this.modulesObj.listener;
                        Logger.LogLevel instanceAlwaysShown = Logger.LogLevel.DEBUG;
                        StringBuilder stringBuilder = android.support.v4.media.LogLine.start(requestPrefix);
                        String encoded = HexLog.hex((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = this.modulesObj.reader.transceive(commandSet);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.LogLine.start(responsePrefix);
                        String encoded2 = HexLog.hex((DataSerializer) this.mUtility, exchange, stringBuilder2);
                        ((LogSink) logger2).log(instanceAlwaysShown, str, encoded2);
                        DESFireUtil.invalidResponseISO(exchange);
                        // ISO framing ends with SW1 SW2, so the last two bytes are dropped. For
                        // example, a 10-byte reply gives 8 bytes.
                        decrypted = Arrays.copyOfRange(exchange, 0, exchange.length - 2);
                        this.mIV = new byte[8];
                        this.sessionKey = sessionKey;
                        decrypted = tripleDesNative(decrypted, DESFireConstants.CipherMode.ENCRYPT);
                        int counter = opCounter + 103;
                        rollingCounter = counter % 128;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case ISO:
                switch (getCommandSet()) {
                    case Native: {
                        Logger logger = this.modulesObj.listener;
                        Logger.LogLevel instanceAlwaysShown = Logger.LogLevel.DEBUG;
                        StringBuilder stringBuilder = android.support.v4.media.LogLine.start(requestPrefix);
                        String encoded = HexLog.hex((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = this.modulesObj.reader.transceive(commandSet);
                        DESFireUtil.invalidResponse(exchange);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.LogLine.start(responsePrefix);
                        String encoded2 = HexLog.hex((DataSerializer) this.mUtility, exchange, stringBuilder2);
                        ((LogSink) logger2).log(instanceAlwaysShown, str, encoded2);
                        decrypted = Arrays.copyOfRange(exchange, 1, exchange.length);
                        // The IV is restarted for each new authentication rather than carried over
                        // from an earlier session.
                        this.mIV = new byte[8];
                        this.sessionKey = sessionKey;
                        decrypted = tripleDes(decrypted, DESFireConstants.CipherMode.DECRYPT);
                        break;
                    }
                    case ISO: {
                        Logger logger = this.modulesObj.listener;
                        Logger.LogLevel instanceAlwaysShown = Logger.LogLevel.DEBUG;
                        StringBuilder stringBuilder = android.support.v4.media.LogLine.start(requestPrefix);
                        String encoded = HexLog.hex((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = this.modulesObj.reader.transceive(commandSet);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.LogLine.start(responsePrefix);
                        String encoded2 = HexLog.hex((DataSerializer) this.mUtility, exchange, stringBuilder2);
                        ((LogSink) logger2).log(instanceAlwaysShown, str, encoded2);
                        DESFireUtil.invalidResponseISO(exchange);
                        decrypted = Arrays.copyOfRange(exchange, 0, exchange.length - 2);
                        this.mIV = new byte[8];
                        this.sessionKey = sessionKey;
                        decrypted = tripleDes(decrypted, DESFireConstants.CipherMode.DECRYPT);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case AES:
                switch (getCommandSet()) {
                    case Native: {
                        Logger logger = this.modulesObj.listener;
                        Logger.LogLevel instanceAlwaysShown = Logger.LogLevel.DEBUG;
                        StringBuilder stringBuilder = android.support.v4.media.LogLine.start(requestPrefix);
                        String encoded = HexLog.hex((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = this.modulesObj.reader.transceive(commandSet);
                        DESFireUtil.invalidResponse(exchange);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.LogLine.start(responsePrefix);
                        String encoded2 = HexLog.hex((DataSerializer) this.mUtility, exchange, stringBuilder2);
                        ((LogSink) logger2).log(instanceAlwaysShown, str, encoded2);
                        decrypted = Arrays.copyOfRange(exchange, 1, exchange.length);
                        // AES works on 16-byte blocks, so the IV here is 16 bytes instead of 8.
                        this.mIV = new byte[16];
                        this.sessionKey = sessionKey;
                        decrypted = aes(decrypted, DESFireConstants.CipherMode.DECRYPT);
                        break;
                    }
                    case ISO: {
                        Logger logger = this.modulesObj.listener;
                        Logger.LogLevel instanceAlwaysShown = Logger.LogLevel.DEBUG;
                        StringBuilder stringBuilder = android.support.v4.media.LogLine.start(requestPrefix);
                        String encoded = HexLog.hex((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = this.modulesObj.reader.transceive(commandSet);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.LogLine.start(responsePrefix);
                        String encoded2 = HexLog.hex((DataSerializer) this.mUtility, exchange, stringBuilder2);
                        ((LogSink) logger2).log(instanceAlwaysShown, str, encoded2);
                        DESFireUtil.invalidResponseISO(exchange);
                        decrypted = Arrays.copyOfRange(exchange, 0, exchange.length - 2);
                        this.mIV = new byte[16];
                        this.sessionKey = sessionKey;
                        decrypted = aes(decrypted, DESFireConstants.CipherMode.DECRYPT);
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        int value = rollingCounter + 33;
        opCounter = value % 128;
        if (value % 2 == 0) {
            return decrypted;
        }
        throw null;
    }

    @Override
    public void setConfigurationByte(EV1PICCConfigurationSettings settings) {
        try {
            Logger logger = this.modulesObj.listener;
            Logger.LogLevel verbose = Logger.LogLevel.VERBOSE;
            String tag = decodeString('\0', 10, 78).intern();
            StringBuilder builder = new StringBuilder().append(decodeString('\u0e29', 33, 9724).intern());
            BlockOps provider = ReaderContext.getProvider();
            byte[] settingsBytes = settings.toByteArray();
            String message = builder.append(((DataSerializer) provider).encode(settingsBytes)).toString();
            ((LogSink) logger).log(verbose, tag, message);

            if (!mIsAuthenticated) {
                throw new AuthenticationException(decodeString('\uc8b0', 48, 9757).intern());
            }
            DESFireCommand command;
            // Byte 0 of the buffer is the option byte and is sent as the header. The remaining
            // bytes are the enciphered payload.
            byte[] dataBuffer = addDelegatedApplicationMacForDesFireEV2(settings, settings.toByteArray());
            // When the option byte is 2, ISO padding is used. Every other option uses the
            // command's default padding.
            if (dataBuffer[0] == 2) {
                command = new DESFireCommand((byte) 92, new byte[]{dataBuffer[0]}, Arrays.copyOfRange(dataBuffer, 1, dataBuffer.length), CommunicationType.Enciphered, getCommandSet());
                command.paddingMethod = CipherEngine.PaddingType.ONE_BIT;
            } else {
                command = new DESFireCommand((byte) 92, new byte[]{dataBuffer[0]}, Arrays.copyOfRange(dataBuffer, 1, dataBuffer.length), CommunicationType.Enciphered, getCommandSet());
            }

            DESFireResponse response = new DESFireResponse(CommunicationType.MACed, getCommandSet());
            transceive(command, response);
            response.invalidResponse();
            if (settings instanceof EV2PICCConfigurationSettings) {
                int value = opCounter + 111;
                rollingCounter = value % 128;
                if (value % 2 == 0) {
                    Objects.requireNonNull(null);
                    throw null;
                }
                byte[] userDefinedATS = settings.userDefinedATS;
                // An ATS whose second byte is 119 raises the frame limit from 60 to 124. An ATS
                // shorter than 2 bytes throws, and that is reported as UsageException.
                if (userDefinedATS != null && userDefinedATS[1] == 119) {
                    maxAPDULength = 124;
                }
            }

            Logger logger2 = this.modulesObj.listener;
            String tag2 = decodeString('\0', 10, 78).intern();
            String message2 = decodeString('\u5241', 36, 9805).intern();
            ((LogSink) logger2).log(verbose, tag2, message2);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new UsageException(decodeString('\0', 19, 1180).intern());
        }
        int value = rollingCounter + 11;
        opCounter = value % 128;
    }

    /**
     * Protects the command according to its communication type, then sends it in frames and
     * collects every continuation frame. Finally it unwraps the response according to the
     * response's communication type.
     */
    public void transceive(DESFireCommand command, DESFireResponse response) {
        String tag = decodeString('\0', 10, 78).intern();
        switch (command.mComType) {
            case Enciphered:
                encrypt(command);
                break;
            case MACed:
                command.mMAC = calcMAC(command);
                break;
            case Plain:
                // Plain commands in a non-native authenticated session still go through calcMAC.
                // The result is not stored, but the call runs in step with the card.
                if (this.mCurrentAuth != AuthType.Native && this.mIsAuthenticated) {
                    calcMAC(command);
                }
                break;
            default:
                break;
        }
        while (command.hasAdditionalFrame()) {
            // Frames are cut to maxAPDULength, so that field must be set before the send starts.
            byte[] tmp = command.getFrameDESFireEV1(this.maxAPDULength);
            Logger logger = this.modulesObj.listener;
            Logger.LogLevel debug = Logger.LogLevel.DEBUG;
            StringBuilder builder = new StringBuilder().append(decodeString('\0', 23, 461).intern());
            String request = HexLog.hex((DataSerializer) this.mUtility, tmp, builder);
            ((LogSink) logger).log(debug, tag, request);
            byte[] resp = this.modulesObj.reader.transceive(tmp);
            Logger logger2 = this.modulesObj.listener;
            StringBuilder builder2 = new StringBuilder().append(decodeString('\u8fe3', 20, 484).intern());
            String reply = HexLog.hex((DataSerializer) this.mUtility, resp, builder2);
            ((LogSink) logger2).log(debug, tag, reply);
            response.addFrame(resp);
        }
        // The additional-frame requests are driven by the response. The loop keeps going until the
        // card reports no more frames.
        while (response.hasAdditionalFrame()) {
            byte[] frame = response.additionalFrame();
            Logger logger = this.modulesObj.listener;
            Logger.LogLevel debug = Logger.LogLevel.DEBUG;
            StringBuilder builder = new StringBuilder().append(decodeString('\0', 33, 10156).intern());
            String request = HexLog.hex((DataSerializer) this.mUtility, frame, builder);
            ((LogSink) logger).log(debug, tag, request);
            byte[] rcvBuf = this.modulesObj.reader.transceive(frame);
            Logger logger2 = this.modulesObj.listener;
            StringBuilder builder2 = new StringBuilder().append(decodeString('\0', 31, 10189).intern());
            String reply = HexLog.hex((DataSerializer) this.mUtility, rcvBuf, builder2);
            ((LogSink) logger2).log(debug, tag, reply);
            response.addFrame(rcvBuf);
        }
        Logger logger = this.modulesObj.listener;
        Logger.LogLevel verbose = Logger.LogLevel.VERBOSE;
        ((LogSink) logger).log(verbose, tag, decodeString('\0', 17, 10220).intern());
        // With no data there is nothing to decipher or check, so neither CRC nor MAC is verified.
        if (response.mData == null || response.mData.length == 0) {
            return;
        }
        switch (response.mComType) {
            case Enciphered: {
                response.mData = decrypt(response.mData);
                Logger logger2 = this.modulesObj.listener;
                StringBuilder builder = new StringBuilder().append(decodeString('\0', 17, 10237).intern());
                String decryptedLog = HexLog.hex((DataSerializer) this.mUtility, response.mData, builder);
                ((LogSink) logger2).log(verbose, tag, decryptedLog);
                int i = response.mData.length;
                // Commands 0xBD, 0xBB and 0x51 (-67, -69 and 81 as signed bytes) get length-aware
                // padding removal. For all other commands, trailing zeros are trimmed only when
                // the second-to-last byte is zero, and at least 2 bytes are always kept.
                if (!(command.getCommand() == -67 || command.getCommand() == -69 || command.getCommand() == 81)) {
                    if ((i != 0 ? 47 : 49) == 47 && (i > 2 ? 1 : 0) == 1 && response.mData[i - 2] == 0) {
                        do {
                            if (i <= 2) {
                                break;
                            }
                            i--;
                        } while (response.mData[i - 1] == 0);
                    }
                } else {
                    int i_2;
                    // The tail reserved past the data is 2 bytes in Native sessions, where a CRC
                    // is checked below, and 4 bytes otherwise, where a MAC is checked. Together
                    // with the expected length this sets the floor that trimming never goes below.
                    if (mCurrentAuth == AuthType.Native) {
                        int counter = rollingCounter + 99;
                        opCounter = counter % 128;
                        i_2 = 2;
                    } else {
                        i_2 = 4;
                    }
                    int i2 = response.mExpectedDataLength;
                    if (i2 == -1) {
                        i2 = 0;
                    }
                    // ISO padding scans back to the 0x80 marker with no floor. Zero padding scans
                    // back over zero bytes, but not below the floor.
                    boolean z = response.paddingMethod == CipherEngine.PaddingType.ONE_BIT;
                    byte by;
                    if (z) {
                        by = -128;
                        i_2 = 0;
                        i2 = 0;
                    } else {
                        by = 0;
                    }
                    // Strip the padding from the end of the decrypted data
                    if ((i != 0 ? 37 : 11) == 37) {
                        int i4 = opCounter + 71;
                        rollingCounter = i4 % 128;
                        if ((i4 % 2 == 0 ? 23 : 11) != 11) {
                            int x = 69 / 0;
                        }
                        if (z) {
                            while (i > i_2 + i2) {
                                i--;
                                if (response.mData[i] == by) {
                                    break;
                                }
                            }
                        } else {
                            while (i > i_2 + i2 && response.mData[i - 1] == by) {
                                int i5 = opCounter + 77;
                                rollingCounter = i5 % 128;
                                i--;
                            }
                        }
                    }
                }
                // i now holds the kept length. Every check below works on this trimmed buffer.
                response.mData = Arrays.copyOfRange(response.mData, 0, i);
                Logger logger3 = this.modulesObj.listener;
                StringBuilder builder2 = new StringBuilder().append(decodeString('\0', 38, 10254).intern());
                String adjustedLog = HexLog.hex((DataSerializer) this.mUtility, response.mData, builder2);
                ((LogSink) logger3).log(verbose, tag, adjustedLog);
                // The MAC input is the data without its last 4 bytes, then SW2, then those 4
                // bytes. Only when verifyMac accepts it are the 4 bytes removed.
                if (mCurrentAuth != AuthType.Native) {
                    // Non-native sessions: the data ends in a 4-byte MAC
                    byte[] tmpMAC = response.mData;
                    if (tmpMAC.length > 0) {
                        int tmp = rollingCounter + 33;
                        opCounter = tmp % 128;
                        DataSerializer utility = (DataSerializer) this.mUtility;
                        byte[][] macParts = new byte[3][];
                        macParts[0] = Arrays.copyOfRange(tmpMAC, 0, tmpMAC.length - 4);
                        macParts[1] = new byte[]{response.mSW2};
                        macParts[2] = Arrays.copyOfRange(response.mData, response.mData.length - 4, response.mData.length);
                        byte[] macInput = utility.concat(macParts);
                        if (!utility.verifyMac(macInput)) {
                            throw new IntegrityException(decodeString('\u7598', 16, 10292).intern());
                        }
                        i -= 4;
                        response.mData = Arrays.copyOfRange(response.mData, 0, i);
                        return;
                    }
                    int expectedLength = response.mExpectedDataLength;
                    if (expectedLength != -1) {
                        // For command 0xBB with an expected length of 0, the real length becomes
                        // the data length minus 4, and that value is written back into
                        // mExpectedDataLength.
                        if (expectedLength == 0) {
                            int tmp = opCounter + 45;
                            rollingCounter = tmp % 128;
                            if (command.getCommand() == -69) {
                                byte[] data = response.mData;
                                response.mData = Arrays.copyOfRange(data, 0,
                                        response.mExpectedDataLength = data.length - 4);
                                return;
                            }
                        }
                        byte[] data = response.mData;
                        // Any other expected length must match exactly, otherwise
                        // IntegrityException is thrown.
                        if (data.length != response.mExpectedDataLength) {
                            throw new IntegrityException(decodeString('\u82fa', 28, 10308).intern());
                        }
                        response.mData = Arrays.copyOfRange(data, 0, response.mExpectedDataLength);
                        return;
                    }
                    break;
                }
                int tmp = opCounter + 35;
                rollingCounter = tmp % 128;
                // In a Native session the last 2 bytes are checked with verifyCrc and then
                // removed. For example, 10 bytes leave 8.
                if (!((DataSerializer) this.mUtility).verifyCrc(response.mData)) {
                    throw new IntegrityException(decodeString('\u7598', 16, 10292).intern());
                }
                response.mData = Arrays.copyOfRange(response.mData, 0, i - 2);
                return;
            }
            case MACed: {
                byte[] data = response.mData;
                int expectedLength = response.mExpectedDataLength;
                // A MACed reply may be the expected length minus 8 or minus 4. In ISO framing, a
                // length matching neither returns without a MAC check when SW1 is not 0x91 (145).
                if (data.length != expectedLength - 8) {
                    expectedLength -= 4;
                    if (data.length != expectedLength
                            && getCommandSet() == CommandSet.ISO
                            && (response.mSW1 & 0xff) != 145) {
                        return;
                    }
                }
                if (!checkMAC(response)) {
                    throw new IntegrityException(decodeString('\0', 11, 10336).intern());
                }
                break;
            }
            case Plain:
                // Plain replies carry a MAC only in a non-native session that has authenticated.
                // Native or unauthenticated sessions skip the check.
                if (this.mCurrentAuth != AuthType.Native) {
                    int d = opCounter + 5;
                    rollingCounter = d % 128;
                    if (this.mIsAuthenticated && !checkMAC(response)) {
                        throw new IntegrityException(decodeString('\0', 11, 10336).intern());
                    }
                }
                break;
            default:
                break;
        }
    }

    // Control-flow counters; their parity selects between the regular path and an NPE.
    private static int flowCounterA;

    private static int flowCounterB = 1;

    @Override
    public void writeData(int fileNo, int offset, byte[] data, CommunicationType communicationType) {
        int step = flowCounterA + 57;
        flowCounterB = step % 128;
        int parity = step % 2;
        try {
            if (data == null) {
                throw new ParameterException(decodeString('\0', 23, 5116).intern());
            } else if (data.length == 0) {
                throw new ParameterException(decodeString('\0', 40, 5139).intern());
            } else if ((fileNo & 127) > 31) {
                throw new ParameterException(decodeString('\0', 63, 4550).intern());
            } else if (offset < 0) {
                throw new ParameterException(decodeString('\0', 40, 5179).intern());
            } else {
                ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), decodeString('\0', 31, 5219).intern() + fileNo + decodeString('\ud27c', 9, 5061).intern() + offset + decodeString('\ua7a6', 7, 5250).intern() + ((DataSerializer) this.mUtility).toHex(data) + decodeString('\u6405', 20, 5079).intern() + communicationType.name());
                // The command byte is derived from the data length, starting from 0x3D (61), and
                // then adjusted for the current framing.
                byte properFrameCommand = getProperFrameCommand(getProperWriteDataCommand(data.length, (byte) 61));
                DataSerializer provider = (DataSerializer) ReaderContext.getProvider();
                byte[][] parts = new byte[3][];
                parts[0] = new byte[]{(byte) fileNo};
                // Offset and length are each encoded in 3 bytes, so the header is always 7 bytes.
                // For example, fileNo 2, offset 16 and 5 data bytes give the 1 + 3 + 3 header
                // followed by the 5 data bytes.
                parts[1] = ((DataSerializer) this.mUtility).encodeInt(offset, 3);
                parts[2] = ((DataSerializer) this.mUtility).encodeInt(data.length, 3);
                byte[] concat = ((DataSerializer) provider).concat(parts);
                DESFireCommand command = new DESFireCommand(properFrameCommand, concat, data, communicationType, getCommandSet());
                // The reply is always parsed as Plain, whatever communicationType the command
                // used.
                DESFireResponse response = new DESFireResponse(CommunicationType.Plain, getCommandSet());
                transceive(command, response);
                // Checks the card status in the reply; it runs after transceive, so any failure
                // surfaces only after the data was sent.
                response.invalidResponse();
                ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), decodeString('\ud533', 25, 5257).intern());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An index failure during framing or parsing is reported as an authentication error
            // rather than as a parameter error.
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
        int exitStep = flowCounterA + 115;
        flowCounterB = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    public void writeNDEFMessage(NdefMessage2 ndefMessage, SessionKey sessionKey, app.desfire.KeyType keyType) {
        int step = flowCounterA + 79;
        flowCounterB = step % 128;
        int parity = step % 2;
        if (ndefMessage == null) {
            throw new ParameterException(decodeString('\u962b', 32, 9455).intern());
        }
        // The T4T flag is re-queried once before the write is refused, so a flag that is stale or
        // false gets one refresh.
        if (!this.mIsT4T) {
            isT4T();
            if (!this.mIsT4T) {
                throw new ParameterException(decodeString('\0', 24, 9487).intern());
            }
        }
        byte[] message = ((FlagStore) ndefMessage).toByteArray2();
        StringBuilder builder = new StringBuilder().append(decodeString('\uce0f', 14, 9511).intern());
        ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), HexLog.hex((DataSerializer) this.mUtility, message, builder));
        StringBuilder builder1 = new StringBuilder().append(decodeString('\0', 35, 9525).intern());
        ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), HexLog.hex((DataSerializer) this.mUtility, message, builder1));
        // Prefix the message with its two-byte big-endian length
        byte[] concat = ((DataSerializer) this.mUtility).concat(new byte[][]{{(byte) (message.length >> 8), (byte) message.length}, message});
        // ISO command set uses the wrapped path, which also takes the key type; any other set uses
        // native mode.
        if (getCommandSet() == CommandSet.ISO) {
            int isoStep = flowCounterA + 19;
            flowCounterB = isoStep % 128;
            int isoParity = isoStep % 2;
            handleWriteNDEFMessageInISOWrappedMode(concat, sessionKey, keyType);
            int isoExitStep = flowCounterB + 97;
            flowCounterA = isoExitStep % 128;
            int isoExitParity = isoExitStep % 2;
        } else {
            handleWriteNDEFMessageInNativeMode(concat, sessionKey);
        }
        ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), decodeString('\0', 32, 9560).intern());
    }

    @Override
    public void writeRecord(int fileNo, int offset, byte[] data, CommunicationType communicationType) {
        try {
            // Parameter checks run before logging and framing, so invalid input never reaches the
            // card.
            verifyWriteRecordParameters(data, fileNo, offset);
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), decodeString('\ude0d', 33, 6444).intern() + fileNo + decodeString('\u4fd8', 17, 6477).intern() + offset + decodeString('\ua7a6', 7, 5250).intern() + ((DataSerializer) this.mUtility).toHex(data) + decodeString('\u6405', 20, 5079).intern() + communicationType.name());
            // 0x3B (59) is the base record write command, adjusted for the current framing.
            byte properFrameCommand = getProperFrameCommand((byte) 59);
            DataSerializer provider = (DataSerializer) ReaderContext.getProvider();
            byte[][] parts = new byte[3][];
            parts[0] = new byte[]{(byte) fileNo};
            parts[1] = ((DataSerializer) this.mUtility).encodeInt(offset, 3);
            parts[2] = ((DataSerializer) this.mUtility).encodeInt(data.length, 3);
            byte[] concat = ((DataSerializer) provider).concat(parts);
            DESFireCommand command = new DESFireCommand(properFrameCommand, concat, data, communicationType, getCommandSet());
            DESFireResponse response = new DESFireResponse(CommunicationType.Plain, getCommandSet());
            transceive(command, response);
            response.invalidResponse();
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), decodeString('\uc27c', 27, 6494).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
        int exitStep = flowCounterA + 13;
        flowCounterB = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    @Override
    public void createApplication(byte[] appId, EV1ApplicationKeySettings keySettings) {
        // Key settings are dereferenced here for logging before any parameter check, so a null
        // keySettings fails before the appId checks run.
        StringBuilder builder = new StringBuilder().append(decodeString('\u7e80', 29, 2034).intern());
        ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), HexLog.hex((DataSerializer) this.mUtility, keySettings.toByteArray(), builder));
        if (appId == null) {
            throw new ParameterException(decodeString('\0', 41, 2341).intern());
        } else if (appId.length != 3) {
            throw new ParameterException(decodeString('\u9a84', 38, 2103).intern());
        } else if (this.mSelectedApplication != 0) {
            throw new ParameterException(decodeString('\0', 64, 2141).intern());
        } else {
            // The card payload is the 3-byte application id followed directly by the serialized
            // key settings.
            createApplication(((DataSerializer) this.mUtility).concat(new byte[][]{appId, keySettings.toByteArray()}));
        }
        int exitStep = flowCounterA + 39;
        flowCounterB = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    @Override
    public void deleteApplication(byte[] appId) {
        try {
            if (appId == null) {
                throw new ParameterException(decodeString('\uaee8', 41, 2454).intern());
            } else if (appId.length != 3) {
                throw new ParameterException(decodeString('\ua961', 38, 2495).intern());
            } else if (appId[0] == 0) {
                int step = flowCounterA + 115;
                int next = step % 128;
                flowCounterB = next;
                int parity = step % 2;
                if (appId[1] == 0) {
                    next += 51;
                    flowCounterA = next % 128;
                    int nextParity = next % 2;
                    // The all-zero identifier is the PICC master application
                    if (appId[2] == 0) {
                        throw new ParameterException(decodeString('\u82e1', 32, 2533).intern());
                    }
                }
            }
            // 0xDA (-38) is the delete command; its communication mode is looked up per command
            // for both request and reply.
            DESFireCommand dESFireCommand = new DESFireCommand((byte) -38, appId, getCommandCommunicationMode((byte) -38), getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(getCommandCommunicationMode((byte) -38), getCommandSet());
            transceive(dESFireCommand, dESFireResponse);
            dESFireResponse.invalidResponse();
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), decodeString('\u2db2', 41, 2565).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
    }

    @Override
    public void createApplication(byte[] appId, EV1ApplicationKeySettings keySettings, byte[] isoFileId, byte[] dfName) {
        StringBuilder builder = new StringBuilder().append(decodeString('\u7e80', 29, 2034).intern());
        ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), HexLog.hex((DataSerializer) this.mUtility, keySettings.toByteArray(), builder));
        if (appId == null) {
            throw new ParameterException(decodeString('\0', 40, 2063).intern());
        } else if (appId.length != 3) {
            throw new ParameterException(decodeString('\u9a84', 38, 2103).intern());
        } else if (this.mSelectedApplication != 0) {
            throw new ParameterException(decodeString('\0', 64, 2141).intern());
        } else if (isoFileId == null) {
            throw new ParameterException(decodeString('\0', 39, 2205).intern());
        } else if (isoFileId.length != 2) {
            throw new ParameterException(decodeString('\0', 44, 2244).intern());
        }
        if (dfName != null) {
            int step = flowCounterA + 115;
            flowCounterB = step % 128;
            // The maximum DF name length depends on the counter parity: 16 on odd steps and 109 on
            // even ones. A null dfName is never checked and is passed to concat as is.
            if (step % 2 == 0 ? dfName.length > 109 : dfName.length > 16) {
                throw new ParameterException(decodeString('\uceea', 53, 2288).intern());
            }
        }
        // Payload order is appId (3 bytes), key settings, ISO file id (2 bytes), then the optional
        // DF name.
        createApplication(((DataSerializer) this.mUtility).concat(new byte[][]{appId, keySettings.toByteArray(), isoFileId, dfName}));
        int exitStep = flowCounterA + 15;
        flowCounterB = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    @Override
    public byte[] isoSelectFile(boolean selectPICCMasterApplication, byte selectionControl, boolean returnFci, byte[] fileIdentifier) {
        if (getCommandSet() != CommandSet.ISO) {
            throw new ParameterException(decodeString('\0', 34, 7314).intern());
        } else if (fileIdentifier == null) {
            throw new ParameterException(decodeString('\0', 23, 5116).intern());
        }
        int step = flowCounterA + 95;
        flowCounterB = step % 128;
        // On even counter steps this throws before any selection state changes.
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        // An empty identifier is rejected with the same message as a null one.
        if (fileIdentifier.length == 0) {
            throw new ParameterException(decodeString('\0', 23, 5116).intern());
        }
        // Selection state is updated before the card is contacted, so it stays changed even when
        // the exchange below throws.
        this.isPICCMasterApplicationSelected = selectPICCMasterApplication;
        if (selectPICCMasterApplication) {
            this.mSelectedApplication = 0;
        } else {
            // Without the PICC flag, the selected application index comes from looking up the
            // identifier bytes rather than from the card's reply.
            this.mSelectedApplication = ((DataSerializer) ReaderContext.getProvider()).toInt(fileIdentifier);
        }
        try {
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), decodeString('\ud8ce', 33, 7674).intern() + ((DataSerializer) this.mUtility).toHex(fileIdentifier) + decodeString('\0', 19, 7626).intern() + selectionControl + decodeString('\0', 14, 7707).intern() + returnFci);
            byte p2;
            // P2: 0x00 returns the FCI, 0x0C returns no response data
            if (returnFci) {
                int fciStep = flowCounterA + 75;
                flowCounterB = fciStep % 128;
                int fciParity = fciStep % 2;
                p2 = 0;
            } else {
                p2 = 12;
                int fciStep = flowCounterB + 67;
                flowCounterA = fciStep % 128;
                int fciParity = fciStep % 2;
            }
            // The APDU is CLA 0x00, INS 0xA4 (-92), P1 = selectionControl, P2, then Lc equal to
            // the identifier length.
            byte[] header = {0, -92, selectionControl, p2, (byte) fileIdentifier.length};
            // With selectionControl 4 the identifier goes out as given; every other value has it
            // reversed first. The trailing single zero byte is Le.
            byte[] apdu = ((DataSerializer) this.mUtility).concat(new byte[][]{header, selectionControl != 4 ? ((DataSerializer) this.mUtility).reverse(fileIdentifier) : fileIdentifier, {0}});
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(), decodeString('\0', 23, 461).intern() + ((DataSerializer) this.mUtility).toHex(apdu));
            byte[] process = this.modulesObj.reader.transceive(apdu);
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(), decodeString('\u8fe3', 20, 484).intern() + ((DataSerializer) this.mUtility).toHex(process));
            DESFireUtil.invalidResponseISO(process);
            // Only a reply carrying at least the two status bytes, with P2 0x00 (FCI requested),
            // updates the authentication state and returns data. With 0x0C the method falls
            // through to the log and exit path.
            if (p2 == 0 && process.length >= 2) {
                if (selectPICCMasterApplication) {
                    int authStep = flowCounterA + 53;
                    flowCounterB = authStep % 128;
                    // Selecting the PICC master application drops any session, so authentication
                    // is reset to not authenticated with Native as the default type.
                    this.mIsAuthenticated = false;
                    this.mCurrentAuth = AuthType.Native;
                } else {
                    // For a non-PICC select, the file type and auth status are updated from the
                    // selection control byte.
                    updateSelectedFileTypeAndAuthStatus(selectionControl);
                }
                // Strip the two status bytes
                return Arrays.copyOfRange(process, 0, process.length - 2);
            }
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), decodeString('\u2227', 29, 7645).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
        // When no FCI is returned, the result depends on counter parity: null on even steps, an
        // exception on odd ones.
        int exitStep = flowCounterB + 3;
        flowCounterA = exitStep % 128;
        if (exitStep % 2 == 0) {
            return null;
        }
        throw new NullPointerException();
    }

    public final byte[] encrypt(byte[] data) {
        int step = flowCounterA + 87;
        flowCounterB = step % 128;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        // A null input is rejected only after the parity check has passed.
        if (data != null) {
            // The cipher follows the current authentication type: Native uses triple DES native
            // mode, AES uses AES, and ISO uses triple DES.
            switch (mCurrentAuth) {
                case Native:
                    ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 8, 10709).intern(), decodeString('\u4010', 17, 10717).intern());
                    return tripleDesNative(data, DESFireConstants.CipherMode.ENCRYPT);
                case AES:
                    return aes(data, DESFireConstants.CipherMode.ENCRYPT);
                case ISO:
                    return tripleDes(data, DESFireConstants.CipherMode.ENCRYPT);
                // Any other auth type yields null or an exception depending on counter parity;
                // nothing is encrypted.
                default: {
                    int defaultStep = flowCounterA + 55;
                    flowCounterB = defaultStep % 128;
                    if (defaultStep % 2 != 0) {
                        return null;
                    }
                    throw new NullPointerException();
                }
            }
        } else {
            throw new ParameterException(decodeString('\ua313', 19, 8471).intern());
        }
    }

    // Decodes a string of the given length from the encoded character table, starting at offset.
    private static String decodeString(char key, int length, int offset) {
        int step = flowCounterA + 89;
        flowCounterB = step % 128;
        int parity = step % 2;
        // The result always has exactly length chars, and offset + length must stay within the
        // table, or the array access fails.
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            // Each char is XORed with index * getReader and with key, so position 0 is affected by
            // key alone.
            decoded[index] = (char) (apduExchange[offset + index] ^ index * getReader ^ key);
        }
        String result = new String(decoded);
        int exitStep = flowCounterB + 103;
        flowCounterA = exitStep % 128;
        // Odd exit steps throw even though decoding itself succeeded; callers depend on the
        // counter state being even here.
        if (exitStep % 2 != 0) {
            throw new NullPointerException();
        }
        return result;
    }

	/**
	 * 
	 * @param fileNo  indicates the File No. belonging to the Value File Type.
	 * @param amount	value which needs to be deducted.
	 */
	@Override
	public void debit(int fileNo, int amount) {
		if (mType == CardType.RESERVED_MEMORY) {
			int opCounter = flowCounter + 99;
			BuildConfig = opCounter % 128;
			ErrorReporter.getInstance().log(decodeString('\u85C7', 61, 5996).intern());
			int opCounter2 = BuildConfig + 103;
			flowCounter = opCounter2 % 128;
		} else if (mType == CardType.EV1) {
			ErrorReporter.getInstance().log(decodeString('\u4B75', 61, 6057).intern());
			int opCounter2 = BuildConfig + 91;
			flowCounter = opCounter2 % 128;
		}

		try {
			// File numbers are checked on the low 7 bits only, so 0x80 | n passes when n is 0 to
			// 0x1F; 0x20 and above are rejected before any card access.
			if ((fileNo & 0x7F) > 0x1F) {
				throw new ParameterException(
						decodeString('\0', 63, 4550).intern());
			}
			// A negative amount is rejected here; zero is allowed through to the card command.
			if (amount < 0) {
				throw new ParameterException(
						decodeString('\uDC6A', 55, 5896).intern());
			}
			FileSettings fileSettings = getFileSettings(fileNo);
			if (fileSettings == null)
				throw new ParameterException(
						decodeString('\uA4CB', 29, 4083).intern());

			if (fileSettings.type != FileType.Value) {
				throw new ParameterException(
						decodeString('\uEB50', 44, 5521).intern());
			}
			// The communication mode comes from the file's own settings, so a file that does not
			// exist or is not a value file must be rejected before this call.
			debit(fileNo, amount, getCorrectCommunicationSettingsApplied(fileSettings, (byte)-'$'));
			return;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
	}

	
	
	/**
	 * 
	 * @param fileNo  indicates the File No. belonging to the Value File Type.
	 * @param amount	value which needs to be added.
	 */
	@Override
	public void credit(int fileNo, int amount) {
		ErrorReporter reporter;
		String message;
		if (mType == CardType.RESERVED_MEMORY) {
			int opCounter = BuildConfig + 121;
			flowCounter = opCounter % 128;
			if (opCounter % 2 != 0) {
				reporter = ErrorReporter.getInstance();
				message = decodeString('\0', 53, 2649);
			} else {
				reporter = ErrorReporter.getInstance();
				message = decodeString('\0', 63, 5612);
			}
			reporter.log(message.intern());
		} else if (mType == CardType.EV1) {
			int opCounter = flowCounter + 103;
			BuildConfig = opCounter % 128;
			reporter = ErrorReporter.getInstance();
			message = decodeString('\0', 63, 5675);
			reporter.log(message.intern());
		}

		try {
			// Same file-number rule as debit: bit 7 is ignored, and the remaining value must not
			// exceed 0x1F.
			if ((fileNo & 0x7F) > 0x1F) {
				throw new ParameterException(decodeString('\0', 63, 4550).intern());
			}
			if (amount < 0) {
				throw new ParameterException(decodeString('\0', 56, 5738).intern());
			}
			FileSettings fileSettings = getFileSettings(fileNo);
			if (fileSettings == null)
				throw new ParameterException(decodeString('\uA4CB', 29, 4083).intern());

			if (fileSettings.type != FileType.Value) {
				throw new ParameterException(decodeString('\uA714', 44, 5794).intern());
			}
			// Uses the same routing as debit, differing only in the byte passed to the settings
			// helper.
			credit(fileNo, amount, getCorrectCommunicationSettingsApplied(fileSettings, (byte)12));
			return;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
	}

	/**
	 * 
	 * @param fileNo  indicates the File No. belonging to the Record File Type.
	 * 
	 */
	@Override
	public void clearRecordFile(int fileNo) {
		int opCounter = BuildConfig + 89;
		flowCounter = opCounter % 128;
		try {
			FileSettings fileSettings = getFileSettings(fileNo);
			if (fileSettings == null) {
				throw new ParameterException(decodeString('\uA4CB', 29, 4083).intern());
			}
			FileType fileType = fileSettings.type;
			// Cyclic and linear record files are both accepted; every other type, including value
			// and data files, is rejected.
			if (fileType != FileType.RecordCyclic) {
				int opCounter2 = flowCounter + 103;
				BuildConfig = opCounter2 % 128;
				if (fileType != FileType.RecordLinear) {
					throw new ParameterException(decodeString('\0', 45, 6657).intern());
				}
			}
			clearRecordFile(fileNo, getCorrectCommunicationSettingsApplied(fileSettings, (byte)-'\u0015'));
			return;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
	}

	/**
	 * 
	 * @param fileNo	indicates the File No. belonging to the DataStandard/DataBackup/TransactionMac File Type.
	 * @param offset	offset within that file from where the data needs to be read.
	 * @param length	total number of bytes of data which needs to be read from the file.
	 * @return byte[] containing the data read from the file
	 */
	private byte[] readDataHelper(int fileNo, int offset, int length) {
		try {
			FileSettings fileSettings = getFileSettings(fileNo);
			if (fileSettings == null) {
				throw new ParameterException(decodeString('\uA4CB', 29, 4083).intern());
			}
			FileType type = fileSettings.type;
			// Standard, backup and TransactionMac files are readable here; other types fail with a
			// parameter exception.
			if (type != FileType.DataBackup && type != FileType.DataStandard) {
				int opCounter = BuildConfig + 51;
				flowCounter = opCounter % 128;
				if (opCounter % 2 != 0) {
					Objects.requireNonNull(null);
					throw null;
				}
				if (type != FileType.TransactionMac) {
					throw new ParameterException(decodeString('\uC0B8', 24, 4848).intern());
				}
			}
			// TransactionMac files pass 0 as the size bound because their settings are not cast to
			// DataFileSettings.
			if (type == FileType.TransactionMac) {
				return readData(fileNo, offset, length, getCorrectCommunicationSettingsApplied(fileSettings, (byte)(-'C')), 0);
			}
			// For standard and backup files the declared file size is passed along with offset and
			// length, so the read can be bounded by it.
			byte[] data = readData(fileNo, offset, length,
					getCorrectCommunicationSettingsApplied(fileSettings, (byte)(-'C')), ((DataFileSettings)fileSettings).fileSize);
			int opCounter = flowCounter + 31;
			BuildConfig = opCounter % 128;
			return data;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
	}

	
	
	/**
	 * 
	 * @param fileNo	indicates the File No. belonging to the DataStandard/DataBackup File Type.
	 * @param offset	offset within the file from where the data needs to be written.
	 * @param data	data which needs to be written
	 */
	private void writeDataHelper(int fileNo, int offset, byte[] data) {
		try {
			FileSettings fileSettings = getFileSettings(fileNo);
			if (fileSettings == null) {
				throw new ParameterException(decodeString('\uA4CB', 29, 4083).intern());
			}
			FileType type = fileSettings.type;
			// Only standard and backup data files can be written; TransactionMac files, readable
			// above, are refused here.
			if (type != FileType.DataBackup) {
				int opCounter = flowCounter + 59;
				BuildConfig = opCounter % 128;
				if (type != FileType.DataStandard) {
					throw new ParameterException(decodeString('\u91F8', 42, 5282).intern());
				}
			}
			writeData(fileNo, offset, data, getCorrectCommunicationSettingsApplied(fileSettings, (byte)61));
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
		int opCounter = flowCounter + 57;
		BuildConfig = opCounter % 128;
	}

	
	
	/**
	 * 
	 * @param settings File settings of the referred value file
	 * @return CommunicationType to use for the GetValue command, based on the access
	 * rights (0xE means free access) and the free GetValue setting
	 */
	private CommunicationType getCommModeForGetValueCmd(FileSettings settings) {
		// The cast assumes the caller passes value file settings; any other settings type raises
		// ClassCastException.
		ValueFileSettings valueFileSettings = (ValueFileSettings) settings;

		boolean freeAccess = false;
        byte readAccess = settings.readAccess;
        // Access value 0xE in all three of read, read-write and write counts as free access; any
        // other value in one of them leaves it false.
        if (readAccess == (byte) 0xE) {
			int opCounter = BuildConfig;
			flowCounter = (opCounter + 21) % 128;
			if (settings.readWriteAccess == (byte) 0xE) {
				opCounter = (opCounter + 3) % 128;
				flowCounter = opCounter;
				if (settings.writeAccess == (byte) 0xE) {
					BuildConfig = (opCounter + 109) % 128;
					freeAccess = true;
				}
			}
        }

		boolean freeValueEnabled = valueFileSettings.getFreeValueEnabled;

		// Without authentication, free access or free GetValue gives plain mode; otherwise the
		// file's configured mode is returned.
		if (!mIsAuthenticated) {
			if (freeAccess) {
				return CommunicationType.Plain;
			}
			int opCounter2 = BuildConfig + 1;
			flowCounter = opCounter2 % 128;
			if (opCounter2 % 2 != 0) {
				opCounter2 = 90 / 0;
			}
			if (freeValueEnabled) {
				return CommunicationType.Plain;
			}
		} else {
			// Once authenticated, free GetValue yields plain under native authentication and MACed
			// under ISO or AES.
			if (freeValueEnabled) {
				if (AuthType.Native == mCurrentAuth)
					return CommunicationType.Plain;
				return CommunicationType.MACed;
			}
			// A plain or free-access file is answered in plain only under native authentication;
			// other schemes still use MACed mode.
			if (CommunicationType.Plain == settings.getComSettings() || freeAccess) {
				if (AuthType.Native == mCurrentAuth) {
					int opCounter = flowCounter + 5;
					BuildConfig = opCounter % 128;
					if (opCounter % 2 == 0) {
						opCounter = 76 / 0;
					}
					return CommunicationType.Plain;
				}
				return CommunicationType.MACed;
			}
		}
		// All remaining cases use the communication mode stored in the file settings.
		return settings.comSettings;
	}

	// EV1 adds no delegated application MAC; the data is returned unchanged.
	public byte[] addDelegatedApplicationMacForDesFireEV2(EV1PICCConfigurationSettings settings, byte[] data) {
		int opCounter = flowCounter + 107;
		int state = BuildConfig = opCounter % 128;
		int opCounter2 = state + 97;
		flowCounter = opCounter2 % 128;
		if (opCounter2 % 2 == 0) {
			return data;
		}
		Objects.requireNonNull(null);
		throw null;
	}

	@Override
	public void formatT4T(int fileNo) {
		int opCounter = flowCounter + 47;
		BuildConfig = opCounter % 128;
		// Formats with a key built from the default 24-byte 3DES value in ECB mode.
		formatT4T(fileNo, getmECBdesCipher().createKey(DESFireKeyUtils.KEY_3DES_DEFAULT_24), null);
		if (opCounter % 2 == 0) {
			opCounter = 65 / 0;
		}
		int opCounter2 = BuildConfig + 85;
		flowCounter = opCounter2 % 128;
	}

	@Override
	public void authenticate(int keyNo, AuthType authType, KeyType keyType, SessionKey key) {
		ErrorReporter reporter;
		String message;
		if (mType == CardType.RESERVED_MEMORY) {
			int opCounter = flowCounter + 95;
			BuildConfig = opCounter % 128;
			if (opCounter % 2 != 0) {
				reporter = ErrorReporter.getInstance();
				message = decodeString('\0', 68, 216);
			} else {
				reporter = ErrorReporter.getInstance();
				message = decodeString('\0', 41, 9680);
			}
			reporter.log(message.intern());
		} else if (mType == CardType.EV1) {
			int opCounter = BuildConfig + 77;
			flowCounter = opCounter % 128;
			reporter = ErrorReporter.getInstance();
			if (opCounter % 2 == 0) {
				message = decodeString('\0', 68, 284);
			} else {
				message = decodeString('\0', 72, 22577);
			}
			reporter.log(message.intern());
		}

		authenticateHelper(keyNo, authType, keyType, key);
	}

	@Override
	public void createFile(int fileNo, FileSettings fileSettings) {
		int opCounter = flowCounter + 9;
		BuildConfig = opCounter % 128;
		try {
			if (opCounter % 2 == 0) {
				opCounter = 90 / 0;
			}
			if (fileSettings == null) {
				throw new ParameterException(decodeString('\u8943', 38, 4512).intern());
			}
			if ((fileNo & 0x7F) > 0x1F) {
				throw new ParameterException(decodeString('\0', 63, 4550).intern());
			}
			// Without an ISO file id the create command holds only the file number byte.
			createFileIntern(new byte[] { (byte)fileNo }, fileSettings);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
		int opCounter3 = flowCounter + 107;
		BuildConfig = opCounter3 % 128;
	}

	@Override
	public void createFile(int fileNo, byte[] isoFid, FileSettings fileSettings) {
		int opCounter = BuildConfig + 115;
		flowCounter = opCounter % 128;
		if (opCounter % 2 == 0) {
			try {
				if (isoFid == null)
					throw new ParameterException(decodeString('\u27A2',42,4613).intern());
				if (fileSettings == null)
					throw new ParameterException(decodeString('\0',37,4655).intern());
				if ((fileNo & 0x7F) > 0x1F)
					throw new ParameterException(decodeString('\uBD30',62,4692).intern());
				// Value files cannot take an ISO file id and are rejected on this path.
				if (fileSettings.type == FileType.Value)
					throw new ParameterException(decodeString('\u6BA8',36,4754).intern());
				// isoFid must have at least two bytes; a shorter array raises
				// ArrayIndexOutOfBoundsException, reported as an authentication failure.
				createFileIntern(new byte[] { (byte)fileNo, isoFid[0], isoFid[1] }, fileSettings);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
			}
			int opCounter2 = BuildConfig + 79;
			flowCounter = opCounter2 % 128;
			return;
		}
		Objects.requireNonNull(null);
		throw null;
	}

	private void verifyWriteRecordParameters(byte[] data, int recNum, int offset) {
		int opCounter = BuildConfig + 45;
		int state = opCounter % 128;
		flowCounter = state;
		if (opCounter % 2 != 0) {
			opCounter = 21 / 0;
		}
		// Record data must be non-null and non-empty; the record number uses the same 7-bit range
		// rule as file numbers.
		if (data == null) {
			throw new ParameterException(
					decodeString('\0', 23, 5116).intern());
		}
		if (data.length == 0) {
			throw new ParameterException(
					decodeString('\0', 39, 6702).intern());
		}
		if ((recNum & 0x7F) > 0x1F) {
			throw new ParameterException(
					decodeString('\0', 63, 4550).intern());
		}
		if (offset < 0) {
			throw new ParameterException(
					decodeString('\uBE46', 48, 6741).intern());
		}
		state += 47;
		BuildConfig = state % 128;
		if (state % 2 != 0) {
			return;
		}
		Objects.requireNonNull(null);
		throw null;
	}

	// Checks the file number and that offset and length are not negative.
	private void verifyReadRecordsParameters(int fileNo, int offset, int length) {
		if ((fileNo & 0x7F) > 0x1F) {
			throw new ParameterException(
					decodeString('\0', 63, 4550).intern());
		}
		// Zero is valid for both offset and length; only negative values go on to the exception.
		if (offset >= 0) {
			int opCounter = BuildConfig;
			flowCounter = (opCounter + 53) % 128;
			if (length >= 0) {
				flowCounter = (opCounter + 59) % 128;
				return;
			}
		}
		throw new ParameterException(
				decodeString('\0', 29, 7078).intern());
	}

	

	public byte[] aes(byte[] data, CipherMode mode) { 
		int opCounter = flowCounter + 7;
		BuildConfig = opCounter % 128;
		if (opCounter % 2 != 0) {
			// Uses CBC with the current session key and IV, then stores the last cipher-text block
			// as the next IV so that commands chain. When encrypting, that block comes from the
			// result; when decrypting, from the input.
			byte[] result;
			// The last cipher-text block becomes the IV of the next operation.
			if (mode == CipherMode.ENCRYPT) {
				result = getmCbcAESCryptogram().encrypt(sessionKey, mIV, data);
				// The result must be at least one AES block long; a shorter array makes
				// copyOfRange throw.
				mIV = (Arrays.copyOfRange(result, result.length - getmEcbAESCryptogram().getBlockSize(), result.length));
			} else {
				result = getmCbcAESCryptogram().decrypt(sessionKey, mIV, data);
				mIV = (Arrays.copyOfRange(data, (data.length - getmEcbAESCryptogram().getBlockSize()), data.length));
			}
			int opCounter2 = flowCounter + 65;
			BuildConfig = opCounter2 % 128;
			if (opCounter2 % 2 == 0) {
				opCounter2 = 49 / 0;
			}
			return result;
		}
		Objects.requireNonNull(null);
		throw null;
	}

	
	public byte[] decrypt(byte[] data) {
		// A null input returns null and an empty input is returned unchanged, without using the
		// cipher or touching the IV.
		if (data == null) {
			int opCounter = flowCounter + 77;
			BuildConfig = opCounter % 128;
			return null;
		}
		if (data.length == 0) {
			return data;
		}
		// The cipher follows the current authentication type: native and ISO use 3DES variants and
		// AES uses AES CBC; any other type returns null.
		switch (mCurrentAuth) {
			case Native:
				return tripleDesNative(data, CipherMode.DECRYPT);
			case ISO:
				return tripleDes(data, CipherMode.DECRYPT);
			case AES:
				return aes(data, CipherMode.DECRYPT);
			default: {
				int opCounter = BuildConfig + 119;
				flowCounter = opCounter % 128;
				return null;
			}
		}
	}

	// Builds the key version from the lowest bit of each of the first 8 bytes, most significant first.
	public byte decodeKeyVersion(byte[] arr) {
		int opCounter = BuildConfig + 5;
		flowCounter = opCounter % 128;
		int bit = 0;
		byte version = 0;
		while (bit < 8) {
			int opCounter2 = BuildConfig + 109;
			flowCounter = opCounter2 % 128;
			if (opCounter2 % 2 != 0) {
				version ^= (arr[bit] & 1) >> bit + 64;
				bit += 105;
				continue;
			}
			// Byte i supplies bit 7 - i, so byte 0 becomes the most significant bit.
			version |= (arr[bit] & 1) << 7 - bit;
			bit++;
		}
		return version;
	}

	public byte[] generateCMACAES(byte[] src) {
		int opCounter = flowCounter + 109;
		BuildConfig = opCounter % 128;
		// The CMAC uses the current session key and IV; this method does not change mIV.
		byte[] mac = getmEcbAESCryptogram().cmac(sessionKey, src, mIV);
		int opCounter1 = flowCounter + 83;
		BuildConfig = opCounter1 % 128;
		return mac;
	}

    private static int sequenceCounter = 1;

    private static long cacheStamp;

    /**
     * Computes the MAC over the given bytes with the current session key and IV. If the exit step
     * is even, it throws instead of returning the MAC.
     */
    public byte[] generateCMACISO(byte[] cmac) {
        int entryStep = sequenceCounter + 87;
        opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        byte[] requiredOutput = getmECBdesCipher().mac(sessionKey, cmac, mIV);
        int exitStep = opCounter + 75;
        sequenceCounter = exitStep % 128;
        if (exitStep % 2 != 0) {
            return requiredOutput;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Serialises the settings unchanged. The counter updates here never affect the result.
     */
    public byte[] generateFileSettingsBitMapForChangeFileSettings(DESFireFile.FileSettings fileSetting) {
        int entryStep = sequenceCounter + 71;
        opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        byte[] fileSettingsout = DESFireFile.FileSettings.toByteArray(fileSetting);
        int exitStep = sequenceCounter + 95;
        opCounter = exitStep % 128;
        int exitParity = exitStep % 2;
        return fileSettingsout;
    }

    @Override
    public String getAuthStatus() {
        int entryStep = opCounter + 87;
        sequenceCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        IDESFireEV1.AuthType currentAuth = this.mCurrentAuth;
        IDESFireEV1.AuthType nativeType = IDESFireEV1.AuthType.Native;
        String authSts;
        if (currentAuth == nativeType && !mIsAuthenticated) {
            int statusStep = opCounter + 67;
            sequenceCounter = statusStep % 128;
            authSts = (statusStep % 2 != 0 ? decodeString('\u0184', 17, 10743) : decodeString('\u0184', 99, 7165)).intern();
        } else {
            authSts = currentAuth.toString();
        }
        return authSts;
    }

    @Override
    public IDESFireEV1.CardDetails getCardDetails() {
        byte[] invoke = getVersion();
        IDESFireEV1.CardDetails c = new IDESFireEV1.CardDetails();
        c.cardName = mType.getDisplayName();
        c.freeMemory = getFreeMemory();
        c.deliveryType = getDeliveryType();
        TagInfoProvider reader = getReader();
        if (reader != null) {
            int readerStep = sequenceCounter + 105;
            opCounter = readerStep % 128;
            // An odd step throws here, before any card info is read.
            if (readerStep % 2 != 0) {
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            // Card info is fetched from the reader once and cached. getUID and isNXP reuse the
            // same cached object.
            if (this.protdetObj == null) {
                this.protdetObj = reader.getCardInfo();
            }
            CardInfo cardInfo = this.protdetObj;
            // If the reader has no card info, the UID, ATQA, SAK, historical bytes and transceive
            // length stay unset.
            if (cardInfo != null) {
                c.uid = cardInfo.uid;
                c.atqa = cardInfo.atqa;
                c.historicalBytes = cardInfo.historicalBytes;
                c.sak = cardInfo.sak;
                c.maxTranscieveLength = cardInfo.maxTransceiveLength;
                int infoStep = sequenceCounter + 61;
                opCounter = infoStep % 128;
                int infoParity = infoStep % 2;
            }
        }
        if (invoke != null) {
            c.vendorID = invoke[0];
            c.majorVersion = invoke[3];
            c.minorVersion = invoke[4];
            // Byte 5 of the version maps to the nominal size: 16→256, 18→512, 22→2048, 24→4096 and
            // 26→8192. Any other code returns the details with totalMemory left unset.
            switch (invoke[5]) {
                case 16:
                    c.totalMemory = 256;
                    break;
                case 18:
                    c.totalMemory = 512;
                    break;
                case 22:
                    c.totalMemory = 2048;
                    break;
                case 24:
                    c.totalMemory = 4096;
                    break;
                case 26:
                    c.totalMemory = 8192;
                    break;
                default:
                    return c;
            }
        }
        return c;
    }

    /**
     * Always yields Plain, whatever the command byte. An odd exit step throws instead.
     */
    public IDESFireEV1.CommunicationType getCommandCommunicationMode(byte CMD) {
        int entryStep = opCounter + 59;
        sequenceCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        IDESFireEV1.CommunicationType commsType = IDESFireEV1.CommunicationType.Plain;
        int exitStep = sequenceCounter + 93;
        opCounter = exitStep % 128;
        if (exitStep % 2 == 0) {
            return commsType;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public IDESFireEV1.CommandSet getCommandSet() {
        int step = sequenceCounter + 15;
        opCounter = step % 128;
        if (step % 2 == 0) {
            return mCmdSet;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Always yields Plain, whatever the argument. An odd exit step throws ArithmeticException from
     * the division by zero.
     */
    public IDESFireEV1.CommunicationType getCommunicationTypeForReadDataAndRecordsCommands(IDESFireEV1.CommunicationType commType) {
        int entryStep = sequenceCounter + 97;
        opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.Plain;
        int exitStep = sequenceCounter + 77;
        opCounter = exitStep % 128;
        if (exitStep % 2 != 0) {
            try {
                int trap = 92 / 0;
                return communicationType;
            } catch (Throwable th) {
                throw th;
            }
        }
        return communicationType;
    }

    /**
     * Picks the wire mode for a command from the file's access rights. An access value of 14 on
     * the relevant right forces Plain; otherwise the file's own comSettings apply.
     */
    public IDESFireEV1.CommunicationType getCorrectCommunicationSettingsApplied(DESFireFile.FileSettings settings, byte cmdGiven) {
        switch (cmdGiven) {
            // Read-side command codes. When not authenticated, value 14 on either read-write or
            // read access gives Plain. When authenticated, read-write must be 14 and the
            // read-access test depends on counter parity.
            case -80:
            case -78:
            case -69:
            case -67: {
                boolean authenticated = mIsAuthenticated;
                byte readWriteAccess = settings.readWriteAccess;
                if (authenticated) {
                    if (readWriteAccess == 14) {
                        int readStep = sequenceCounter + 3;
                        int nextStep = readStep % 128;
                        opCounter = nextStep;
                        if (readStep % 2 != 0 ? settings.readAccess == 17 : settings.readAccess == 14) {
                            nextStep += 77;
                            sequenceCounter = nextStep % 128;
                            int nextParity = nextStep % 2;
                            return IDESFireEV1.CommunicationType.Plain;
                        }
                    }
                } else if (readWriteAccess == 14 || settings.readAccess == 14) {
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return settings.comSettings;
            }
            // Write-side command codes. These mirror the read group, using writeAccess in place of
            // readAccess.
            case -42:
            case -30:
            case -21:
            case 28:
            case 59:
            case 61: {
                if (!mIsAuthenticated) {
                    if (settings.readWriteAccess == 14 || settings.writeAccess == 14) {
                        return IDESFireEV1.CommunicationType.Plain;
                    }
                } else if (settings.readWriteAccess == 14) {
                    int writeStep = opCounter + 91;
                    sequenceCounter = writeStep % 128;
                    if (writeStep % 2 == 0 ? settings.writeAccess == 93 : settings.writeAccess == 14) {
                        return IDESFireEV1.CommunicationType.Plain;
                    }
                }
                return settings.comSettings;
            }
            case -36: {
                if (mIsAuthenticated) {
                    if (DESFireUtil.isCommunicationTypePlainIfmIsAuthenticated(settings)) {
                        IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.Plain;
                        int plainStep = opCounter + 59;
                        sequenceCounter = plainStep % 128;
                        int plainParity = plainStep % 2;
                        return communicationType;
                    }
                } else if (DESFireUtil.isCommunicationTypePlainIfmIsNotAuthenticated(settings)) {
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return settings.comSettings;
            }
            // Code 12 goes Plain only when read-write access is 14, whether authenticated or not.
            // An even settings step throws.
            case 12: {
                if (mIsAuthenticated) {
                    if (settings.readWriteAccess == 14) {
                        return IDESFireEV1.CommunicationType.Plain;
                    }
                } else if (settings.readWriteAccess == 14) {
                    return IDESFireEV1.CommunicationType.Plain;
                }
                IDESFireEV1.CommunicationType comSettings = settings.comSettings;
                int settingsStep = opCounter + 123;
                sequenceCounter = settingsStep % 128;
                if (settingsStep % 2 != 0) {
                    return comSettings;
                }
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            // Value reads use their own rule, kept in getCommModeForGetValueCmd.
            case 108:
                return getCommModeForGetValueCmd(settings);
            default: {
                IDESFireEV1.CommunicationType comSettings = settings.comSettings;
                int defaultStep = opCounter + 105;
                sequenceCounter = defaultStep % 128;
                int defaultParity = defaultStep % 2;
                return comSettings;
            }
        }
    }

    @Override
    public String getDeliveryType() {
        int entryStep = opCounter + 97;
        sequenceCounter = entryStep % 128;
        // An even entry step always throws, after querying the type.
        if (entryStep % 2 != 0) {
            if (getType() == CardType.RESERVED_MEMORY) {
                boolean majorVersionTwo;
                if (getVersion()[3] != 2) {
                    majorVersionTwo = false;
                } else {
                    majorVersionTwo = true;
                }
                // The result is not kept. Only the ordinal of the fixed totalMemSize field picks
                // the string below.
                getTotalMemory();
                int ordinal = totalMemSize.ordinal();
                // Ordinals 7, 8 and 9 give format strings that take a suffix. That suffix is
                // filled only on major version 2. Ordinal 0 has its own string, and any other
                // ordinal gives "".
                if (ordinal != 0) {
                    String suffix = "";
                    if (ordinal != 7) {
                        if (ordinal != 8) {
                            if (ordinal != 9) {
                                return "";
                            }
                            return String.format(decodeString('\0', 10, 0).intern(), majorVersionTwo ? decodeString('\0', 1, 10).intern() : suffix);
                        }
                        String format = decodeString('\u739f', 10, 11).intern();
                        Object[] objArr = new Object[1];
                        if (majorVersionTwo) {
                            int suffixStep = sequenceCounter + 9;
                            opCounter = suffixStep % 128;
                            int suffixParity = suffixStep % 2;
                            suffix = decodeString('\0', 1, 10).intern();
                        } else {
                            int suffixStep = sequenceCounter + 9;
                            opCounter = suffixStep % 128;
                            int suffixParity = suffixStep % 2;
                        }
                        objArr[0] = suffix;
                        return String.format(format, objArr);
                    }
                    return String.format(decodeString('\0', 10, 21).intern(), majorVersionTwo ? decodeString('\0', 1, 10).intern() : suffix);
                }
                return decodeString('\u56e3', 7, 31).intern();
            }
            int otherStep = opCounter + 35;
            sequenceCounter = otherStep % 128;
            int otherParity = otherStep % 2;
            return null;
        }
        getType();
        CardType expectedType = CardType.RESERVED_MEMORY;
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public int getFreeMemory() {
        // Free memory is always queried in Plain for both directions. An even step queries the
        // card and then throws.
        int entryStep = opCounter + 79;
        sequenceCounter = entryStep % 128;
        if (entryStep % 2 != 0) {
            IDESFireEV1.CommunicationType cType = IDESFireEV1.CommunicationType.Plain;
            int freeMemoryHelper = getFreeMemoryHelper(cType, cType);
            int exitStep = sequenceCounter + 95;
            opCounter = exitStep % 128;
            int exitParity = exitStep % 2;
            return freeMemoryHelper;
        }
        IDESFireEV1.CommunicationType cType = IDESFireEV1.CommunicationType.Plain;
        getFreeMemoryHelper(cType, cType);
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public byte[] getManufacturerUID() {
        int entryStep = sequenceCounter + 63;
        opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        byte[] cardUIDImpl = getCardUIDImpl();
        int exitStep = opCounter + 111;
        sequenceCounter = exitStep % 128;
        int exitParity = exitStep % 2;
        return cardUIDImpl;
    }

    /**
     * Returns the command code unchanged, or throws when the exit step is even.
     */
    public byte getProperFrameCommand(byte cmdCode) {
        int entryStep = sequenceCounter + 35;
        int nextStep = opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        int exitStep = nextStep + 89;
        sequenceCounter = exitStep % 128;
        if (exitStep % 2 != 0) {
            return cmdCode;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * The file number is ignored. Returns the command code unchanged, or throws when the exit step
     * is even.
     */
    public byte getProperWriteDataCommand(int fileNumber, byte cmdCode) {
        int current = opCounter;
        int entryStep = current + 99;
        sequenceCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        int exitStep = current + 101;
        sequenceCounter = exitStep % 128;
        if (exitStep % 2 != 0) {
            return cmdCode;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public int getTotalMemory() {
        int entryStep = sequenceCounter + 105;
        opCounter = entryStep % 128;
        byte[] mVer;
        if (entryStep % 2 != 0) {
            mVer = getVersion();
            if (mVer.length <= 5) {
                return totalMem;
            }
        } else {
            mVer = getVersion();
            if (mVer.length <= 5) {
                return totalMem;
            }
        }
        // RESERVED_MEMORY cards report less than the nominal size: 22 gives 2304 instead of 2560,
        // and 24 gives 4864 instead of 5120. For 26 the value is 8192, or one of two values picked
        // by counter parity. An unknown code keeps the previous cached value.
        switch (mVer[5]) {
            case 16:
                totalMem = 256;
                break;
            case 18:
                totalMem = 512;
                break;
            case 22:
                if (getType() == CardType.RESERVED_MEMORY) {
                    totalMem = 2304;
                    int typeStep = sequenceCounter + 71;
                    opCounter = typeStep % 128;
                    int typeParity = typeStep % 2;
                } else {
                    totalMem = 2560;
                }
                break;
            case 24:
                totalMem = getType() == CardType.RESERVED_MEMORY ? 4864 : 5120;
                break;
            case 26:
                if (getType() == CardType.RESERVED_MEMORY) {
                    int typeStep = opCounter + 65;
                    sequenceCounter = typeStep % 128;
                    totalMem = typeStep % 2 == 0 ? 19218 : 7936;
                } else {
                    totalMem = 8192;
                }
                break;
            default:
                break;
        }
        return totalMem;
    }

    @Override
    public CardType getType() {
        int step = sequenceCounter + 117;
        opCounter = step % 128;
        if (step % 2 == 0) {
            return mType;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public byte[] getUID() {
        int entryStep = opCounter + 9;
        int nextStep = entryStep % 128;
        sequenceCounter = nextStep;
        int entryParity = entryStep % 2;
        if (this.protdetObj == null) {
            nextStep += 61;
            opCounter = nextStep % 128;
            int nextParity = nextStep % 2;
            this.protdetObj = getReader().getCardInfo();
        }
        CardInfo cardInfo = this.protdetObj;
        if (cardInfo == null) {
            int nullStep = sequenceCounter + 63;
            opCounter = nullStep % 128;
            if (nullStep % 2 == 0) {
                return null;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        return cardInfo.uid;
    }

    @Override
    public int getValue(int fileNumber) {
        // RESERVED_MEMORY is only reported, not rejected; the read still goes ahead.
        if (mType == CardType.RESERVED_MEMORY) {
            int entryStep = sequenceCounter + 89;
            opCounter = entryStep % 128;
            int entryParity = entryStep % 2;
            ErrorReporter.getInstance().report(decodeString('\0', 65, 5456).intern());
            int exitStep = opCounter + 15;
            sequenceCounter = exitStep % 128;
            int exitParity = exitStep % 2;
        }
        try {
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNumber);
            // A missing file or a non-Value file is a ParameterException raised before any value
            // read.
            if (fileSettings == null) {
                throw new ParameterException(decodeString('\ua4cb', 29, 4083).intern());
            }
            if (fileSettings.type != DESFireFile.FileType.Value) {
                throw new ParameterException(decodeString('\ueb50', 44, 5521).intern());
            }
            return getValue(fileNumber, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 108));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
    }

    @Override
    public byte[] getVersion() {
        int step = opCounter + 105;
        sequenceCounter = step % 128;
        byte[] versionHelper;
        if (step % 2 != 0) {
            IDESFireEV1.CommunicationType cType = IDESFireEV1.CommunicationType.Plain;
            versionHelper = getVersionHelper(cType, cType);
        } else {
            IDESFireEV1.CommunicationType cType2 = IDESFireEV1.CommunicationType.Plain;
            versionHelper = getVersionHelper(cType2, cType2);
            try {
                int trap = 64 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return versionHelper;
    }

    @Override
    public boolean isNXP() {
        int entryStep = sequenceCounter + 113;
        int nextStep = entryStep % 128;
        opCounter = nextStep;
        if (entryStep % 2 == 0) {
            if (protdetObj == null) {
                nextStep += 65;
                sequenceCounter = nextStep % 128;
                if (nextStep % 2 != 0) {
                    protdetObj = getReader().getCardInfo();
                } else {
                    protdetObj = getReader().getCardInfo();
                    try {
                        int trap = 64 / 0;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
            }
            // The card counts as NXP when the first UID byte is 4. An odd entry step throws before
            // this check is reached.
            return protdetObj.uid[0] == 4;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    // Checks the key length for the key type and whether the two DES halves are equal or not.
    public void isValidKeyForGivenType(KeyType keyType, byte[] data) {
        int entryStep = opCounter + 125;
        sequenceCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        aesCheck:
        {
            if (entryParity == 0) {
                KeyType aesType = KeyType.AES;
                boolean isAes;
                try {
                    int trap = 36 / 0;
                    isAes = keyType == aesType;
                } catch (Throwable th) {
                    throw th;
                }
                if (isAes) {
                    break aesCheck;
                }
            } else if (keyType == KeyType.AES) {
                break aesCheck;
            }
            if (keyType == KeyType.DES) {
                int desStep = sequenceCounter + 81;
                opCounter = desStep % 128;
                if (desStep % 2 == 0 ? data.length != 16 : data.length != 50) {
                    throw new ParameterException(decodeString('\0', 50, 1376).intern());
                }
                // Both halves are compared, so this check reads 16 bytes; for example a key of 8
                // bytes repeated twice passes.
                if (!Arrays.equals(Arrays.copyOfRange(data, 0, 8), Arrays.copyOfRange(data, 8, 16))) {
                    throw new ParameterException(decodeString('\ub352', 149, 1426).intern());
                }
                return;
            }
            if (keyType == KeyType.TWO_KEY_THREEDES) {
                int twoKeyStep = sequenceCounter + 99;
                opCounter = twoKeyStep % 128;
                if (twoKeyStep % 2 != 0 ? data.length != 92 : data.length != 16) {
                    throw new ParameterException(decodeString('\0', 50, 1376).intern());
                }
                // Equal halves are rejected here, which is the opposite of the DES rule.
                if (Arrays.equals(Arrays.copyOfRange(data, 0, 8), Arrays.copyOfRange(data, 8, 16))) {
                    throw new ParameterException(decodeString('\0', 166, 1575).intern());
                }
                return;
            }
            if (keyType == KeyType.THREE_KEY_THREEDES && data.length != 24) {
                throw new ParameterException(decodeString('\0', 50, 1741).intern());
            }
            return;
        }
        int aesStep = sequenceCounter + 91;
        opCounter = aesStep % 128;
        int length = data.length;
        if (aesStep % 2 == 0 ? length != 16 : length != 87) {
            throw new ParameterException(decodeString('\0', 50, 1376).intern());
        }
    }

    @Override
    public void isoAuthenticate(int keyNo, KeyType keyType, SessionKey sessionKeyType) {
        int entryStep = sequenceCounter + 59;
        opCounter = entryStep % 128;
        if (entryStep % 2 == 0) {
            CardType cardType = this.mType;
            ErrorReporter reporter;
            String message;
            if (cardType != CardType.RESERVED_MEMORY) {
                if (cardType == CardType.EV1) {
                    int warnStep = opCounter + 99;
                    sequenceCounter = warnStep % 128;
                    if (warnStep % 2 == 0) {
                        reporter = ErrorReporter.getInstance();
                        message = decodeString('\0', 6, 21329);
                    } else {
                        reporter = ErrorReporter.getInstance();
                        message = decodeString('\0', 72, 9058);
                    }
                    reporter.report(message.intern());
                }
            } else {
                reporter = ErrorReporter.getInstance();
                message = decodeString('\0', 72, 8986);
                reporter.report(message.intern());
            }
            isoAuthenticateHelper(keyNo, keyType, sessionKeyType);
            return;
        }
        CardType expectedType = CardType.RESERVED_MEMORY;
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public byte[] isoReadBinary(int fileNumber, int bytesToRead) {
        int entryStep = sequenceCounter + 15;
        opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        CardType cardType = this.mType;
        ErrorReporter reporter;
        String message;
        if (cardType == CardType.RESERVED_MEMORY) {
            reporter = ErrorReporter.getInstance();
            message = decodeString('\0', 71, 7792);
            reporter.report(message.intern());
        } else if (cardType == CardType.EV1) {
            reporter = ErrorReporter.getInstance();
            message = decodeString('\u9ad5', 71, 7863);
            reporter.report(message.intern());
        }
        byte[] readData = isoReadBinaryHelper(fileNumber, bytesToRead);
        int exitStep = sequenceCounter + 25;
        opCounter = exitStep % 128;
        int exitParity = exitStep % 2;
        return readData;
    }

    // limitedCredit(int fileNo, int value) credits a value file; fileNo must be between 0 and 0x1F.
    @Override
    public void limitedCredit(int fileNo, int value) {
        opCounter = (sequenceCounter + 103) % 128;
        CardType mType = this.mType;
        if (mType == CardType.RESERVED_MEMORY) {
            opCounter = (sequenceCounter + 3) % 128;
            ErrorReporter.getInstance().report(decodeString('\0', 70, 6242).intern());
        } else if (mType == CardType.EV1) {
            ErrorReporter.getInstance().report(decodeString('\0', 70, 6312).intern());
        }
        try {
            // Only the low 7 bits are checked, so 0x80 | 5 passes as file 5 while 0x20 (32) is
            // rejected.
            if ((fileNo & 0x7F) > 31) {
                throw new ParameterException(decodeString('\0', 62, 6382).intern());
            }
            // Negative amounts are rejected here, before any file settings are fetched.
            if (value < 0) {
                throw new ParameterException(decodeString('\0', 63, 6118).intern());
            }
            DESFireFile.FileSettings settings = getFileSettings(fileNo);
            if (settings == null) {
                throw new ParameterException(decodeString('\ua4cb', 29, 4083).intern());
            }
            // Limited credit applies only to value files. Any other file type is refused before a
            // command is built.
            if (settings.type != DESFireFile.FileType.Value) {
                throw new ParameterException(decodeString('\ueb50', 44, 5521).intern());
            }
            // The communication mode sent comes from the file's own settings, so plain, MACed or
            // enciphered files each get their matching framing.
            limitedCredit(fileNo, value, getCorrectCommunicationSettingsApplied(settings, (byte) 28));
            return;
        } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
            throw new IntegrityException(decodeString('\0', 19, 1180).intern());
        }
    }

    /**
     * Only key 0 of the PICC level (application 0) is changed. For every other application or key
     * number, keyNo is returned unchanged.
     */
    public byte populateKeyTypeForPiccMasterKey(byte keyNo, KeyType keyType) {
        int next = opCounter + 89;
        sequenceCounter = next % 128;
        if (mSelectedApplication == 0) {
            opCounter = (sequenceCounter + 87) % 128;
            if (keyNo == 0) {
                int check = opCounter + 13;
                sequenceCounter = check % 128;
                if (check % 2 == 0) {
                    throw new NullPointerException();
                }
                // The PICC master key carries its key type in the key number byte.
                switch (keyType) {
                    case DES:
                    case TWO_KEY_THREEDES:
                        break;
                    case THREE_KEY_THREEDES:
                        keyNo = (byte) (keyNo | 0x40);
                        break;
                    case AES:
                        keyNo = (byte) (keyNo | 0x80);
                        break;
                    default:
                        return keyNo;
                }
            }
        }
        return keyNo;
    }

    public byte[] prepareChangeKeyCommandHeaderBuffer(byte keyNo, byte newKeyNo, KeyType keyType) {
        int next = sequenceCounter + 39;
        opCounter = next % 128;
        byte[] header;
        if (next % 2 == 0) {
            header = new byte[]{populateKeyTypeForPiccMasterKey(newKeyNo, keyType)};
        } else {
            header = new byte[0];
            header[0] = populateKeyTypeForPiccMasterKey(newKeyNo, keyType);
        }
        return header;
    }

    @Override
    public byte[] readData(int fileNo, int offset, int length) {
        int next = opCounter + 83;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            CardType mType = this.mType;
            if (mType == CardType.RESERVED_MEMORY) {
                sequenceCounter = (opCounter + 123) % 128;
                ErrorReporter.getInstance().report(decodeString('\u7709', 65, 4872).intern());
            } else if (mType == CardType.EV1) {
                opCounter = (sequenceCounter + 75) % 128;
                ErrorReporter.getInstance().report(decodeString('\0', 65, 4937).intern());
            }
            return readDataHelper(fileNo, offset, length);
        }
        throw new NullPointerException();
    }

    @Override
    public byte[] readRecords(int fileNumber, int recordNumber, int numberOfRecords) {
        int next = sequenceCounter + 103;
        opCounter = next % 128;
        if (next % 2 == 0) {
            CardType mType = this.mType;
            if (mType == CardType.RESERVED_MEMORY) {
                ErrorReporter.getInstance().report(decodeString('\u4622', 68, 6897).intern());
                sequenceCounter = (opCounter + 67) % 128;
            } else if (mType == CardType.EV1) {
                sequenceCounter = (opCounter + 9) % 128;
                ErrorReporter.getInstance().report(decodeString('\uee8a', 68, 6965).intern());
            }
            // Argument checks run before getFileSettings, so bad record numbers fail without a
            // card round trip.
            verifyReadRecordsParameters(fileNumber, recordNumber, numberOfRecords);
            try {
                DESFireFile.FileSettings settings = getFileSettings(fileNumber);
                if (settings == null) {
                    throw new ParameterException(decodeString('\ua4cb', 29, 4083).intern());
                }
                DESFireFile.FileType type = settings.type;
                // The cast below relies on this check, because only cyclic and linear record files
                // carry RecordFileSettings.
                if (type != DESFireFile.FileType.RecordCyclic && type != DESFireFile.FileType.RecordLinear) {
                    throw new ParameterException(decodeString('\0', 45, 7033).intern());
                }
                DESFireFile.RecordFileSettings recordSettings = (DESFireFile.RecordFileSettings) settings;
                IDESFireEV1.CommunicationType commType = getCorrectCommunicationSettingsApplied(settings, (byte) -69);
                int recordSize = recordSettings.recordSize;
                // The last argument is the readable size. For example, 16-byte records with 5
                // records present give 80 bytes.
                return readRecords(fileNumber, recordNumber, numberOfRecords, recordSize, commType,
                        recordSize * recordSettings.currentNumberOfRecords);
            } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
                throw new IntegrityException(decodeString('\0', 19, 1180).intern());
            }
        }
        throw new NullPointerException();
    }

    @Override
    public void selectApplication(byte[] applicationId) {
        int next = opCounter + 85;
        sequenceCounter = next % 128;
        try {
            if (next % 2 != 0 ? applicationId.length != 3 : applicationId.length != 2) {
                throw new ParameterException(decodeString('\0', 44, 2783).intern());
            }
            // Selecting an application discards any prior session, so the chaining vector starts
            // again at 8 zero bytes and auth falls back to Native.
            mIV = new byte[8];
            mCurrentAuth = IDESFireEV1.AuthType.Native;
            // The AID bytes are turned into an int before the int overload is called.
            selectApplication(((DataSerializer) mUtility).bytesToInt(applicationId));
        } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
            throw new IntegrityException(decodeString('\0', 19, 1180).intern());
        }
        sequenceCounter = (opCounter + 73) % 128;
    }

    @Override
    public void setCommandSet(IDESFireEV1.CommandSet mCmdSet) {
        int counter = sequenceCounter;
        opCounter = (counter + 89) % 128;
        this.mCmdSet = mCmdSet;
        opCounter = (counter + 75) % 128;
    }

    public final byte[] tripleDes(byte[] data, DESFireConstants.CipherMode mode) {
        if (getmCBCdesCipher() == null) {
            throw new CryptoException(decodeString('\0', 22, 10687).intern());
        }
        // CBC chaining: after encryption, the next IV must be the last ciphertext block.
        if (mode == DESFireConstants.CipherMode.ENCRYPT) {
            int next = opCounter + 9;
            sequenceCounter = next % 128;
            if (next % 2 == 0) {
                byte[] output = getmCBCdesCipher().encrypt(sessionKey, mIV, data);
                mIV = Arrays.copyOfRange(output, output.length % getmCBCdesCipher().getBlockSize(), output.length);
                return output;
            }
            byte[] output = getmCBCdesCipher().encrypt(sessionKey, mIV, data);
            // For a 24-byte output with 8-byte blocks, the new IV is bytes 16..23.
            mIV = Arrays.copyOfRange(output, output.length - getmCBCdesCipher().getBlockSize(), output.length);
            return output;
        }
        // On decryption the IV comes from the input ciphertext, not the plaintext. That keeps it
        // aligned with what the card will chain on.
        byte[] output = getmCBCdesCipher().decrypt(sessionKey, mIV, data);
        mIV = Arrays.copyOfRange(data, data.length - getmCBCdesCipher().getBlockSize(), data.length);
        opCounter = (sequenceCounter + 51) % 128;
        return output;
    }

    // Native mode chaining: the ECB decipher operation is used in both directions.
    public byte[] tripleDesNative(byte[] data, DESFireConstants.CipherMode mode) {
        int next = opCounter + 103;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            if (getmECBdesCipher() == null) {
                throw new CryptoException(decodeString('\0', 22, 10687).intern());
            }
            byte[] previous = new byte[8];
            byte[] result = new byte[data.length];
            // Receive direction: each deciphered block is XORed with the previous ciphertext
            // block, which is plain CBC decryption.
            if (mode != DESFireConstants.CipherMode.ENCRYPT) {
                for (int offset = 0; offset < data.length; offset += 8) {
                    DataSerializer mUtility = this.mUtility;
                    CipherEngine cipher = getmECBdesCipher();
                    byte[] block = cipher.decrypt(sessionKey, null, Arrays.copyOfRange(data, offset, offset + 8));
                    System.arraycopy(((DataSerializer) mUtility).xor(previous, block), 0, result, offset, 8);
                    // The ciphertext block is saved before the next iteration so it can be XORed
                    // into the following block.
                    System.arraycopy(data, offset, previous, 0, 8);
                }
                return result;
            }
            opCounter = (sequenceCounter + 47) % 128;
            // Send direction: plaintext XOR previous output is passed through the decipher
            // operation, and that output becomes the chain value for the next block.
            for (int offset = 0; offset < data.length; offset += 8) {
                CipherEngine cipher = getmECBdesCipher();
                DataSerializer mUtility = this.mUtility;
                byte[] block = Arrays.copyOfRange(data, offset, offset + 8);
                System.arraycopy(cipher.decrypt(sessionKey, null, ((DataSerializer) mUtility).xor(previous, block)), 0,
                        result, offset, 8);
                System.arraycopy(result, offset, previous, 0, 8);
                sequenceCounter = (opCounter + 67) % 128;
            }
            return result;
        }
        getmECBdesCipher();
        throw new NullPointerException();
    }

    public void updateSelectedFileTypeAndAuthStatus(byte status) {
        int next = opCounter + 93;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            // Each successful select moves one level down, MF to DF to EF. An EF stays an EF.
            switch (mSelectedIsoFileType) {
                case MF:
                    mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.DF;
                    opCounter = (sequenceCounter + 97) % 128;
                    break;
                case DF:
                    mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.EF;
                    sequenceCounter = (opCounter + 27) % 128;
                    break;
                default:
                    break;
            }
            // Status 2 leaves the auth state as it is. Any other status clears authentication,
            // unless the status is 0 and an EF is now selected.
            if (status != 2) {
                int check = sequenceCounter + 55;
                opCounter = check % 128;
                if (check % 2 != 0) {
                    throw new NullPointerException();
                }
                if (status != 0 || mSelectedIsoFileType != DESFireConstants.SELECTED_ISO_FILE_TYPE.EF) {
                    mCurrentAuth = IDESFireEV1.AuthType.Native;
                    mIsAuthenticated = false;
                }
            }
            return;
        }
        mSelectedIsoFileType.ordinal();
        throw new NullPointerException();
    }

    @Override
    public void writeData(int fileNo, int offset, byte[] fileData) {
        int next = opCounter + 21;
        sequenceCounter = next % 128;
        if (next % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        // Legacy cards report a notice and return early. Both paths end in the same
        // writeDataHelper call.
        if (this.mType == CardType.RESERVED_MEMORY) {
            ErrorReporter.getInstance().report(decodeString('\u34cd', 66, 5324).intern());
            writeDataHelper(fileNo, offset, fileData);
            return;
        }
        if (this.mType == CardType.EV1) {
            ErrorReporter.getInstance().report(decodeString('\u4e1f', 66, 5390).intern());
            opCounter = (sequenceCounter + 77) % 128;
        }
        writeDataHelper(fileNo, offset, fileData);
    }

    @Override
    public void writeNDEF(NdefMessage2 message) {
        sequenceCounter = (opCounter + 13) % 128;
        CardType mType = this.mType;
        if (mType == CardType.RESERVED_MEMORY) {
            sequenceCounter = (opCounter + 65) % 128;
            ErrorReporter.getInstance().report(decodeString('\0', 66, 9592).intern());
        } else if (mType == CardType.EV1) {
            int next = sequenceCounter + 71;
            opCounter = next % 128;
            String notice;
            if (next % 2 != 0) {
                notice = decodeString('\0', 70, 10509);
            } else {
                notice = decodeString('\0', 66, 9658);
            }
            ErrorReporter.getInstance().report(notice.intern());
        }
        // NDEF data is written with the default 24-byte 3DES key as a THREEDES key, not with the
        // current session key.
        writeNDEFMessage(message, getmECBdesCipher().createKey(DESFireKeyUtils.KEY_3DES_DEFAULT_24), KeyType.TWO_KEY_THREEDES);
    }

    @Override
    public void writeRecord(int fileNumber, int recordNumber, byte[] recordData) {
        CardType mType = this.mType;
        if (mType == CardType.RESERVED_MEMORY) {
            ErrorReporter.getInstance().report(decodeString('\0', 68, 6521).intern());
        } else if (mType == CardType.EV1) {
            opCounter = (sequenceCounter + 3) % 128;
            ErrorReporter.getInstance().report(decodeString('\0', 68, 6589).intern());
        }
        // Record data and numbers are checked before the file settings are fetched, so invalid
        // input fails without a round trip.
        verifyWriteRecordParameters(recordData, fileNumber, recordNumber);
        try {
            DESFireFile.FileSettings settings = getFileSettings(fileNumber);
            if (settings == null) {
                throw new ParameterException(decodeString('\ua4cb', 29, 4083).intern());
            }
            DESFireFile.FileType type = settings.type;
            // Record writes accept only cyclic or linear record files. Any other type is rejected
            // with a parameter error.
            if (type != DESFireFile.FileType.RecordCyclic && type != DESFireFile.FileType.RecordLinear) {
                throw new ParameterException(decodeString('\0', 45, 6657).intern());
            }
            writeRecord(fileNumber, recordNumber, recordData, getCorrectCommunicationSettingsApplied(settings, (byte) 59));
        } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
            throw new IntegrityException(decodeString('\0', 19, 1180).intern());
        }
        sequenceCounter = (opCounter + 101) % 128;
    }
}
