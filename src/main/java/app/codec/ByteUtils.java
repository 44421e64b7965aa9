/*
 * Two static helpers: one packs two bytes into a new two-element array, and one turns a hex string
 * into bytes through the reader context's shared provider.
 */
package app.codec;

import app.desfire.ReaderContext;
import codec.DataSerializer;

/** Static byte helpers of the reader side. */
public final class ByteUtils {

    public static byte[] ofPair(byte first, byte second) {
        return new byte[]{first, second};
    }

    public static byte[] hexToBytes(String hex) {
        return ((DataSerializer) ReaderContext.getProvider()).toBytes(hex);
    }
}
