package app.analytics;

import java.util.Objects;

/**
 * Value comparisons for analytics records.
 */
public final class ValueUtils {
    private ValueUtils() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
