/*
 * Builds a record-write command for a MIFARE/DESFire-style card and works out how it is exchanged.
 * The constructor stores the file number, offset, data, communication mode and two access bytes.
 * generateAPDU packs the first three into a command header and body. The access bytes decide, in
 * the mode and authentication getters, whether the stored mode or Plain applies and whether
 * authentication is needed. handleResponse checks the status and marks the command finished. Most
 * methods also advance the static counters exchangeCounter and stateIndex, which all instances
 * share, and some branches depend on their parity.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import app.desfire.ReaderContext;

import app.crypto.LogSink;

import util.Logger;

class MFPWriteRecordCommand extends AbstractMIFAREPrimeCommand {

    private static final String TAG = "MFPWriteRecordCommand";
    // Rolling counters driving the parity checks in each method.
    private static int exchangeCounter;
    private static int stateIndex = 1;
    private static char[] charTable = {};
    private static boolean Flag2 = true;
    /**
     * Subtracted from every character that decodeString looks up in charTable.
     */
    private static int key = 232;
    /**
     * While true, decodeString always takes its first branch, reading from paramString2.
     */
    private static boolean Flag1 = true;

    private final int fileNumber;
    private final int offset;
    private final byte[] dataToWrite;
    private final MFPCard.CommunicationMode communicationMode;
    /**
     * When this byte equals 0x0E, the mode getters return Plain and isAuthenticationRequired
     * returns false.
     */
    private final byte writeAccess;
    private final byte readWriteAccess;
    private final Logger mLogger;

    public MFPWriteRecordCommand(
            int fileNumber,
            int offset,
            byte[] dataToWrite,
            MFPCard.CommunicationMode communicationMode,
            byte writeAccess,
            byte readWriteAccess)
    {
        this.fileNumber = fileNumber;
        this.offset = offset;
        this.dataToWrite = dataToWrite;
        this.communicationMode = communicationMode;
        this.writeAccess = writeAccess;
        this.readWriteAccess = readWriteAccess;
        // The logger comes from the shared DESFireLightContext instance when the command is built.
        this.mLogger = DESFireLightContext.getInstance().getLogger();
    }
    @Override
    public Object returnResponse() {
        // With stateIndex at its initial 1, next is 14, which is even, so null is returned.
        int current = stateIndex;
        exchangeCounter = (current + 81) % 128;
        int next = current + 13;
        exchangeCounter = next % 128;
        if (next % 2 == 0) {
            return null;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    private void logDebug(String message) {
        int step = exchangeCounter + 91;
        stateIndex = step % 128;
        int tableOffset = (step % 2 == 0) ? 102 : 127;
        // The tag text is produced from charTable by decodeString and interned; its table offset
        // of 102 or 127 follows the parity of step.
        String tag = decodeString(tableOffset, null, null, "").intern();
        ((LogSink) mLogger).write(Logger.LogLevel.DEBUG, tag, message);
        int next = stateIndex + 71;
        exchangeCounter = next % 128;
        if (next % 2 != 0) {
            int failure = 20 / 0;
        }
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        // Class byte 0x90, instruction 0x8B, and zero P1 and P2.
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x8B, (byte) 0x00, (byte) 0x00);

        // The cast keeps only the low eight bits of fileNumber.
        byte[] fileNo = new byte[]{(byte) fileNumber};
        byte[] fileOffSet = ((DataSerializer) ReaderContext.getProvider()).toBytes(offset, 3);
        // The length is that of the whole dataToWrite array, so a null array fails here.
        byte[] dataLength = ((DataSerializer) ReaderContext.getProvider()).toBytes(dataToWrite.length, 3);

        // The header is 1 + 3 + 3 = 7 bytes; for example, file 2 at offset 0 with 16 data bytes
        // gives the file byte, three offset bytes and three length bytes.
        apdu.setCommandHeader(((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{fileNo, fileOffSet, dataLength}));
        apdu.setCommandData(dataToWrite);

        int step = stateIndex + 45;
        exchangeCounter = step % 128;

        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        int step = exchangeCounter + 17;
        int state = step % 128;
        stateIndex = state;

        // Starting from exchangeCounter 0, step is 17, which is odd, so writeAccess is tested
        // against 0x0E. The next test uses state 118, which is even, so readWriteAccess is also
        // tested against 0x0E.
        boolean writeRestricted = (step % 2 == 0) ? writeAccess != 0x56 : writeAccess != 0x0E;
        if (writeRestricted) {
            state += 101;
            int next = state % 128;
            exchangeCounter = next;
            // The stored mode is returned only if both tests pass; otherwise control falls through
            // to Plain.
            boolean readWriteRestricted = (state % 2 != 0) ? readWriteAccess != 0x25 : readWriteAccess != 0x0E;
            if (readWriteRestricted) {
                next += 19;
                stateIndex = next % 128;
                return communicationMode;
            }
        }

        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        int current = stateIndex;
        exchangeCounter = (current + 61) % 128;
        // Whatever the counters hold, the stored mode is returned only when neither access byte is
        // 0x0E.
        if (writeAccess != 0x0E) {
            exchangeCounter = (current + 21) % 128;
            if (readWriteAccess != 0x0E) {
                current += 81;
                exchangeCounter = current % 128;
                if (current % 2 != 0) {
                    int failure = 73 / 0;
                }
                return communicationMode;
            }
        }

        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        int step = stateIndex + 53;
        exchangeCounter = step % 128;

        byte[] responseCode = response.getResponseCode();

        if (step % 2 != 0) {

            // Both parity branches run the same status check before the command is marked
            // finished.
            Error.checkForISO7816Error(responseCode);

        } else {

            Error.checkForISO7816Error(responseCode);

        }

        // The execution-over flag is set only after the status check returns.
        setExecutionOver(true);

        int next = exchangeCounter + 49;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    @Override
    public boolean isAuthenticationRequired() {

        if (writeAccess != 0x0E) {
            int step = stateIndex + 27;
            exchangeCounter = step % 128;
            // The comparison value follows parity: with stateIndex 1, step is 28, which is even,
            // so readWriteAccess is tested against 0x0E; an odd step tests it against 0x08.
            boolean readWriteRestricted = (step % 2 != 0) ? readWriteAccess != 0x08 : readWriteAccess != 0x0E;
            if (readWriteRestricted) {
                return true;
            }
        }

        int next = exchangeCounter + 85;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            int failure = 26 / 0;
        }

        return false;
    }

    // Decodes an obfuscated string by reverse lookup in the character table.
    private static String decodeString(int paramInt, String paramString, int[] paramArrayOfInt, String paramString2)
    {
        byte[] aBuf = null;
        char[] cBuf = null;
        if (paramString2 != null)
            aBuf = paramString2.getBytes(StandardCharsets.ISO_8859_1);


        if (paramString != null)
            cBuf = paramString.toCharArray();

        char[] index = charTable;

        int n = key;
        // Takes paramString2's ISO-8859-1 bytes in reverse order, adds paramInt to each to index
        // charTable, and subtracts key.
        if (Flag1) {
            char[] readData = new char[aBuf.length];
            for (int i = 0; i < readData.length; i++) {
                int index256 = aBuf[(readData.length - 1 - i)] + paramInt;
                readData[i] = ((char) (index[index256] - n));
            }
            return String.valueOf(readData);
        }
        // Used only when Flag1 is false: reverses paramString's characters and subtracts paramInt,
        // rather than adding it, before the table lookup.
        if (Flag2) {
            exchangeCounter = ((stateIndex + 115) % 128);
            char[] readData = new char[cBuf.length];
            for (int j = 0; j < readData.length; j++)
            {
                stateIndex = ((exchangeCounter + 51) % 128);
                int z = stateIndex;
                if (z % 2 == 0){
                }
                int index256 = cBuf[(readData.length - 1 - j)] - paramInt;
                readData[j] = ((char) (index[index256] - n));
            }
            return String.valueOf(readData);
        }
        // Reached only when both flags are false: does the same lookup using the int array.
        char[] readData = new char[paramArrayOfInt.length];
        for (int k = 0; k < readData.length; k++)
        {
            stateIndex = ((exchangeCounter + 119) % 128);
            int local99 = stateIndex % 2;
            int index256 = paramArrayOfInt[(readData.length - 1 - k)] - paramInt;
            readData[k] = ((char)(index[index256] - n));
        }
        return String.valueOf(readData);
    }
}
