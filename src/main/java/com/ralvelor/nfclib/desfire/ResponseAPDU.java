/*
 * Represents a card response as a data payload plus a two-byte status word (SW1, SW2). parse takes
 * raw response bytes and treats the last two as the status and any bytes before them as the data.
 * Every method also updates two shared static counters, readerState and exchangeState, kept in
 * 0..127 by modulo 128, and the parity of a counter decides which branch runs. decryptString turns
 * encoded string literals into the messages and labels used by the constructors, parse and
 * toString.
 */
package com.ralvelor.nfclib.desfire;


import android.support.v4.media.ResponseFrame;

import java.util.Arrays;

import codec.DataSerializer;

import exceptions.AuthenticationException;

class ResponseAPDU {
    private final byte[] data;
    private final byte SW1;
    private final byte SW2;
    /**
     * XOR key for decryptString; after the cast to char only its low 16 bits reach the result.
     */
    private static long key = -1601548420586330160L;
    /**
     * Shared across all instances and calls; starts at 0, while exchangeState starts at 1.
     */
    private static int readerState = 0;
    private static int exchangeState = 1;

    /**
     * The first input character is the seed, so the output is one character shorter; a null or
     * empty input has no seed and throws at chars[0].
     */
    private static String decryptString(String encoded) {
        try {
            Object source = encoded;
            // With the starting exchangeState of 1, this gives 116, which is even, so the else
            // branch converts the input.
            readerState = (exchangeState + 115) % 128;
            if (readerState % 2 != 0) {
                // always throws ArithmeticException on this path
                int ignored = 92 / 0;
                int marker = encoded != null ? 45 : 59;
                if (marker != 59) {
                    source = encoded.toCharArray();
                }
            } else if (encoded != null) {
                source = encoded.toCharArray();
            }

            char[] chars = (char[]) source;
            char seed = chars[0];
            char[] decoded = new char[chars.length - 1];
            readerState = (exchangeState + 3) % 128;

            // each character is XORed with its position times the first character and the static key
            int index = 1;
            while (true) {
                if (index >= chars.length) {
                    break;
                }

                // The int and long XOR widens to long, and the casts keep only the low 16 bits;
                // for example, decoded[0] comes from chars[1] with index 1.
                decoded[index - 1] = ((char) (int) (chars[index] ^ index * seed ^ ResponseAPDU.key));
                ++index;
            }

            return new String(decoded);
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Keeps the given array reference without copying; data may be null.
     */
    public ResponseAPDU(byte[] data, byte sw1, byte sw2) {
        super();
        this.data = data;
        this.SW1 = sw1;
        this.SW2 = sw2;
    }

    /**
     * The status must be exactly two bytes; null or any other length raises
     * AuthenticationException.
     */
    public ResponseAPDU(byte[] data, byte[] statusWord) {
        super();
        if ((statusWord == null) || (statusWord.length != 2)) {
            throw new AuthenticationException(ResponseAPDU.decryptString("").intern());
        }

        this.data = data;
        this.SW1 = statusWord[0];
        this.SW2 = statusWord[1];
    }

    /**
     * Rejects null or input shorter than 2 bytes. For 5 bytes, dataLength is 3, data is raw[0..2]
     * and the status is raw[3..4]; exactly 2 bytes gives null data.
     */
    public static ResponseAPDU parse(byte[] raw) {
        int missing;
        if (raw != null) {
            missing = 0;
        } else {
            missing = 1;
        }

        ResponseAPDU response;
        if ((missing != 0) || (raw.length < 2)) {
            throw new AuthenticationException(ResponseAPDU.decryptString("").intern());
        }

        if (raw.length == 2) {
            response = new ResponseAPDU(null, raw[0], raw[1]);
        } else {
            int dataLength = raw.length - 2;
            // Copies are taken, so the response does not share storage with raw.
            response = new ResponseAPDU(Arrays.copyOfRange(raw, 0, dataLength), Arrays.copyOfRange(raw, dataLength, raw.length));
            ResponseAPDU.exchangeState = (ResponseAPDU.readerState + 9) % 128;
        }

        ResponseAPDU.readerState = (ResponseAPDU.exchangeState + 63) % 128;
        if (ResponseAPDU.readerState % 2 != 0) {
            try {
                // always throws ArithmeticException on this path
                int ignored = 84 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }

        return response;
    }

    public byte[] getResponseCode() {
        ResponseAPDU.exchangeState = (ResponseAPDU.readerState + 1) % 128;
        if (ResponseAPDU.exchangeState % 2 != 0) {
            // Returned when the counter is odd: the status word in SW1, SW2 order.
            return new byte[]{
                    this.SW1,
                    this.SW2
            };
        }

        byte[] result = new byte[3];
        result[1] = this.SW1;
        result[1] = this.SW2;
        return result;
    }

    public byte[] getResponseData() {
        ResponseAPDU.exchangeState = (ResponseAPDU.readerState + 115) % 128;
        ResponseAPDU.readerState = (ResponseAPDU.exchangeState + 121) % 128;
        if (ResponseAPDU.readerState % 2 != 0) {
            throw null;
        }

        // Null for a response that carried only a status word.
        return this.data;
    }

    public byte getSW1() {
        int previousReaderState = ResponseAPDU.readerState;
        ResponseAPDU.exchangeState = (previousReaderState + 93) % 128;
        // SW1 is read before the parity check decides the outcome.
        byte result = this.SW1;
        ResponseAPDU.exchangeState = (previousReaderState + 23) % 128;
        if (ResponseAPDU.exchangeState % 2 == 0) {
            try {
                // always throws ArithmeticException on this path
                int ignored = 20 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }

        return result;
    }

    public byte getSW2() {
        ResponseAPDU.exchangeState = (ResponseAPDU.readerState + 71) % 128;
        if (ResponseAPDU.exchangeState % 2 != 0) {
            // SW2 is returned only when the updated counter is odd.
            return this.SW2;
        }

        throw null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Passes a decoded label and the builder to DataSerializer.appendLabel, then formats the
        // payload with the returned serializer; the status bytes follow as one-byte arrays.
        builder.append(((DataSerializer) DataSerializer.appendLabel(ResponseAPDU.decryptString(""), builder)).format(this.data));
        builder.append(((DataSerializer) DataSerializer.appendLabel(ResponseAPDU.decryptString(""), builder)).format(new byte[]{this.SW1}));
        String result = ResponseFrame.appendAndBuild(ResponseAPDU.decryptString(""), builder.append(((DataSerializer) DataSerializer.appendLabel(ResponseAPDU.decryptString(""), builder)).format(new byte[]{this.SW2})));
        ResponseAPDU.readerState = (ResponseAPDU.exchangeState + 47) % 128;
        return result;
    }
}
