/*
 * Implements the card command that fetches ISO file IDs. generateAPDU builds a bare frame with
 * class 0x90 and instruction 0x61. The two mode methods pick MAC when the session is authenticated
 * and Plain otherwise. handleResponse checks the status, logs the reply as hex and keeps a prefix
 * of it for returnResponse. The static counters sequenceIndex and sequenceNext are shared by all
 * instances and rewritten by most methods, so results that depend on their parity, such as how
 * many bytes handleResponse keeps, depend on the order of earlier calls.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;
import java.util.Objects;

import app.crypto.LogSink;

import util.Logger;

class MFPGetISOFileIDCommand extends AbstractMIFAREPrimeCommand {
    private static final String TAG = "MFPGetISOFileIDCommand";
    /**
     * keyOffset is added to the caller's index to find the first table entry that decodeString
     * reads.
     */
    private static int keyOffset = -1544534973;
    /**
     * decodeString reads this byte table whenever it is non-null and falls back to
     * encodedDataShorts only when it is null.
     */
    private static byte[] encodedDataBytes = {};
    /**
     * Added to keyLength in decodeString to form the first character of the result.
     */
    private static int charKey = -1352788860;
    /**
     * Added to the requested length in decodeString to get the number of characters produced.
     */
    private static int decodeOffset = 18;
    /**
     * Each update of sequenceIndex and sequenceNext is taken modulo 128 from non-negative sums, so
     * both stay in 0..127.
     */
    private static int sequenceIndex = 0;
    private static int sequenceNext = 1;
    private static short[] encodedDataShorts;
    /**
     * Holds the bytes kept from the last accepted response. It stays null until handleResponse
     * stores one, and it keeps its old value when a later response is null or too short.
     */
    private byte[] getISOFileIDResponse;

    /**
     * Taken from the DESFireLightContext singleton when the command is created; logDebug casts it
     * to LogSink to write.
     */
    private final Logger mLogger = DESFireLightContext.getInstance().getLogger();

    // Builds a string from the encoded tables, each char derived from the previous one
    private static String decodeString(byte pad, int keyLength, int length, int length2, short offset) {
        // Produces count = length + decodeOffset characters, but a count of exactly -1 instead
        // reads the count from the table entry at keyOffset + length2. The first character is
        // keyLength + charKey, and each later one adds (table[position] + offset) XOR pad to the
        // previous one, with position moving down by one per character. A count of zero or below
        // yields an empty string.
        StringBuilder sb = new StringBuilder();
        int base = decodeOffset;
        int count = length + base;
        boolean lookup = count == -1;
        if (lookup) {
            int next = sequenceNext + 103;
            int state = next % 128;
            sequenceIndex = state;
            byte[] bytes = encodedDataBytes;
            if (bytes != null) {
                state += 33;
                sequenceNext = state % 128;
                count = (byte) (bytes[keyOffset + length2] + base);
            } else {
                count = (short) (encodedDataShorts[keyOffset + length2] + base);
            }
        }
        if (count > 0) {
            int position = length2 + count - 2 + keyOffset + (lookup ? 1 : 0);
            char baseChar = (char) (keyLength + charKey);
            sb.append(baseChar);
            for (int n = 1; n < count; n++) {
                int next = sequenceNext + 95;
                sequenceIndex = next % 128;
                byte[] bytes = encodedDataBytes;
                int nextPosition;
                short delta;
                if (bytes != null) {
                    nextPosition = position - 1;
                    delta = (byte) (bytes[position] + offset);
                } else {
                    short[] shortData = encodedDataShorts;
                    nextPosition = position - 1;
                    delta = (short) (shortData[position] + offset);
                }
                // Each character builds on the previous one, so a single changed table entry
                // alters every character after it.
                baseChar += delta ^ pad;
                position = nextPosition;
                sb.append(baseChar);
            }
        }
        return sb.toString();
    }

    public MFPGetISOFileIDCommand() {}

    private void logDebug(String msg) {
        // Writes msg at DEBUG level under a label that is decoded on each call; intern() makes
        // repeated calls share one label instance.
        sequenceIndex = ((sequenceNext + 125) % 128);

        ((LogSink)mLogger).log(Logger.LogLevel.DEBUG, decodeString((byte)0, 1352788937, 4, 1544534994, (short)-94).intern(), msg);

        sequenceNext = (55 + sequenceIndex) % 128;

    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        // GetISOFileID carries no command header, so the frame is only class, instruction and two
        // zero parameter bytes.
        MIFAREPrimeAPDU r_Apdu = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x61, (byte) 0x00, (byte) 0x00);
        int next = sequenceIndex + 21;
        sequenceNext = next % 128;
        if (next % 2 == 0) {
            Objects.requireNonNull(null);
        }
        return r_Apdu;
    }


    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        int state = (sequenceIndex + 73) % 128;
        sequenceNext = state;
        // An unauthenticated session sends Plain; an authenticated one sends MAC, matching the
        // response mode below.
        if (!isAuthenticated) {
            return MFPCard.CommunicationMode.Plain;
        }
        state += 53;
        sequenceIndex = state % 128;
        sequenceNext = (sequenceIndex + 59) % 128;
        return MFPCard.CommunicationMode.MAC;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        if (!isAuthenticated) {
            sequenceIndex = (sequenceNext + 75) % 128;
            return MFPCard.CommunicationMode.Plain;
        }
        int next = sequenceIndex + 85;
        sequenceNext = next % 128;
        if (next % 2 == 0) {
            int fixLatter = 20 / 0;
        }
        return MFPCard.CommunicationMode.MAC;
    }

    @Override
    public boolean isAuthenticationRequired() {
        int current = sequenceIndex;
        int next = current + 117;
        sequenceNext = next % 128;
        boolean required = next % 2 == 0;
        sequenceNext = (current + 51) % 128;
        return required;
    }

    @Override
    public void handleResponse(ResponseAPDU r_Apdu) {
        // The status word is checked before the data is logged or stored.
        Error.checkForISO7816Error(r_Apdu.getResponseCode());

        byte[] arr = r_Apdu.getResponseData();

        StringBuilder sb = new StringBuilder();
        // Builds a hex dump of the response data, prefixed with a decoded label, in sb and writes
        // it through logDebug.
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString((byte)0, 1352788933, 4, 1544534973, (short)71), sb), arr, sb));

        // A null body leaves getISOFileIDResponse unchanged, but the command is still marked
        // finished below.
        if (arr != null) {
            int next = sequenceNext + 57;
            int state = next % 128;
            sequenceIndex = state;

            // The parity of next decides both the size check and the copy. With sequenceNext 1,
            // next is 58, arrays of at least 8 bytes pass, state becomes 131 (odd) and 8 bytes are
            // copied. With sequenceNext 0, next is 57, at least 71 bytes are required, state
            // becomes 130 (even) and only the first byte is kept.
            if (next % 2 != 0 ? arr.length >= 71 : arr.length >= 8) {
                state += 73;
                sequenceNext = state % 128;

                if (state % 2 != 0) {
                    getISOFileIDResponse = Arrays.copyOfRange(arr, 0, 8);
                } else {
                    getISOFileIDResponse = Arrays.copyOfRange(arr, 0, 1);
                }
            }
        }

        // Marks the command finished whether or not any data was stored.
        setExecutionOver(true);
    }

    @Override
    public Object returnResponse() {
        // Returns the stored array itself, not a copy, or null when no response has been accepted.
        int current = sequenceNext;
        sequenceIndex = (current + 59) % 128;
        byte[] response = getISOFileIDResponse;
        sequenceIndex = (current + 21) % 128;
        return response;
    }


}
