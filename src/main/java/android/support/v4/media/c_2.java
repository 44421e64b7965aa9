package android.support.v4.media;

/**
 * Log text on a StringBuilder.
 */
public class c_2 {

    public static StringBuilder b(String prefix) {
        return new StringBuilder(prefix);
    }

    public static String a(String suffix, StringBuilder sb) {
        sb.append(suffix);
        return sb.toString();
    }

    public static StringBuilder c(String label, StringBuilder sb, int value) {
        sb.append(label);
        sb.append(value);
        return sb;
    }
}
