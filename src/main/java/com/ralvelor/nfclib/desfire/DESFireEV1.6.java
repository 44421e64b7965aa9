package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.d_2;
import java.util.Arrays;

import app.desfire.ReaderContext;

import crypto.CipherEngine;
import util.Logger;
import codec.DataSerializer;
import exceptions.AuthenticationException;
import exceptions.ParameterException;
import app.crypto.LogSink;
import codec.DataSerializer;

/**
 * Represents the DESFire EV1 based card and supports operations such as credit
 * and debit of value files, deleting applications and files, formatting the
 * card and encrypting command data.
 */
class DESFireEV1 implements IDESFireEV1 {
    // Counters that steer the obfuscated control flow.
    private static int flowCounter;
    private static int BuildConfig = 1;
    public int mSelectedApplication = -1;
    public IDESFireEV1.AuthType mCurrentAuth = IDESFireEV1.AuthType.Native;
    public boolean mIsAuthenticated = false;
    public IDESFireEV1.CommandSet mCmdSet = IDESFireEV1.CommandSet.Native;
    public final ReaderContext modulesObj;
    public final DataSerializer mUtility;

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
                d_2.e(decodeString('\0', 37, 2417), new StringBuilder(), appno));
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
                int kLen = ((DataSerializer) this.mUtility).computeLength(command.mData);
                // With padding requested, the length bytes are appended and the whole block is
                // DES-processed with standard padding.
                if (CipherEngine.PaddingType.NONE != command.paddingMethod) {
                    command.mData = ((DataSerializer) this.mUtility).concat(new byte[][]{command.mData,
                            {(byte) kLen, (byte) (kLen >> 8)}});
                    command.mData = this.getmECBdesCipher().process(
                            command.mData, CipherEngine.PaddingType.STANDARD, 0);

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
                        command.mData = this.getmECBdesCipher().process(
                                (command.mData), CipherEngine.PaddingType.NONE, 0);
                    } else if (command.mHeader[1] == 2) {
                        command.mData = this.getmECBdesCipher().process(
                                command.mData, CipherEngine.PaddingType.NONE, 1);
                    }
                    ((LogSink) this.modulesObj.listener).log(
                            Logger.LogLevel.DEBUG,
                            TAG,
                            d_2.c((DataSerializer) mUtility, command.mData,
                                    new StringBuilder().append(decodeString('\ua5b6', 39, 10499).intern())));
                }
                ((LogSink) this.modulesObj.listener).log(
                        Logger.LogLevel.DEBUG,
                        TAG,
                        d_2.c((DataSerializer) mUtility, command.mData,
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
                        byte[] headerAndData = ((DataSerializer) mUtility).buildCommandFromParts(
                                command.getCommand(),
                                new byte[][]{Arrays.copyOfRange(command.mHeader, 5,
                                        command.mHeader.length),
                                        command.mData});
                        checkSum = ((DataSerializer) mUtility).checksum(headerAndData);
                    } else if (command.mHeader.length <= 5) {
                        int nextState = flowCounter + 65;
                        BuildConfig = nextState % 128;
                        if (command.mCmdSet == CommandSet.ISO) {
                            byte[] commandAll = ((DataSerializer) mUtility).buildCommand(
                                    command.getCommand(), command.mData);
                            checkSum = ((DataSerializer) mUtility).checksum(commandAll);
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
                    checkSum = ((DataSerializer) mUtility).checksum(headerAndData);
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
                        command.mData = this.getmEcbAESCryptogram().process(
                                command.mData, CipherEngine.PaddingType.NONE, 0);
                        int nextState = BuildConfig + 83;
                        flowCounter = nextState % 128;
                    } else {
                        command.mData = this.getmECBdesCipher().process(
                                command.mData, CipherEngine.PaddingType.NONE, 0);
                    }
                } else {
                    if (AuthType.AES == mCurrentAuth) {
                        command.mData = this.getmEcbAESCryptogram().process(
                                command.mData, CipherEngine.PaddingType.STANDARD, 0);
                    } else {
                        command.mData = this.getmECBdesCipher().process(
                                command.mData, CipherEngine.PaddingType.STANDARD, 0);
                    }
                }
                ((LogSink) this.modulesObj.listener).log(
                        Logger.LogLevel.DEBUG,
                        TAG,
                        d_2.c((DataSerializer) mUtility, command.mData,
                                new StringBuilder().append(decodeString('\u7539', 34, 10591).intern())));
                // The outer encrypt(byte[]) runs after the ECB step. This branch returns early so
                // that the data is not encrypted a second time at the end of the method.
                command.mData = encrypt(command.mData);
                ((LogSink) this.modulesObj.listener).log(
                        Logger.LogLevel.DEBUG,
                        TAG,
                        d_2.c((DataSerializer) mUtility, command.mData,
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

}
