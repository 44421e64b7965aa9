/*
 * Appends a final suffix to a caller's StringBuilder and returns all of its text.
 */
package android.support.v4.media;

/**
 * Log text on a StringBuilder: append the last part and return the text.
 */
public class ResponseFrame {

    public static String appendAndBuild(String suffix, StringBuilder sb) {
        sb.append(suffix);
        return sb.toString();
    }
}
