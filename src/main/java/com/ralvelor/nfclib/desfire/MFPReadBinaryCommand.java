/*
 * Builds an ISO 7816 READ BINARY frame (class 0x00, instruction 0xB0) for a transparent file. P1
 * carries either a short file identifier or the high offset bits, P2 the low offset byte, and the
 * expected-length byte the requested length. A bad offset or length, or any request for an
 * authenticated mode, raises ParameterException with messages built by decodeString.
 * handleResponse stores the returned data for returnResponse, and the static counters
 * sequenceIndex and sequenceNext are shared across instances and updated by most methods.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Objects;

import app.desfire.ReaderContext;

import exceptions.ParameterException;

/**
 * Reads data from a transparent file
 * 
 */
class MFPReadBinaryCommand
	extends AbstractMIFAREPrimeCommand
{
    /**
     * Shared by all instances; each update is taken modulo 128 from non-negative sums, so it stays
     * in 0..127.
     */
    private static int sequenceIndex;

    /**
     * Subtracted from each character in decodeString after shift has been added.
     */
    private static int charShift = 126;

    private static int sequenceNext = 1;

    /**
     * contains the id of the file
     */
    private byte[] fileId;

    /**
     * defines offset used in read operation
     */
    private final int offset;

    /**
     * defines length used in read operation
     */
    private final int length;

    /**
     * holds the response of this command
     */
    private byte[] isoReadResponse;


    /**
     * Shifts, rotates and optionally reverses the chars of an encoded string.
     */
    private static String decodeString(int rotation, boolean reverse, int shift, String encoded, int length)
    {
        // A null encoded string leaves chars null; otherwise its characters are copied out before
        // the loop.
        char[] chars = null;
        if (encoded != null)
        {
            sequenceNext = (sequenceIndex + 121) % 128;
            chars = encoded.toCharArray();
        }
        char[] decoded = new char[length];
        int index = 0;
        while (index < length)
        {
            int next = sequenceIndex + 13;
            sequenceNext = next % 128;
            if (next % 2 == 0)
            {
                decoded[index] = (char) (shift << chars[index]);
                decoded[index] <<= charShift;
                index += 46;
                continue;
            }
            // Each output character is the input character plus shift minus charShift, in char
            // arithmetic, so the result wraps modulo 65536.
            decoded[index] = (char) (chars[index] + shift);
            decoded[index] -= charShift;
            index++;
        }
        // Rotates left by rotation places. With length 5 and rotation 2, "abcde" becomes "cdeab":
        // the first rotation characters move to the tail and the rest shift to the front. A
        // rotation larger than length makes tail negative, and arraycopy then throws.
        if (rotation > 0)
        {
            sequenceNext = (sequenceIndex + 29) % 128;
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int tail = length - rotation;
            System.arraycopy(copy, 0, decoded, tail, rotation);
            System.arraycopy(copy, rotation, decoded, 0, tail);
        }
        // Reversal is applied after rotation, so swapping the two steps would give a different
        // string.
        if (reverse)
        {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++)
            {
                reversed[i] = decoded[length - i - 1];
            }
            decoded = reversed;
        }
        return new String(decoded);
    }


    /**
     * Constructor
     * 
     * @param fileId contains the id of the file
     * @param offset defines offset used in read operation
     * @param length defines length used in read operation
     */
    public MFPReadBinaryCommand(byte[] fileId, int offset, int length)
    {
        this.fileId = fileId;
        this.offset = offset;
        this.length = length;
    }


    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat)
    {
    	MIFAREPrimeAPDU r_APDU;
        byte ins = (byte) 0xB0;
        byte p1 = 0x00;
        byte p2 = 0x00;
        int temp;
        
        

        // Negative offsets are rejected before any frame is built.
        if (offset < 0)
        {
            throw new ParameterException(decodeString(36, false, 217,
                    "",
                    40).intern());
        }

        // A zero or negative length is rejected here as well.
        if (length <= 0)
        {
            throw new ParameterException(decodeString(24, true, 218,
                    "",
                    36).intern());
        }

        boolean hasFileId = false;
        // A null or an empty fileId both mean there is no short file identifier, so P1 carries
        // offset bits instead.
        if (null != fileId)
        {
            sequenceNext = (sequenceIndex + 93) % 128;
            hasFileId = fileId.length != 0;
        }

        if (hasFileId)
        {
            // The ID is passed through reverse, and the result replaces fileId before its second
            // byte is read, so the ID needs at least two bytes. P1 gets bit 0x80 plus the low five
            // bits of that byte, the ISO 7816 form for a short file identifier.
            fileId = ((DataSerializer) ReaderContext.getBlockOps()).reverse(fileId);
            p1 |=  (byte)((fileId[1] & 0x1F) |  0x80);
        }
        else
        {
           // Without a file ID, P1 holds offset bits 8 to 14. Offset 0x0123 gives P1 0x01 and P2
           // 0x23, and the mask drops bit 15, so 0x8123 also gives P1 0x01.
           temp = (byte) (offset >> 8);
            p1 |= (byte)temp & 127;
            sequenceIndex = (sequenceNext + 49) % 128;
        }
        
        // P2 is the low byte of the offset in both cases. With a file ID the high byte is dropped,
        // so offset 300 (0x12C) sends only P2 0x2C.
        p2 |=  (byte)(offset);

        // Length is cast to one byte: 256 becomes 0x00, which ISO 7816 reads as 256 expected
        // bytes, and 300 becomes 0x2C.
        r_APDU = new MIFAREPrimeAPDU((byte) 0x00, ins, p1, p2, (byte) length);
       
        return r_APDU;
    }


    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated)
    {
        int next = sequenceIndex + 87;
        sequenceNext = next % 128;
        if (next % 2 == 0)
        {
            int trap = 32 / 0;
        }

        // Authenticated sessions are refused with ParameterException; the command is only sent in
        // Plain.
        if (isAuthenticated)
        {
            throw new ParameterException(decodeString(9, false, 219,
                    "",
                    46).intern());
        }
        else
        {
            next = sequenceIndex + 85;
            sequenceNext = next % 128;
            if (next % 2 == 0)
            {
                int trap = 67 / 0;
            }
            return MFPCard.CommunicationMode.Plain;
        }
    }


    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated)
    {
        int next = sequenceNext + 19;
        sequenceIndex = next % 128;
        if (next % 2 != 0)
        {
            Objects.requireNonNull(null);
        }

        // The response direction follows the same rule: only an unauthenticated session, and so
        // Plain, is accepted.
        if (isAuthenticated)
        {
            throw new ParameterException(decodeString(9, false, 219,
                    "",
                    46).intern());
        }
        else
        {
            next = sequenceIndex + 45;
            sequenceNext = next % 128;
            if (next % 2 == 0)
            {
                throw new NullPointerException();
            }
            return MFPCard.CommunicationMode.Plain;
        }
    }


    @Override
    public void handleResponse(ResponseAPDU r_Apdu)
    {
        int next = sequenceNext + 83;
        sequenceIndex = next % 128;
        if (next % 2 != 0)
        {
            // Both branches do the same work: check the status word, mark the command finished,
            // then store the raw data.
            Error.checkForISO7816Error(r_Apdu.getResponseCode());
            setExecutionOver(true);
            isoReadResponse = r_Apdu.getResponseData();
        }
        else
        {
            Error.checkForISO7816Error(r_Apdu.getResponseCode());
            setExecutionOver(true);
            isoReadResponse = r_Apdu.getResponseData();
        }
    }


    @Override
    public Object returnResponse()
    {
        int current = sequenceIndex;
        sequenceNext = (current + 29) % 128;
        // Returns the stored array itself, or null when no response has been handled.
        byte[] response = isoReadResponse;
        int next = current + 25;
        sequenceNext = next % 128;
        if (next % 2 == 0)
        {
            Objects.requireNonNull(null);
        }
        return response;
    }


    @Override
    public boolean isAuthenticationRequired()
    {
        // READ BINARY never requests authentication; updating the counter is the only side effect.
        sequenceIndex = (sequenceNext + 29) % 128;
        return false;
    }

}
