/*
 * Treats a null array and an array of only nulls as empty, so both equal a zero-length array; for
 * example, {a, null, b} equals {a, b}. present copies the non-null elements into a list, and that
 * list's equals and hashCode do the element-by-element work.
 */
package protobuf.lite;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared helpers of the nano messages. Repeated fields compare and hash by their non-null
 * elements, in order, as only those are written.
 */
public final class ProtoUtil {
    public static final Object LOCK = new Object();

    private ProtoUtil() {
    }

    public static boolean arraysEqual(Object[] a, Object[] b) {
        return present(a).equals(present(b));
    }

    public static int arrayHashCode(Object[] a) {
        return present(a).hashCode();
    }

    private static List<Object> present(Object[] array) {
        List<Object> list = new ArrayList<>();
        if (array != null) {
            for (Object element : array) {
                if (element != null) {
                    list.add(element);
                }
            }
        }
        return list;
    }
}
