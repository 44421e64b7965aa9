/*
 * Hands out one lazily created shared instance, refusing with NfcIoException when NfcPolicy
 * reports no availability. decode rebuilds text from int arrays: each int holds two 16-bit chars,
 * high half first, and each pair of ints forms a four-char block. CharArrayMixer mixes every block
 * with a private copy of keys before the block is written out. The result is then cut to the
 * requested length.
 */
package app.apdu;

import codec.CharArrayMixer;
import exceptions.NfcIoException;
import policy.NfcPolicy;

import java.util.Objects;

public class StringDecoder {
    public static int[] keys;
    public static int seed = 1;
    public static StringDecoder instance;
    public static int index;

    static {
        initKeys();
        instance = null;
        int i = seed + 101;
        index = i % 128;
        if (i % 2 != 0) {
            Objects.requireNonNull(null);
            throw null;
        }
    }

    public static String decode(int[] array, int byteLength) {
        int step = seed + 105;
        index = step % 128;
        int parity = step % 2;
        char[] block = new char[4];
        // Two chars per int, so 4 ints give 8 chars; the array length must be even, since index i
        // + 1 is read.
        char[] output = new char[array.length << 1];
        // Mixing works on a clone, so the shared keys array is not handed to the mixer.
        int[] keyCopy = keys.clone();
        boolean mixFlag = false;
        for (int i = 0; (i < array.length ? 50 : 47) != 47; i += 2) {
            int tick = seed + 109;
            index = tick % 128;
            int tickParity = tick % 2;
            // Each pair of ints carries four chars, which are unscrambled in place
            block[0] = (char) (array[i] >> 16);
            block[1] = (char) array[i];
            block[2] = (char) (array[i + 1] >> 16);
            block[3] = (char) array[i + 1];
            CharArrayMixer.mix(block, keyCopy, mixFlag);
            char first = block[0];
            // Block i/2 lands at output offset 2i, for example ints 2 and 3 fill chars 4 to 7.
            int offset = i << 1;
            output[offset] = first;
            output[offset + 1] = block[1];
            output[offset + 2] = block[2];
            output[offset + 3] = block[3];
        }
        // byteLength must not exceed twice the array length, or the String constructor throws.
        return new String(output, 0, byteLength);
    }

    public static void initKeys() {
        keys = new int[]{};
    }

    public static StringDecoder getInstance() {
        int i = seed + 9;
        index = i % 128;
        if ((i % 2 != 0 ? 34 : 21) != 34) {
            if (!NfcPolicy.isAvailable()) {
                throw new NfcIoException(decode(new int[]{}, 71).intern());
            }
            StringDecoder stringDecoder = instance;
            // The first successful call creates the instance and later calls reuse it.
            if (stringDecoder == null) {
                StringDecoder created = new StringDecoder();
                instance = created;
                return created;
            }
            int next = index + 1;
            seed = next % 128;
            if (!((next % 2 == 0 ? (char) 'E' : 'W') != 'W')) {
                return stringDecoder;
            }
            throw null;
        }
        NfcPolicy.isAvailable();
        throw null;
    }
}
