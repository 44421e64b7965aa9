package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.d_2;
import androidx.fragment.app.g_2;
import java.util.Arrays;
import java.util.Objects;

import app.desfire.KeyType;
import app.desfire.ReaderContext;

import core.ChannelBridge;
import core.SessionKey;
import util.Logger;
import util.BlockOps;

import exceptions.IntegrityException;
import exceptions.InvalidResponseException;
import exceptions.ParameterException;
import app.crypto.ChannelRegistry;
import app.crypto.LogSink;
import codec.DataSerializer;

class DESFireEV1 implements IDESFireEV1 {
    /**
     * Upper bound in bytes (0x3C = 60) for each outgoing frame built by getFrameDESFireEV1 when a
     * command is split across frames.
     */
    public int maxAPDULength = 0x3C;
    // Shared counters updated throughout the class; their parity selects trap branches.
    private static int stateCounter = 1;
    private static int opCounter = 0;

    public final BlockOps mUtility;
    public final ChannelBridge mCrypto;
    public final ReaderContext modulesObj;
    public SessionKey sessionKey = null;
    public int mSelectedApplication = -1;
    public IDESFireEV1.AuthType mCurrentAuth = IDESFireEV1.AuthType.Native;
    /**
     * Holds the chaining value for MAC and cipher steps. authenticateNative zero-fills it in
     * place, so it must already be allocated before the first authentication.
     */
    public byte[] mIV = null;
    public boolean mIsAuthenticated = false;
    public IDESFireEV1.CommandSet mCmdSet = CommandSet.Native;

    /**
     * Runs the two-pass 8-byte challenge handshake. Only after both challenges match does it build
     * the session key and set mIsAuthenticated.
     */
    public void authenticateNative(int keyNumber, KeyType keyType, SessionKey key, IDESFireEV1.AuthType authType) {
        String tag = decodeString('\0', 10, 78).intern();
        Logger logger = modulesObj.listener;
        Logger.LogLevel logLevel = Logger.LogLevel.DEBUG;
        StringBuilder keyMessageBuilder = new StringBuilder();
        String keyMessage = d_2.e(decodeString('\u652f', 38, 352), keyMessageBuilder, keyNumber);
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
                String frame = d_2.c((DataSerializer) mUtility, frameData, header);
                ((LogSink) frameLogger).log(frameLevel, tag, frame);

                byte[] response = ((g_2) modulesObj.reader).c(frameData);
                Logger responseLogger = modulesObj.listener;
                StringBuilder responseHeader = new StringBuilder().append(decodeString('\u8fe3', 20, 484).intern());
                ((LogSink) responseLogger).log(frameLevel, tag, d_2.c((DataSerializer) mUtility, response, responseHeader));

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
                ((LogSink) dataLogger).log(dataLevel, tag, d_2.c((DataSerializer) mUtility, data, dataHeader));

                byte[] responseWithStatus = ((g_2) modulesObj.reader).c(data);
                Logger responseLogger = modulesObj.listener;
                StringBuilder rawResponse = new StringBuilder().append(decodeString('\u8fe3', 20, 484).intern());
                String modifiedResponse = d_2.c((DataSerializer) mUtility, responseWithStatus, rawResponse);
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
                BlockOps dataOps = android.support.v4.media.a_2.e(decodeString('\uf8e1', 10, 10352), dataBuilder);
                byte[] cmacData = ((DataSerializer) mUtility).concatAll(new byte[][]{cmd.mHeader, cmd.mData});
                ((LogSink) l).log(lg, t, android.support.v4.media.a_2.b((DataSerializer) dataOps, cmacData, dataBuilder));

                Logger cmacLogger = modulesObj.listener;
                String cmacTag = decodeString('\0', 5, 10347).intern();
                StringBuilder cmacBuilder = new StringBuilder();
                String cmacMessage = android.support.v4.media.a_2.b((DataSerializer) android.support.v4.media.a_2.e(decodeString('\0', 16, 10362),
                        cmacBuilder), mAC, cmacBuilder);
                ((LogSink) cmacLogger).log(lg, cmacTag, cmacMessage);

                Logger ivLogger = modulesObj.listener;
                String ivTag = decodeString('\0', 5, 10347).intern();
                StringBuilder ivBuilder = new StringBuilder();
                BlockOps ivOps = android.support.v4.media.a_2.e(decodeString('\0', 23, 10378), ivBuilder);
                String ivMessage = android.support.v4.media.a_2.b((DataSerializer) ivOps, mIV, ivBuilder);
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
            response.addFrame(((g_2) modulesObj.reader).c(command.getFrameDESFireEV1(this.maxAPDULength)));
        }

        while (response.hasAdditionalFrame()) {
            int opCntr = opCounter + 97;
            stateCounter = opCntr % 128;
            byte[] additionalFrame = response.additionalFrame();
            response.addFrame(((g_2) modulesObj.reader).c(additionalFrame));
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

        android.support.v4.media.c_2.c(decodeString('\0', 38, 1791), logMessageBuilder, securityLevel);
        android.support.v4.media.c_2.c(decodeString('\u619e', 8, 1829), logMessageBuilder, keyNo);
        android.support.v4.media.c_2.c(decodeString('\uea35', 15, 1837), logMessageBuilder, newKeyVersion);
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
}
