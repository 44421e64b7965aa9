package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.d_2;
import androidx.fragment.app.g_2;
import util.BlockOps;
import util.Logger;
import crypto.CipherEngine;
import core.SessionKey;
import exceptions.AuthenticationException;
import exceptions.IntegrityException;
import exceptions.UsageException;
import java.util.Arrays;
import java.util.Objects;
import app.crypto.LogSink;
import app.desfire.KeyType;
import app.desfire.ReaderContext;
import codec.DataSerializer;

/**
 * DESFire EV1 session state: current auth type, IV, session key and the frame size used when
 * splitting commands. The cipher helpers read mIV and sessionKey, so both must be set before any
 * cipher call.
 */
class DESFireEV1 implements IDESFireEV1 {

    // Counters stepped by the obfuscated control flow.
    private static int opCounter;
    private static int rollingCounter = 1;

    public int maxAPDULength = 60;
    public SessionKey sessionKey = null;
    public AuthType mCurrentAuth = AuthType.Native;
    public byte[] mIV = null;
    public boolean mIsAuthenticated = false;

    public final ReaderContext modulesObj;
    public final BlockOps mUtility;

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
                        StringBuilder stringBuilder = android.support.v4.media.c_2.b(requestPrefix);
                        String encoded = d_2.c((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = ((g_2) this.modulesObj.reader).c(commandSet);
                        // In Native framing the status is checked before the response is logged.
                        // The ISO branches log first and check afterwards.
                        DESFireUtil.invalidResponse(exchange);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.c_2.b(responsePrefix);
                        String encoded2 = d_2.c((DataSerializer) this.mUtility, exchange, stringBuilder2);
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
                        StringBuilder stringBuilder = android.support.v4.media.c_2.b(requestPrefix);
                        String encoded = d_2.c((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = ((g_2) this.modulesObj.reader).c(commandSet);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.c_2.b(responsePrefix);
                        String encoded2 = d_2.c((DataSerializer) this.mUtility, exchange, stringBuilder2);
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
                        StringBuilder stringBuilder = android.support.v4.media.c_2.b(requestPrefix);
                        String encoded = d_2.c((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = ((g_2) this.modulesObj.reader).c(commandSet);
                        DESFireUtil.invalidResponse(exchange);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.c_2.b(responsePrefix);
                        String encoded2 = d_2.c((DataSerializer) this.mUtility, exchange, stringBuilder2);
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
                        StringBuilder stringBuilder = android.support.v4.media.c_2.b(requestPrefix);
                        String encoded = d_2.c((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = ((g_2) this.modulesObj.reader).c(commandSet);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.c_2.b(responsePrefix);
                        String encoded2 = d_2.c((DataSerializer) this.mUtility, exchange, stringBuilder2);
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
                        StringBuilder stringBuilder = android.support.v4.media.c_2.b(requestPrefix);
                        String encoded = d_2.c((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = ((g_2) this.modulesObj.reader).c(commandSet);
                        DESFireUtil.invalidResponse(exchange);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.c_2.b(responsePrefix);
                        String encoded2 = d_2.c((DataSerializer) this.mUtility, exchange, stringBuilder2);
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
                        StringBuilder stringBuilder = android.support.v4.media.c_2.b(requestPrefix);
                        String encoded = d_2.c((DataSerializer) this.mUtility, commandSet, stringBuilder);
                        ((LogSink) logger).log(instanceAlwaysShown, str, encoded);
                        byte[] exchange = ((g_2) this.modulesObj.reader).c(commandSet);
                        Logger logger2 = this.modulesObj.listener;
                        StringBuilder stringBuilder2 = android.support.v4.media.c_2.b(responsePrefix);
                        String encoded2 = d_2.c((DataSerializer) this.mUtility, exchange, stringBuilder2);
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
                command.paddingMethod = CipherEngine.PaddingType.ISO_PADDING;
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
            String request = d_2.c((DataSerializer) this.mUtility, tmp, builder);
            ((LogSink) logger).log(debug, tag, request);
            byte[] resp = ((g_2) this.modulesObj.reader).c(tmp);
            Logger logger2 = this.modulesObj.listener;
            StringBuilder builder2 = new StringBuilder().append(decodeString('\u8fe3', 20, 484).intern());
            String reply = d_2.c((DataSerializer) this.mUtility, resp, builder2);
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
            String request = d_2.c((DataSerializer) this.mUtility, frame, builder);
            ((LogSink) logger).log(debug, tag, request);
            byte[] rcvBuf = ((g_2) this.modulesObj.reader).c(frame);
            Logger logger2 = this.modulesObj.listener;
            StringBuilder builder2 = new StringBuilder().append(decodeString('\0', 31, 10189).intern());
            String reply = d_2.c((DataSerializer) this.mUtility, rcvBuf, builder2);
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
                String decryptedLog = d_2.c((DataSerializer) this.mUtility, response.mData, builder);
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
                    boolean z = response.paddingMethod == CipherEngine.PaddingType.ISO_PADDING;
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
                            do {
                                if (i <= i_2 + i2) {
                                    break;
                                }
                                int i5 = opCounter + 77;
                                rollingCounter = i5 % 128;
                                i--;
                            } while (response.mData[i] == by);
                        }
                    }
                }
                // i now holds the kept length. Every check below works on this trimmed buffer.
                response.mData = Arrays.copyOfRange(response.mData, 0, i);
                Logger logger3 = this.modulesObj.listener;
                StringBuilder builder2 = new StringBuilder().append(decodeString('\0', 38, 10254).intern());
                String adjustedLog = d_2.c((DataSerializer) this.mUtility, response.mData, builder2);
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
}
