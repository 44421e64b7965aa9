/*
 * Builds the card command that overwrites bytes inside one record of a record file and reads back
 * only a status word. generateAPDU sends CLA 0x90 and INS 0xBA with a header of the file number,
 * record number, offset and data length, and the data as the command body.
 * isAuthenticationRequired decides from writeAccess and readWriteAccess whether authentication
 * applies. That answer selects whether the caller's communication mode or Plain is reported for
 * the command and the response. The static counter and cursor fields are shared by every instance,
 * and most methods rewrite them with arithmetic modulo 128.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Objects;

import app.desfire.ReaderContext;

import app.crypto.LogSink;

import codec.DataSerializer;

import util.Logger;
import util.BlockOps;

class MFPUpdateRecordCommand extends AbstractMIFAREPrimeCommand {
    private static final String TAG = "MFPUpdateRecordCommand";

    // Counters driving the control-flow checks
    private static int counter = 0;
    private static int cursor = 1;

    /**
     * decodeString clones this array before each use, so whatever DataSerializer.mix does to its
     * key argument affects only the copy.
     */
    private static int[] decodeKey = {};

    private final int fileNumber;
    private final int recordNumber;
    private final int offsetInRecord;
    private final byte[] dataToWrite;
    private final MFPCard.CommunicationMode communicationMode;
    /**
     * Access-right bytes that isAuthenticationRequired compares with 0x0E, or with 0x52 on one
     * branch, to decide whether the caller's communication mode is used instead of Plain.
     */
    private final byte writeAccess;
    private final byte readWriteAccess;
    final private Logger mLogger;

    // Decodes an obfuscated string from packed character pairs
    private static String decodeString(int[] data, int length) {
        int n = MFPUpdateRecordCommand.counter + 105;
        MFPUpdateRecordCommand.cursor = n % 128;
        char[] charArr;
        char[] decodeCharArray;
        int[] otherArr;
        if (n % 2 != 0) {
            charArr = new char[4];
            decodeCharArray = new char[data.length << 1];
            otherArr = MFPUpdateRecordCommand.decodeKey.clone();
        } else {
            charArr = new char[3];
            decodeCharArray = new char[data.length << 0];
            otherArr = MFPUpdateRecordCommand.decodeKey.clone();
        }
        // Each pair of ints yields four 16-bit chars: the high and low halves of each int. They
        // are mixed with the key copy and stored from twice the pair index, so the pair at index 2
        // fills output positions 4 to 7.
        for (int index = 0; index < data.length; index += 2) {
            int tmp = MFPUpdateRecordCommand.counter + 5;
            MFPUpdateRecordCommand.cursor = tmp % 128;
            int flag = tmp % 2;
            charArr[0] = (char) (data[index] >> 16);
            charArr[1] = (char) data[index];
            charArr[2] = (char) (data[index + 1] >> 16);
            charArr[3] = (char) data[index + 1];
            DataSerializer.mix(charArr, otherArr, false);
            int pos = index << 1;
            decodeCharArray[pos] = charArr[0];
            decodeCharArray[pos + 1] = charArr[1];
            decodeCharArray[pos + 2] = charArr[2];
            decodeCharArray[pos + 3] = charArr[3];
        }
        // Only the first length chars are returned, which trims any chars from the last pair that
        // are not needed.
        return new String(decodeCharArray, 0, length);
    }

    /**
     * The data array is kept by reference, so a caller that changes it before generateAPDU changes
     * what is sent. The logger is fetched once, here, from the DESFireLightContext singleton.
     */
    public MFPUpdateRecordCommand(int fileNumber, int recordNumber, int offsetInRecord, byte[] dataToWrite, MFPCard.CommunicationMode communicationMode, byte writeAccess, byte readWriteAccess) {
        super();
        this.fileNumber = fileNumber;
        this.recordNumber = recordNumber;
        this.offsetInRecord = offsetInRecord;
        this.dataToWrite = dataToWrite;
        this.communicationMode = communicationMode;
        this.writeAccess= writeAccess;
        this.readWriteAccess = readWriteAccess;
        mLogger = DESFireLightContext.getInstance().getLogger();
    }

    /**
     * The tag comes from decodeString with a length of 77 or 22, chosen by the parity of counter +
     * 17. The stored logger must also implement LogSink, or the cast throws ClassCastException.
     */
    private void logDebug(String msg) {
        int tmp1 = MFPUpdateRecordCommand.counter + 17;
        MFPUpdateRecordCommand.cursor = (tmp1) % 128;
        Logger logger;
        Logger.LogLevel level;
        String tag;
        if ((tmp1) % 2 == 0) {
            logger = this.mLogger;
            level = Logger.LogLevel.DEBUG;
            tag = decodeString(new int[]{}, 77);
        } else {
            logger = this.mLogger;
            level = Logger.LogLevel.DEBUG;
            tag = decodeString(new int[]{}, 22);
        }
        ((LogSink) logger).log(level, tag.intern(), msg);
        int tmp = MFPUpdateRecordCommand.cursor + 85;  MFPUpdateRecordCommand.counter = (tmp) % 128;
        int flag = (tmp) % 2;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xBA, (byte) 0x00, (byte) 0x00);
        // The cast keeps only the low 8 bits of the file number; for example, 0x101 is sent as
        // 0x01.
        final byte[] fileNumBytes = new byte[] { (byte) fileNumber };
        BlockOps provider = ReaderContext.getProvider();
        final byte[] recordNumBytes = ((DataSerializer) provider).toBytes(recordNumber, 3);
        BlockOps provider1 = ReaderContext.getProvider();
        final byte[] offsetNumBytes = ((DataSerializer) provider1).toBytes(offsetInRecord, 3);
        BlockOps provider2 = ReaderContext.getProvider();
        final byte[] dataLengthBytes = ((DataSerializer) provider2).toBytes(dataToWrite.length, 3);
        BlockOps provider3 = ReaderContext.getProvider();
        // The header is joined in this order: 1 file byte, then 3 bytes each for the record, the
        // offset and the length. For example, writing 5 bytes to file 2, record 0, offset 4 gives
        // a 10-byte header.
        byte[][] headerParts = { fileNumBytes, recordNumBytes, offsetNumBytes, dataLengthBytes };
        commandAPDU.setCommandHeader(((DataSerializer) provider3).join(headerParts));
        // The data goes out unchanged as the command body. Its length has already been encoded in
        // the header, so a null array fails earlier, at dataToWrite.length.
        commandAPDU.setCommandData(dataToWrite);
        int tmp3 = MFPUpdateRecordCommand.cursor + 93;
        MFPUpdateRecordCommand.counter = (tmp3) % 128;
        if ((tmp3) % 2 == 0) {
            return commandAPDU;
        }
        throw null;
    }

    /**
     * The result comes from isAuthenticationRequired: the configured mode when the access rights
     * call for authentication, otherwise Plain.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        if (isAuthenticationRequired()) {
            int tmp = MFPUpdateRecordCommand.counter + 125;
            MFPUpdateRecordCommand.cursor = (tmp) % 128;
            int flag = (tmp) % 2;
            return communicationMode;
        }
        MFPCard.CommunicationMode commMode = MFPCard.CommunicationMode.Plain;
        int tmp = MFPUpdateRecordCommand.cursor + 55;
        MFPUpdateRecordCommand.counter = (tmp) % 128;
        int flag = (tmp) % 2;
        return commMode;
    }

    /**
     * When the parity of cursor + 37 is even, this mirrors the command-side rule: the configured
     * mode when authentication is required, otherwise Plain.
     */
    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        int tmp = MFPUpdateRecordCommand.cursor + 37;
        MFPUpdateRecordCommand.counter = (tmp) % 128;
        if ((tmp) % 2 == 0) {
            if (isAuthenticationRequired()) {
                int current = MFPUpdateRecordCommand.counter;
                int tmp2 = current + 7;
                MFPUpdateRecordCommand.cursor = (tmp2) % 128;
                MFPCard.CommunicationMode commMode = this.communicationMode;
                if ((tmp2) % 2 == 0) {
                    int trap = 41 / 0;
                }
                current += 95;
                MFPUpdateRecordCommand.cursor = current % 128;
                if (current % 2 != 0) {
                    return commMode;
                }
                throw null;
            }
            return MFPCard.CommunicationMode.Plain;
        }
        isAuthenticationRequired();
        throw null;
    }

    /**
     * The status word is checked with Error.checkForISO7816Error before the command is marked
     * finished. This update is sent as one APDU with no further frames.
     */
    @Override
    public void handleResponse(ResponseAPDU response) {
        int tmp = MFPUpdateRecordCommand.cursor + 93;
        MFPUpdateRecordCommand.counter = (tmp) % 128;
        boolean flag = (tmp) % 2 != 0;
        byte[] scw = response.getResponseCode();
        if (flag) {
            Error.checkForISO7816Error(scw);
        } else {
            Error.checkForISO7816Error(scw);
        }
        setExecutionOver(true);
        int i51 = MFPUpdateRecordCommand.cursor + 55;
        MFPUpdateRecordCommand.counter = i51 % 128;
        if (i51 % 2 == 0) {
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Example: with counter 0, tmp is 17, which is odd, so writeAccess is compared with 0x0E. With
     * writeAccess 0x0E the result is false whatever readWriteAccess holds. With writeAccess 0x03
     * and readWriteAccess 0x01 it is true.
     */
    @Override
    public boolean isAuthenticationRequired() {
        int current = MFPUpdateRecordCommand.counter;
        int tmp = current + 17;
        MFPUpdateRecordCommand.cursor = tmp % 128;
        boolean writeRestricted = (tmp % 2 != 0) ? (this.writeAccess != 0x0E) : (this.writeAccess != 0x52);
        if (writeRestricted && this.readWriteAccess != 0x0E) {
            current += 21;
            MFPUpdateRecordCommand.cursor = current % 128;
            int flag = current % 2;
            return true;
        }
        return false;
    }

    /**
     * Always returns null, because an update yields no result data beyond the status word.
     */
    @Override
    public Object returnResponse() {
        int current = MFPUpdateRecordCommand.counter;
        int temp = current + 11;
        MFPUpdateRecordCommand.cursor = temp % 128;
        int flag = temp % 2;
        int temp2 = current + 41;
        MFPUpdateRecordCommand.cursor = temp2 % 128;
        int flag2 = temp2 % 2;
        return null;
    }
}
