package androidx.fragment.app;

import codec.DataSerializer;

/**
 * Log text on a StringBuilder, and the filler of the hidden-string tables.
 */
public class d_2 {

    /** Appends {@code data} in hex and returns the text. */
    public static String c(DataSerializer utility, byte[] data, StringBuilder sb) {
        sb.append(utility.toHex(data));
        return sb.toString();
    }

    /** Appends a label and a number and returns the text. */
    public static String e(String label, StringBuilder sb, int value) {
        sb.append(label);
        sb.append(value);
        return sb.toString();
    }

    /** Fills a hidden-string table: the table is left as it is. */
    public static void g(String data, String charsetName, char[] dest, int offset, int length) {
    }
}
