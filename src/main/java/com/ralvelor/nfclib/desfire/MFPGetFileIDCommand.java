/*
 * Builds the get-file-IDs command 90 6F 00 00 with no header or data, checks that the reply is 5
 * or 6 bytes, logs it and keeps it for returnResponse. No authentication is required, and the
 * communication modes follow the authentication flag as in MFPGetFileSettings. Every method apart
 * from the constructor also advances the static counters decodeCounter and stateIndex, which all
 * instances share, and many of them branch on their parity, so a call's outcome depends on the
 * calls made before it. Log tags and error text are produced at run time by decodeString.
 */
package com.ralvelor.nfclib.desfire;

import codec.CharArrayMixer;

import codec.DataSerializer;

import java.util.Objects;

import app.crypto.LogSink;

import exceptions.AuthenticationException;

import util.Logger;

class MFPGetFileIDCommand extends AbstractMIFAREPrimeCommand {
    /**
     * Shared by all instances together with stateIndex; each is set from the other plus a fixed
     * step modulo 128.
     */
    private static int decodeCounter = 0;
    /**
     * maskValue, xorChar and seedValue are folded into every character decodeString produces.
     */
    private static int maskValue = 317659479;
    private static int stateIndex = 1;
    private static final String TAG = "";
    private static char xorChar = 0;
    private static long seedValue = 0;
    private byte[] getFileIDResponse;
    /**
     * Fetched from the shared DESFireLightContext instance when the command is constructed.
     */
    private final Logger mLogger = DESFireLightContext.getInstance().getLogger();

    // Decodes the input characters using two key arrays that are mixed for every position.
    private static String decodeString(int seedIncrement, String key2, String key3, String input, char xorMaskChar) {
        // input supplies the characters to decode, and key3 and key2 supply the two key arrays;
        // the output has as many characters as input.
        char[] keyChars = (((input != null ? '*' : '>') == 42) ? input.toCharArray() : null);
        char[] keyArray2 = (((key3 != null ? '\'' : '@') == '\'') ? key3.toCharArray() : null);
        char[] keyArray3 = null;
        if (key2 != null) {
            int nextStateIndex = stateIndex + 41;
            decodeCounter = nextStateIndex % 128;
            if ((nextStateIndex % 2 != 0 ? (char) 5 : 'R') != 'R') {
                key2.toCharArray();
                throw null;
            }
            keyArray3 = key2.toCharArray();
        }
        // Works on clones: the first char of the key3 copy is XORed with xorMaskChar and the third
        // char of the key2 copy is raised by seedIncrement, and CharArrayMixer.mix then changes
        // these copies at each position.
        char[] mutableArray2 = (char[]) keyArray2.clone();
        char[] mutableArray3 = (char[]) keyArray3.clone();
        mutableArray2[0] = (char) (mutableArray2[0] ^ xorMaskChar);
        mutableArray3[2] = (char) (mutableArray3[2] + seedIncrement);
        char[] result = new char[keyChars.length];
        int nextStateIndex2 = stateIndex + 117;
        decodeCounter = nextStateIndex2 % 128;
        int i = 0;
        while (i < result.length) {
            int nextStateIndex3 = stateIndex + 1;
            decodeCounter = nextStateIndex3 % 128;
            boolean oddStep = nextStateIndex3 % 2 != 0;
            CharArrayMixer.mix(mutableArray2, mutableArray3, i);
            // On an even step, position i is XORed with the key char at (i + 3) % 4 and the three
            // static masks, and the loop moves to i + 1. For example, i 0 uses key index 3 and i 5
            // uses index 1.
            if (!oddStep) {
                result[i] = (char) ((int) (keyChars[i] ^ mutableArray2[(i + 3) % 4] ^ seedValue ^ maskValue ^ xorChar));
                i++;
                continue;
            }
            result[i] = (char) ((int) (((keyChars[i] | mutableArray2[(i << 5) * 4] | seedValue) & maskValue) - xorChar));
            i += 42;
        }
        return new String(result);
    }

    public MFPGetFileIDCommand() {
    }

    private void logDebug(String message) {
        int nextStateIndex = decodeCounter + 47;
        stateIndex = nextStateIndex % 128;
        ((LogSink) this.mLogger).log(Logger.LogLevel.DEBUG, decodeString(1662764196, "", "", "", '\u6d6b').intern(), message);
        int nextStateIndex2 = stateIndex + 113;
        decodeCounter = nextStateIndex2 % 128;
        if (nextStateIndex2 % 2 != 0) {
            Objects.requireNonNull(null);
            throw null;
        }
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x6F, (byte) 0, (byte) 0);
        int nextStateIndex = decodeCounter + 119;
        stateIndex = nextStateIndex % 128;
        return commandAPDU;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        int nextStateIndex = decodeCounter + 105;
        stateIndex = nextStateIndex % 128;
        // Plain before authentication; once authenticated, the MAC result depends on the counter
        // parity checks below.
        if (!isAuthenticated) {
            return MFPCard.CommunicationMode.Plain;
        }
        int nextStateIndex2 = stateIndex + 37;
        decodeCounter = nextStateIndex2 % 128;
        if (nextStateIndex2 % 2 == 0) {
            MFPCard.CommunicationMode communicationMode = MFPCard.CommunicationMode.MAC;
            int nextStateIndex3 = decodeCounter + 89;
            stateIndex = nextStateIndex3 % 128;
            if (nextStateIndex3 % 2 != 0) {
                return communicationMode;
            }
            Objects.requireNonNull(null);
            throw null;
        }
        throw null;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        int nextStateIndex = decodeCounter + 3;
        stateIndex = nextStateIndex % 128;
        // Proceeds only when decodeCounter + 3 is odd, that is when decodeCounter is even. For
        // example, decodeCounter 4 gives 7, and the mode is then MAC if authenticated and Plain
        // otherwise.
        if ((nextStateIndex % 2 == 0 ? '8' : 1) == 1) {
            if (isAuthenticated) {
                MFPCard.CommunicationMode communicationMode = MFPCard.CommunicationMode.MAC;
                int nextStateIndex2 = decodeCounter + 31;
                stateIndex = nextStateIndex2 % 128;
                return communicationMode;
            }
            return MFPCard.CommunicationMode.Plain;
        }
        throw null;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        Error.checkForISO7816Error(response.getResponseCode());
        byte[] data = response.getResponseData();
        StringBuilder sb = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex(
                (DataSerializer) android.support.v4.media.HexLog.label(decodeString(0, "", "", "", '\u64c2'), sb), data, sb));
        // A null reply, or any length other than 5 or 6, is logged and then rejected with
        // AuthenticationException. For example, 6 bytes pass and 4 fail; on failure nothing is
        // stored and the command is not marked over.
        if ((data != null ? '+' : 0) == 0 || (data.length != 5 && data.length != 6)) {
            logDebug(decodeString(0, "", "", "", '\u044b').intern());
            throw new AuthenticationException(decodeString(1115939630, "", "", "", '\u9496').intern());
        }
        this.getFileIDResponse = data;
        int nextStateIndex = stateIndex + 113;
        decodeCounter = nextStateIndex % 128;
        setExecutionOver(true);
        int nextStateIndex2 = stateIndex + 65;
        decodeCounter = nextStateIndex2 % 128;
    }

    @Override
    public boolean isAuthenticationRequired() {
        int nextStateIndex = decodeCounter;
        int nextStateIndex2 = nextStateIndex + 109;
        stateIndex = nextStateIndex2 % 128;
        int nextStateIndex3 = nextStateIndex + 67;
        stateIndex = nextStateIndex3 % 128;
        // Returns false in every case. stateIndex is written twice, and the value kept is
        // (decodeCounter + 67) % 128.
        return false;
    }

    @Override
    public Object returnResponse() {
        int nextStateIndex = decodeCounter + 87;
        stateIndex = nextStateIndex % 128;
        // The stored reply is reached only when decodeCounter + 87 is odd, that is when
        // decodeCounter is even.
        if (nextStateIndex % 2 != 0) {
            byte[] response = this.getFileIDResponse;
            int nextStateIndex2 = stateIndex + 55;
            decodeCounter = nextStateIndex2 % 128;
            if (nextStateIndex2 % 2 == 0) {
                return response;
            }
            int i = 2 / 0;
            return response;
        }
        throw null;
    }
}
