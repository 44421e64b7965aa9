/*
 * Implements BlockOps with byte helpers that keep no state: joining arrays, hex text,
 * little-endian integers, byte reversal, XOR, a one-bit shift and a one-byte rotation, key-version
 * bits, a CRC32, a CRC16 and checks of a trailing checksum. Many public methods only forward to
 * one core routine, so a change to concat, toHex, intToBytes, bytesToInt or reverse reaches every
 * alias. The verify methods pair a checksum with bytesToInt, so they rely on the same byte order
 * as intToBytes.
 */
package codec;

import java.util.Arrays;
import java.util.zip.CRC32;

import app.desfire.ReaderContext;
import util.BlockOps;

/**
 * The byte utility that {@code ReaderContext.getProvider()} hands out. Integers go to and from bytes least
 * significant byte first, as the cards keep them; hex text is upper case.
 */
public class DataSerializer implements BlockOps {
    // branch counters of the string-hiding machinery
    public static int opCounter = 1;
    public static int lastOpIndex;

    /**
     * Two passes: the first sums the lengths, counting null parts as empty, and the second copies
     * the parts in order; {01 02}, null, {03} gives {01 02 03}.
     */
    public byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part == null ? 0 : part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            if (part != null) {
                System.arraycopy(part, 0, result, offset, part.length);
                offset += part.length;
            }
        }
        return result;
    }

    /**
     * concatAll, join, concatenate and encodeFrame only forward to concat, so they share its
     * handling of null parts.
     */
    public byte[] concatAll(byte[]... parts) {
        return concat(parts);
    }

    public byte[] join(byte[]... parts) {
        return concat(parts);
    }

    public byte[] concatenate(byte[]... parts) {
        return concat(parts);
    }

    public byte[] encodeFrame(byte[]... parts) {
        return concat(parts);
    }

    public byte[] prepend(byte first, byte[] data) {
        // A null data array yields just the single byte; prepend(0x5A, {01, 02}) gives {5A 01 02}.
        return concat(new byte[]{first}, data);
    }

    public byte[] buildNativeCommand(byte command, byte[] data) {
        return prepend(command, data);
    }

    public byte[] buildCommand(byte command, byte[] data) {
        return prepend(command, data);
    }

    public byte[] prependAll(byte first, byte[]... parts) {
        return prepend(first, concat(parts));
    }

    public byte[] appendByte(byte[] data, byte last) {
        return concat(data, new byte[]{last});
    }

    public byte[] append(byte[] data, byte last) {
        return appendByte(data, last);
    }

    public byte[] appendOption(byte[] data, byte last) {
        return appendByte(data, last);
    }

    public String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The & 0xF mask removes the sign extension of b >> 4, so the byte -1 becomes "FF"
            // rather than a negative digit.
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }

    public String toHexString(byte[] data) {
        return toHex(data);
    }

    public String encodeHex(byte[] data) {
        return toHex(data);
    }

    public String getBinaryDump(byte[] data) {
        return toHex(data);
    }

    public String format(byte[] data) {
        return toHex(data);
    }

    public String encodeKey(byte[] data) {
        return toHex(data);
    }

    public String formatKey(byte[] data) {
        return toHex(data);
    }

    /** Hex text to bytes. */
    public byte[] toBytes(String hex) {
        // Reads pairs of hex digits: integer division drops an odd trailing character, and a
        // non-hex pair throws NumberFormatException. "0A1B" gives {0A 1B}, and "FF" casts 255 to
        // -1.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /** The lowest {@code length} bytes of {@code value}, least significant first. */
    public byte[] intToBytes(int value, int length) {
        byte[] result = new byte[length];
        // Bytes past the fourth stay zero: intToBytes(0x010203, 3) gives {03 02 01}, and length 5
        // gives {03 02 01 00 00}.
        for (int i = 0; i < length && i < 4; i++) {
            result[i] = (byte) (value >> (8 * i));
        }
        return result;
    }

    public byte[] toBytes(int value, int length) {
        return intToBytes(value, length);
    }

    public byte[] toFixedBytes(int value, int length) {
        return intToBytes(value, length);
    }

    public byte[] encodeInt(int value, int length) {
        return intToBytes(value, length);
    }

    public byte[] intToByteArray(int value, int length) {
        return intToBytes(value, length);
    }

    public byte[] encodeOffset(int value, int length) {
        return intToBytes(value, length);
    }

    /** Bytes, least significant first, to an int. */
    public int bytesToInt(byte[] data) {
        int value = 0;
        // Walks from the last of at most four bytes down to the first, so {03 02 01} gives
        // 0x010203. An empty array gives 0, and a fourth byte of 0x80 or more gives a negative
        // int.
        for (int i = Math.min(data.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public int toInt(byte[] data) {
        return bytesToInt(data);
    }

    public int decodeInt(byte[] data) {
        return bytesToInt(data);
    }

    public int length(byte[] data) {
        return bytesToInt(data);
    }

    public byte[] reverse(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[data.length - 1 - i];
        }
        return result;
    }

    public String encode(byte[] data) {
        return toHex(data);
    }

    public byte[] decode(byte[] data) {
        return reverse(data);
    }

    public byte[] encodeFileId(byte[] data) {
        return reverse(data);
    }

    public byte[] encodeIdentifier(byte[] data) {
        return reverse(data);
    }

    public byte[] xor(byte[] first, byte[] second) {
        // The result takes the first array's length. A shorter second array throws
        // ArrayIndexOutOfBoundsException, and the extra bytes of a longer one are ignored.
        byte[] result = new byte[first.length];
        for (int i = 0; i < first.length; i++) {
            result[i] = (byte) (first[i] ^ second[i]);
        }
        return result;
    }

    public byte[] xorBlocks(byte[] first, byte[] second) {
        return xor(first, second);
    }

    /** The whole array shifted left by one bit (a CMAC subkey step). */
    public byte[] shiftLeft(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Each byte takes in the top bit of the byte after it, and the top bit of byte 0 is
            // lost; {01 80} becomes {03 00}.
            int next = i + 1 < data.length ? (data[i + 1] & 0xFF) >>> 7 : 0;
            result[i] = (byte) ((data[i] << 1) | next);
        }
        return result;
    }

    public byte[] encryptBlock(byte[] data) {
        return shiftLeft(data);
    }

    /** The array rotated left by one byte. */
    public byte[] rotateLeft(byte[] data) {
        byte[] result = new byte[data.length];
        // An empty array makes this copy throw, so at least one byte is required; {01 02 03}
        // becomes {02 03 01}.
        System.arraycopy(data, 1, result, 0, data.length - 1);
        result[data.length - 1] = data[0];
        return result;
    }

    /** The CRC32 the cards use: CRC-32 with no final inversion. */
    public int computeChecksum(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        // CRC32.getValue applies the final inversion, so complementing it gives back the raw
        // register. For empty data getValue is 0, so the result is -1 (0xFFFFFFFF).
        return (int) ~crc.getValue();
    }

    /** Appends a label to a log text and hands back the byte utility for what follows. */
    public static BlockOps appendLabel(String label, StringBuilder sb) {
        sb.append(label);
        // The label is appended before the provider is fetched; the object returned comes from
        // ReaderContext, not from this instance.
        return ReaderContext.getProvider();
    }

    // The string-hiding machinery: these leave the data as it is.
    public static int shiftIndex(int index, char width) {
        return index;
    }

    public static int wrapIndex(int index, char width) {
        return index;
    }

    public static char[] decodeChars(long key, char[] chars) {
        return chars;
    }

    public static void mix(char[] chars, int[] keys, boolean decode) {
    }

    public static void transformPair(char[] pair, char a, char b, char c, char d) {
    }

    public static void scramble(char[] chars, char a, char b, char c, char d) {
    }

    /** Puts a key version into a DES key: bit 7 - i of the version becomes the low bit of byte i (i = 0..7). */
    public byte[] transform(byte[] key, byte version) {
        // Cloned, so the caller's key is never changed, and a key shorter than 8 bytes gets only
        // as many bits as it has bytes. With key bytes of 0xFF and version 0x01, bytes 0 to 6
        // become 0xFE and byte 7 stays 0xFF.
        byte[] result = key.clone();
        for (int i = 0; i < 8 && i < result.length; i++) {
            result[i] = (byte) (result[i] & 0xFE | (version >> 7 - i) & 1);
        }
        return result;
    }

    /** The CRC16 of native DESFire sessions (ISO/IEC 14443-3 type A, initial value 0x6363). */
    public int crc16(byte[] data) {
        int crc = 0x6363;
        for (byte b : data) {
            int ch = (b ^ crc) & 0xFF;
            // Each byte is folded into the register with the ISO 14443-3 type A update, and &
            // 0xFFFF keeps 16 bits; empty data returns the initial 0x6363.
            ch = (ch ^ ch << 4) & 0xFF;
            crc = (crc >> 8 ^ ch << 8 ^ ch << 3 ^ ch >> 4) & 0xFFFF;
        }
        return crc;
    }

    /** True when the last 4 bytes are the CRC32 (LSB first) of the bytes before them. */
    public boolean verifyMac(byte[] data) {
        // Input shorter than 4 bytes gives false before any copy is made, so a negative length
        // never reaches copyOf.
        int length = data.length - 4;
        return length >= 0 && computeChecksum(Arrays.copyOf(data, length)) == bytesToInt(Arrays.copyOfRange(data, length, data.length));
    }

    /** True when the last 2 bytes are the CRC16 (LSB first) of the bytes before them. */
    public boolean verifyCrc(byte[] data) {
        int length = data.length - 2;
        return length >= 0 && crc16(Arrays.copyOf(data, length)) == bytesToInt(Arrays.copyOfRange(data, length, data.length));
    }
}
