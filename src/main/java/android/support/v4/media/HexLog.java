/*
 * Two helpers build log text in a caller's StringBuilder. label appends text and returns the
 * BlockOps from ReaderContext.getProvider(). hex appends a DataSerializer's hex form of the bytes
 * and returns all the text so far.
 */
package android.support.v4.media;

import app.desfire.ReaderContext;
import codec.DataSerializer;
import util.BlockOps;

/**
 * Log text on a StringBuilder: append a label, or a label and bytes in hex.
 */
public class HexLog {

    /** Appends {@code label} and hands back the byte utility for the bytes that follow it. */
    public static BlockOps label(String label, StringBuilder sb) {
        sb.append(label);
        return ReaderContext.getProvider();
    }

    /** Appends {@code data} in hex and returns the text. */
    public static String hex(DataSerializer utility, byte[] data, StringBuilder sb) {
        sb.append(utility.toHex(data));
        return sb.toString();
    }
}
