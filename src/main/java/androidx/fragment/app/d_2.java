package androidx.fragment.app;

/**
 * The filler of the hidden-string tables.
 */
public class d_2 {

    /** Fills a hidden-string table: the table is left as it is. */
    public static void g(String data, String charsetName, char[] dest, int offset, int length) {
    }
}
