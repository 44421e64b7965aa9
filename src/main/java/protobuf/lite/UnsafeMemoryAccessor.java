/*
 * Reads and writes object references directly at a field offset, through the one Unsafe instance
 * loaded when the class initializes. Copying and clearing only move references and never copy the
 * referenced object.
 */
package protobuf.lite;

import java.lang.reflect.Field;
import java.util.List;

import network.ByteArrayEncoder;
import sun.misc.Unsafe;

/**
 * Reaches a message's field through sun.misc.Unsafe at the offset that Unsafe.objectFieldOffset
 * gives for it.
 */
public class UnsafeMemoryAccessor extends MemoryAccessor {
    /**
     * If loading fails, the IllegalStateException escapes class initialization as an
     * ExceptionInInitializerError.
     */
    static final Unsafe UNSAFE = loadUnsafe();

    public UnsafeMemoryAccessor(ByteArrayEncoder encoder) {
        super(encoder);
    }

    private static Unsafe loadUnsafe() {
        try {
            // Reads the private static theUnsafe field; setAccessible is needed because that field
            // is private.
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected Object getObject(Object message, long offset) {
        return UNSAFE.getObject(message, offset);
    }

    protected void putObject(Object message, long offset, Object value) {
        UNSAFE.putObject(message, offset, value);
    }

    @Override
    public void clearField(Object message, long offset) {
        putObject(message, offset, null);
    }

    @Override
    public <L> void copyObject(Object message, Object other, long offset) {
        // Afterwards both messages refer to the same object at this offset.
        putObject(message, offset, getObject(other, offset));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <L> List<L> getList(Object message, long offset) {
        return (List<L>) getObject(message, offset);
    }
}
