/*
 * Reads and writes a message's object fields by finding the reflected Field whose
 * UNSAFE.objectFieldOffset matches the requested offset. The search skips static fields and covers
 * the class first, then each superclass. Every call repeats the search. When no field matches, an
 * IllegalArgumentException names the offset and the class.
 */
package protobuf.lite;

import java.lang.reflect.Field;

import network.ByteArrayEncoder;

/**
 * Reaches a message's field through java.lang.reflect: the field of the message's class (or a
 * superclass) that lies at the given offset.
 */
public final class ReflectionMemoryAccessor extends UnsafeMemoryAccessor {
    public ReflectionMemoryAccessor(ByteArrayEncoder encoder) {
        super(encoder);
    }

    private static Field fieldAt(Object message, long offset) {
        for (Class<?> type = message.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && UNSAFE.objectFieldOffset(field) == offset) {
                    // Opening access lets getObject and putObject reach private fields.
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("No field at offset " + offset + " in " + message.getClass().getName());
    }

    @Override
    protected Object getObject(Object message, long offset) {
        try {
            return fieldAt(message, offset).get(message);
        } catch (IllegalAccessException e) {
            // Access errors are rethrown unchecked, because these overrides declare no checked
            // exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void putObject(Object message, long offset, Object value) {
        try {
            fieldAt(message, offset).set(message, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
