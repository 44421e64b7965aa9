/*
 * The void overloads return at once, whatever block, keys or state hold; mix(long, char[]) ignores
 * its key and returns its argument.
 */
package codec;

/**
 * The string mixer of the string-hiding machinery: it leaves the data as it is.
 */
public class CharArrayMixer {

    public static void mix(char[] block, int[] keys, boolean decode) {
    }

    public static void transform(char[] block, int[] keys, boolean decode) {
    }

    public static void process(char[] block, int[] keys, boolean decode) {
    }

    public static void mix(char[] block, char[] state, int index) {
    }

    public static void step(char[] block, char[] state, int index) {
    }

    public static char[] mix(long key, char[] data) {
        // The same array object, not a copy.
        return data;
    }
}
