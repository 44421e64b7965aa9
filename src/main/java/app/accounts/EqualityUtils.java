/*
 * Compares two objects with Objects.equals, so two nulls are equal and a single null is not.
 */
package app.accounts;

import java.util.Objects;

/**
 * Null-safe equality.
 */
public final class EqualityUtils {
    private EqualityUtils() {
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
