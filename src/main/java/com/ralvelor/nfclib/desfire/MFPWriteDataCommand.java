/*
 * Writes a byte array to a data file with INS 0x8D, splitting long payloads into several APDUs.
 * The remaining data and the next offset are kept in mutable fields between calls. Each
 * generateAPDU call validates the data, file number and offset, then sends up to 224 bytes when
 * MFPSecureMessagingManager reports authentication, or up to 248 bytes otherwise. It then advances
 * mOffset and trims mData to the unsent tail. isExecutionOver is set only when the final chunk
 * fits, and handleResponse passes it to setExecutionOver after the status check, so completion is
 * reported only after the last chunk's response. The communication modes and the authentication
 * flag are derived from writeAccess and readWriteAccess, mostly by comparison with 0x0E.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;
import java.util.Objects;

import app.desfire.ReaderContext;

import exceptions.ParameterException;

import util.BlockOps;

class MFPWriteDataCommand extends AbstractMIFAREPrimeCommand {
    // Counters driving the control-flow checks
    private static int counter = 0;
    private static int cursor = 1;

    private static char[] table = {};

    // Decodes an obfuscated string from the character table
    private static String decodeString(String obj, int[] params, boolean flag) {
        // The params array holds, in order: the start index in table, the char count, a value
        // subtracted from every char, and a rotation amount. Any Throwable thrown on the way is
        // rethrown unchanged through sneakyThrow.
        try {
            byte[] bytes = obj != null ? obj.getBytes("") : null;
            int index = 0;
            int start = params[0];
            int count = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = MFPWriteDataCommand.table;
            char[] charArray = new char[count];
            System.arraycopy(source, start, charArray, 0, count);
            if (bytes != null) {
                char[] temp3 = new char[count];
                char temp2 = '\0';
                // Each output char is twice the source char, plus 1 when the matching byte is 1,
                // minus the previous output char. For example, source 3 with byte 1 after an
                // output of 0 gives 7; the next source 4 with byte 0 then gives 8 - 7 = 1.
                for (int i2 = 0; i2 < count; i2++) {
                    int i1 = MFPWriteDataCommand.cursor + 113;
                    MFPWriteDataCommand.counter = i1 % 128;
                    if (bytes[i2] == 1) {
                        temp3[i2] = (char) ((charArray[i2] << 1) + 1 - temp2);
                    } else {
                        temp3[i2] = (char) ((charArray[i2] << 1) - temp2);
                    }
                    temp2 = temp3[i2];
                }
                charArray = temp3;
            }
            if (rotation > 0) {
                int i1 = MFPWriteDataCommand.counter + 121;
                MFPWriteDataCommand.cursor = i1 % 128;
                if (i1 % 2 == 0) {
                    char[] temp14 = new char[count];
                    System.arraycopy(charArray, 0, temp14, 1, count);
                    System.arraycopy(temp14, 0, charArray, count << rotation, rotation);
                    System.arraycopy(temp14, rotation, charArray, 1, count * rotation);
                } else {
                    // Rotates left by rotation places. With count 5 and rotation 2, split is 3;
                    // the first two chars move to positions 3 and 4 and the other three shift to
                    // the front, so abcde becomes cdeab.
                    char[] temp4 = new char[count];
                    System.arraycopy(charArray, 0, temp4, 0, count);
                    int split = count - rotation;
                    System.arraycopy(temp4, 0, charArray, split, rotation);
                    System.arraycopy(temp4, rotation, charArray, 0, split);
                }
            }
            if (flag) {
                char[] temp6 = new char[count];
                int index5 = 0;
                while (index5 < count) {
                    int temp2 = MFPWriteDataCommand.cursor + 55;
                    MFPWriteDataCommand.counter = temp2 % 128;
                    if (temp2 % 2 != 0) {
                        temp6[index5] = charArray[count / index5 - 1];
                        index5 += 103;
                        continue;
                    }
                    // Reverses the chars, so index 0 receives the last char.
                    temp6[index5] = charArray[count - index5 - 1];
                    index5++;
                }
                charArray = temp6;
            }
            if (shift > 0) {
                int pos2 = MFPWriteDataCommand.counter + 33;
                MFPWriteDataCommand.cursor = pos2 % 128;
                int parity = pos2 % 2;
                // Subtracts params[2], the same value as shift, from every char.
                for (; index < count; index++) {
                    charArray[index] -= params[2];
                }
            }
            return new String(charArray);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * This flag is set by generateAPDU only when it builds the last chunk, and handleResponse
     * reports it afterwards. generateAPDU must therefore be called before each handleResponse.
     */
    private boolean isExecutionOver;
    private final int mFileNumber;
    /**
     * mOffset and mData are advanced and trimmed by each split frame, so they always describe the
     * data not yet sent.
     */
    private int mOffset;
    private byte[] mData;
    private final MFPCard.CommunicationMode mCommunicationMode;
    private final byte writeAccess;
    private final byte readWriteAccess;

    /**
     * The data array is kept by reference until the first split, which replaces mData with copies
     * made by Arrays.copyOfRange.
     */
    public MFPWriteDataCommand(int fileNumber, int offset, byte[] data, MFPCard.CommunicationMode communicationMode, byte writeAccess, byte readWriteAccess) {
        super();
        this.mFileNumber = fileNumber;
        this.mOffset = offset;
        this.mData = data;
        this.mCommunicationMode = communicationMode;
        this.writeAccess = writeAccess;
        this.readWriteAccess = readWriteAccess;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        int n3 = MFPWriteDataCommand.cursor+43;
        MFPWriteDataCommand.counter = n3%128;

        if (n3 % 2 == 0) {
            byte[] data = this.mData;
            // Rejects null or empty data, a file number out of range, or a negative offset with
            // ParameterException before any APDU is built.
            if (data == null) {
                throw new ParameterException(decodeString("",  new int[]{}, true).intern());
            }
            if (data.length == 0) {
                throw new ParameterException(decodeString("",  new int[]{}, false).intern());
            }
            // The top bit is masked off before the range check. For example, 0x85 becomes 0x05 and
            // is accepted, while 0x40 stays above 0x1F and is rejected.
            int fileNumber = this.mFileNumber & 0x7F;
            if (fileNumber > 0x1F) {
                throw new ParameterException(decodeString("",  new int[]{}, true).intern());
            }
            if (this.mOffset < 0) {
                throw new ParameterException(decodeString("",  new int[]{}, false).intern());
            }
            // The authentication state is read again on every call, so it sets the chunk size for
            // each frame separately.
            boolean isAuthenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
            byte[] fullData = this.mData;
            // Authenticated path with more than 224 bytes: 224 bytes are sent now and the rest
            // wait for later calls. For example, 500 bytes at offset 0 go out as 224 bytes at
            // offset 0, then 224 at 224, then the final 52 at 448.
            if (isAuthenticated && fullData.length > 224) {
                // Split the command
                // command data
                this.mData = Arrays.copyOfRange(fullData, 0, 224);
                CommandAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x8D, (byte) 0x00, (byte) 0x00);
                BlockOps joiner = ReaderContext.getProvider();
                // command header
                byte[][] commandHeader = new byte[3][];
                commandHeader[0] = new byte[] { (byte) fileNumber };
                BlockOps offsetEncoder = ReaderContext.getProvider();
                int offset = this.mOffset;
                commandHeader[1] = ((DataSerializer) offsetEncoder).toBytes(offset, 3);
                BlockOps lengthEncoder = ReaderContext.getProvider();
                int length = this.mData.length;
                commandHeader[2] = ((DataSerializer) lengthEncoder).toBytes(length, 3);
                MIFAREPrimeAPDU apduCmd = (MIFAREPrimeAPDU) apdu.setCommandHeader(((DataSerializer) joiner).join(commandHeader))
                        .setCommandData(this.mData);

                // The offset advances by exactly the bytes just sent, so the next frame starts
                // where this one ended.
                this.mOffset += 224;
                this.mData = Arrays.copyOfRange(fullData, 224, fullData.length);
                int tmp6 = MFPWriteDataCommand.cursor + 79;
                MFPWriteDataCommand.counter = (tmp6) % 128;
                int fl = (tmp6) % 2;
                return apduCmd;
            }
            // Reached when the data fits in one frame: authenticated with at most 224 bytes, or
            // not authenticated with at most 248 bytes. This frame is therefore the last one.
            if (isAuthenticated || fullData.length <= 248) {
                this.isExecutionOver = true;
                CommandAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x8D, (byte) 0x00, (byte) 0x00);
                BlockOps joiner = ReaderContext.getProvider();
                // command header
                byte[][] commandHeader = new byte[3][];
                commandHeader[0] = new byte[] { (byte) fileNumber };
                BlockOps offsetEncoder = ReaderContext.getProvider();
                int offset = this.mOffset;
                commandHeader[1] = ((DataSerializer) offsetEncoder).toBytes(offset, 3);
                BlockOps lengthEncoder = ReaderContext.getProvider();
                int length = this.mData.length;
                commandHeader[2] = ((DataSerializer) lengthEncoder).toBytes(length, 3);
                // command data
                MIFAREPrimeAPDU apduCmd = (MIFAREPrimeAPDU) apdu.setCommandHeader(((DataSerializer) joiner).join(commandHeader))
                        .setCommandData(this.mData);
                int tmp5 = MFPWriteDataCommand.counter + 125;
                MFPWriteDataCommand.cursor = (tmp5) % 128;
                if ((tmp5) % 2 != 0) {
                    return apduCmd;
                }
                int trap = 80 / 0;
                return apduCmd;
            }
            // Split the command
            int offset = this.mOffset;
            // command data
            this.mData = Arrays.copyOfRange(fullData, 0, 248);
            // Unauthenticated path with more than 248 bytes. For example, 300 bytes at offset 0 go
            // out as 248 bytes at offset 0, leaving 52 bytes at offset 248 for the next call.
            CommandAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x8D, (byte) 0x00, (byte) 0x00);
            BlockOps joiner = ReaderContext.getProvider();
            // command header
            byte[][] commandHeader = new byte[3][];
            commandHeader[0] = new byte[] { (byte) fileNumber };
            commandHeader[1] = ((DataSerializer) ReaderContext.getProvider()).toBytes(offset, 3);
            BlockOps lengthEncoder = ReaderContext.getProvider();
            int length = this.mData.length;
            commandHeader[2] = ((DataSerializer) lengthEncoder).toBytes(length, 3);
            MIFAREPrimeAPDU apduCmd = (MIFAREPrimeAPDU) apdu.setCommandHeader(((DataSerializer) joiner).join(commandHeader))
                    .setCommandData(this.mData);

            this.mOffset = offset + 248;
            this.mData = Arrays.copyOfRange(fullData, 248, fullData.length);
            return apduCmd;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Returns the configured mode only when writeAccess is not 0x0E and readWriteAccess passes a
     * comparison chosen by parity. For example, with cursor 1, current + 15 is 16, which is even,
     * so readWriteAccess is compared with 0x0E: writeAccess 0x03 with readWriteAccess 0x0E gives
     * Plain.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        int current = MFPWriteDataCommand.cursor;
        int tmp = current + 91;
        MFPWriteDataCommand.counter = tmp % 128;
        int parity = tmp % 2;
        if (this.writeAccess != 0x0E) {
            current += 15;
            MFPWriteDataCommand.counter = current % 128;
            if ((current % 2 != 0) ? (this.readWriteAccess != 0x11) : (this.readWriteAccess != 0x0E)) {
                return mCommunicationMode;
            }
        }
        return MFPCard.CommunicationMode.Plain;
    }

    /**
     * Example: with cursor 1, tmp is 104, which is even, so writeAccess is compared with 0x0E.
     * Only when both access bytes differ from 0x0E is the configured mode used for the response.
     */
    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        int tmp = MFPWriteDataCommand.cursor + 103;
        int next = tmp % 128;
        MFPWriteDataCommand.counter = next;
        int parity = tmp % 2;
        if ((parity != 0) ? (this.writeAccess != 0x10) : (this.writeAccess != 0x0E)) {
            next += 71;
            int next2 = next % 128;
            MFPWriteDataCommand.cursor = next2;
            int parity2 = next % 2;
            if (this.readWriteAccess != 0x0E) {
                MFPCard.CommunicationMode rspCommMode = this.mCommunicationMode;
                next2 += 59;
                MFPWriteDataCommand.counter = next2 % 128;
                int parity3 = next2 % 2;
                return rspCommMode;
            }
        }
        return MFPCard.CommunicationMode.Plain;
    }

    /**
     * After the status word is checked, setExecutionOver receives the flag stored by the latest
     * generateAPDU call, so a response to an intermediate chunk leaves the command open.
     */
    @Override
    public void handleResponse(ResponseAPDU response) {
        int tmp2 = MFPWriteDataCommand.cursor + 93;
        MFPWriteDataCommand.counter = tmp2 % 128;
        boolean even = tmp2 % 2 == 0;
        byte[] responseCode = response.getResponseCode();
        if (even) {
            Error.checkForISO7816Error(responseCode);
            setExecutionOver(this.isExecutionOver);
        } else {
            Error.checkForISO7816Error(responseCode);
            setExecutionOver(this.isExecutionOver);
            int trap = 90 / 0;
        }
   }

    /**
     * True only when neither access byte is 0x0E; the counter updates here do not affect the
     * result.
     */
    @Override
    public boolean isAuthenticationRequired() {
        if (this.writeAccess != 0x0E) {
            int current = MFPWriteDataCommand.cursor;
            int temp1 = current + 29;
            MFPWriteDataCommand.counter = temp1 % 128;
            int parity = temp1 % 2;
            if (this.readWriteAccess != 0x0E) {
                current += 77;
                MFPWriteDataCommand.counter = current % 128;
                int parity2 = current % 2;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null, because a write has no result data beyond the status words.
     */
    @Override
    public Object returnResponse() {
        int temp = MFPWriteDataCommand.cursor + 105;
        int next = MFPWriteDataCommand.counter = temp % 128;
        int parity = temp % 2;
        int temp3 = next + 87;
        MFPWriteDataCommand.cursor = temp3 % 128;
        if (temp3 % 2 != 0) {
            return null;
        }
        throw null;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
