/*
 * Builds the commit-transaction command 90 C7 00 00, optionally with a one-byte 0x01 header, logs
 * and length-checks the card's reply, and keeps it for returnResponse. The static counters
 * decodeCounter and stateIndex are shared by all instances and advanced by every method but the
 * constructor. Several results, such as whether authentication is required and which text logDebug
 * uses, depend on their parity, so the order of calls across instances changes behaviour. Log and
 * error text comes from decodeString, which reads slices of the static encodedChars table.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Objects;

import app.crypto.LogSink;

import exceptions.AuthenticationException;

import util.Logger;

class MFPCommitTransactionIDCCommand extends AbstractMIFAREPrimeCommand {
    /**
     * Shared with stateIndex across all instances; each method call moves one of them on by a
     * fixed step modulo 128.
     */
    private static int decodeCounter = 1;
    private static final String TAG = "MFPCommitTransactionIDCCommand";
    private static int stateIndex = 0;
    private static char[] encodedChars = {};
    private static long xorKey = 9160611531924858532L;
    private byte[] getCommitTransactionResponse;
    private final Logger mLogger;
    /**
     * Decides in generateAPDU whether the 0x01 header byte is added.
     */
    private final boolean returnTMCAndTMV;

    // Decodes a slice of the encoded character table with a position-dependent XOR key.
    private static String decodeString(char xorKey2, int sliceStart, int sliceLength) {
        int counter = decodeCounter;
        int nextDecodeCount = counter + 73;
        stateIndex = nextDecodeCount % 128;
        char[] decodedChars = new char[sliceLength];
        int nextDecodeCount2 = counter + 21;
        stateIndex = nextDecodeCount2 % 128;
        // The key for position i is i * xorKey XOR xorKey2 in long arithmetic, where overflow
        // wraps, and only the low 16 bits survive the cast to char. sliceStart + sliceLength must
        // not exceed encodedChars.length, or the read throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < sliceLength; i++) {
            decodedChars[i] = (char) (int) (((long) encodedChars[sliceStart + i]) ^ (((long) i) * xorKey ^ ((long) xorKey2)));
        }
        return new String(decodedChars);
    }

    public MFPCommitTransactionIDCCommand(boolean returnTMCAndTMV2) {
        this.mLogger = DESFireLightContext.getInstance().getLogger();
        this.returnTMCAndTMV = returnTMCAndTMV2;
    }

    private void logDebug(String message) {
        Logger loggerObj;
        Logger.LogLevel logLevel;
        String str;
        int nextDecodeCount = decodeCounter + 17;
        stateIndex = nextDecodeCount % 128;
        // Uses the slice at 59 with length 30 when decodeCounter + 17 is even and the slice at 85
        // with length 59 otherwise. For example, decodeCounter 1 gives 18, so the first slice is
        // used; the message goes to the logger after this text.
        if (nextDecodeCount % 2 == 0) {
            loggerObj = this.mLogger;
            logLevel = Logger.LogLevel.DEBUG;
            str = decodeString('\ue6df', 59, 30).intern();
        } else {
            loggerObj = this.mLogger;
            logLevel = Logger.LogLevel.DEBUG;
            str = decodeString('\ue6df', 85, 59).intern();
        }
        ((LogSink) loggerObj).log(logLevel, str, message);
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU payload = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xC7, (byte) 0, (byte) 0);
        // true yields '0' (value 48), which differs from 2, so header {0x01} is set; false yields
        // 2 and leaves the header empty.
        if ((this.returnTMCAndTMV ? '0' : 2) != 2) {
            int nextDecodeCount = stateIndex + 97;
            decodeCounter = nextDecodeCount % 128;
            payload.setCommandHeader(new byte[]{1});
        }
        int nextDecodeCount2 = stateIndex + 33;
        decodeCounter = nextDecodeCount2 % 128;
        if (nextDecodeCount2 % 2 != 0) {
            return payload;
        }
        throw null;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        int nextDecodeCount = stateIndex + 109;
        decodeCounter = nextDecodeCount % 128;
        // MAC when the session is authenticated, Plain before that.
        if (isAuthenticated) {
            int nextDecodeCount2 = stateIndex + 95;
            decodeCounter = nextDecodeCount2 % 128;
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        int nextDecodeCount = decodeCounter + 17;
        stateIndex = nextDecodeCount % 128;
        if (nextDecodeCount % 2 == 0) {
            // Reached when decodeCounter + 17 is even; the mode then follows the flag as in
            // getCommandCommunicationMode.
            if (isAuthenticated) {
                MFPCard.CommunicationMode communicationMode = MFPCard.CommunicationMode.MAC;
                int nextDecodeCount2 = decodeCounter + 43;
                stateIndex = nextDecodeCount2 % 128;
                return communicationMode;
            }
            return MFPCard.CommunicationMode.Plain;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        Error.checkForISO7816Error(response.getResponseCode());
        byte[] data = response.getResponseData();
        StringBuilder sb = new StringBuilder();
        // The labelled hex dump is logged before validation, so replies rejected below still
        // appear in the debug log.
        logDebug(android.support.v4.media.HexLog.hex(
                (DataSerializer) android.support.v4.media.HexLog.label(decodeString('\ud310', 0, 28), sb), data, sb));
        // A null reply skips the length check and is stored as null. A non-null reply must be
        // exactly 12 bytes; 11 or 13 bytes throw AuthenticationException before anything is stored
        // and before the command is marked over.
        if ((data != null ? (char) 8 : ' ') == 8) {
            int nextDecodeCount = stateIndex + 19;
            decodeCounter = nextDecodeCount % 128;
            if (data.length != 12) {
                throw new AuthenticationException(decodeString('\u37d9', 28, 31).intern());
            }
        }
        this.getCommitTransactionResponse = data;
        setExecutionOver(true);
        int nextDecodeCount2 = stateIndex + 7;
        decodeCounter = nextDecodeCount2 % 128;
        if (nextDecodeCount2 % 2 != 0) {
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    @Override
    public boolean isAuthenticationRequired() {
        int nextDecodeCount = decodeCounter + 31;
        stateIndex = nextDecodeCount % 128;
        // true only when decodeCounter + 31 is odd, that is when decodeCounter is even:
        // decodeCounter 0 gives 31 and true, decodeCounter 1 gives 32 and false.
        return nextDecodeCount % 2 != 0;
    }

    @Override
    public Object returnResponse() {
        boolean z = false;
        int nextDecodeCount = stateIndex + 47;
        decodeCounter = nextDecodeCount % 128;
        if (nextDecodeCount % 2 == 0) {
            z = true;
        }
        if (!z) {
            // Reached when stateIndex + 47 is odd; the value is null until handleResponse has
            // stored a reply.
            return this.getCommitTransactionResponse;
        }
        throw null;
    }
}
