/*
 * Static helpers build one log line in a single StringBuilder. start creates it with a prefix, and
 * appendNumber adds a label and an int and returns the builder for more. end and endWithNumber add
 * the last part and return the full text.
 */
package android.support.v4.media;

/**
 * Log text on a StringBuilder.
 */
public class LogLine {

    public static StringBuilder start(String prefix) {
        return new StringBuilder(prefix);
    }

    public static String end(String suffix, StringBuilder sb) {
        sb.append(suffix);
        return sb.toString();
    }

    /** Appends a label and a number and returns the text. */
    public static String endWithNumber(String label, StringBuilder sb, int value) {
        sb.append(label);
        sb.append(value);
        return sb.toString();
    }

    public static StringBuilder appendNumber(String label, StringBuilder sb, int value) {
        sb.append(label);
        sb.append(value);
        return sb;
    }
}
