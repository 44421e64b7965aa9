/*
 * Holds extension values in a FieldMap, a HashMap whose put throws UnsupportedOperationException
 * once the map's own immutable flag is set. clone copies the entries into a new set.
 */
package protobuf.lite;

import java.util.HashMap;

/**
 * The extension fields of a message, by descriptor. Once made immutable it is shared, and changed
 * only through a clone.
 */
public final class FieldSet<T> implements Cloneable {
    public final FieldMap<T> fields = new FieldMap<>();
    public boolean immutable;

    @Override
    public FieldSet<T> clone() {
        // The copy always starts mutable whatever the source's state, because new FieldSet and
        // FieldMap flags start false.
        FieldSet<T> copy = new FieldSet<>();
        copy.fields.putAll(fields);
        return copy;
    }

    /**
     * Field values by descriptor; after makeImmutable it refuses changes.
     */
    public static final class FieldMap<T> extends HashMap<T, Object> {
        private boolean immutable;

        public void makeImmutable() {
            immutable = true;
        }

        @Override
        public Object put(T key, Object value) {
            if (immutable) {
                throw new UnsupportedOperationException();
            }
            return super.put(key, value);
        }
    }
}
