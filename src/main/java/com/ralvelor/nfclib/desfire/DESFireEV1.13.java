package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.d_2;
import androidx.fragment.app.g_2;
import java.util.Arrays;

import app.desfire.ReaderContext;
import codec.DataSerializer;
import exceptions.AuthenticationException;
import exceptions.ParameterException;
import app.crypto.LogSink;
import ndef.NdefMessage2;
import protobuf.lite.FlagStore;

import core.SessionKey;
import util.Logger;
import codec.DataSerializer;

class DESFireEV1 implements IDESFireEV1 {
    // Control-flow counters; their parity selects between the regular path and an NPE.
    private static int flowCounterA;
    private static int flowCounterB = 1;
    // Encoded character table and key used by decodeString.
    private static char[] encodedChars;
    private static long decodeKey;
    public boolean mIsT4T = false;
    public int mSelectedApplication = -1;
    public boolean isPICCMasterApplicationSelected = false;
    public AuthType mCurrentAuth = AuthType.Native;
    public boolean mIsAuthenticated = false;
    public final ReaderContext modulesObj;
    public final DataSerializer mUtility;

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
                DataSerializer provider = ReaderContext.getProvider();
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
        ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), d_2.c((DataSerializer) this.mUtility, message, builder));
        StringBuilder builder1 = new StringBuilder().append(decodeString('\0', 35, 9525).intern());
        ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), d_2.c((DataSerializer) this.mUtility, message, builder1));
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
            DataSerializer provider = ReaderContext.getProvider();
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
        ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), d_2.c((DataSerializer) this.mUtility, keySettings.toByteArray(), builder));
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
        ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(), d_2.c((DataSerializer) this.mUtility, keySettings.toByteArray(), builder));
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
            this.mSelectedApplication = ((DataSerializer) ReaderContext.getProvider()).findIndex(fileIdentifier);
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
            // the identifier length, so Lc matches whatever identifier bytes follow only when
            // encode() keeps the length unchanged.
            byte[] header = {0, -92, selectionControl, p2, (byte) fileIdentifier.length};
            // With selectionControl 4 the identifier goes out as given; every other value runs it
            // through encode() first. The trailing single zero byte is Le.
            byte[] apdu = ((DataSerializer) this.mUtility).concat(new byte[][]{header, selectionControl != 4 ? ((DataSerializer) this.mUtility).encode(fileIdentifier) : fileIdentifier, {0}});
            ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(), decodeString('\0', 23, 461).intern() + ((DataSerializer) this.mUtility).toHex(apdu));
            byte[] process = ((g_2) this.modulesObj.reader).c(apdu);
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
            // Each char is XORed with index * decodeKey and with key, so position 0 is affected by
            // key alone.
            decoded[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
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
}
