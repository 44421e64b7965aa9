/*
 * Declares offset-based operations for clearing, copying and listing fields of a message object,
 * with two shared implementations. SchemaRegistry gives the unsafe one to lite schemas and the
 * reflection one to full schemas.
 */
package protobuf.lite;

import java.util.List;

import network.ByteArrayEncoder;

public abstract class MemoryAccessor {
    public static final MemoryAccessor reflection = new ReflectionMemoryAccessor(null);
    public static final MemoryAccessor unsafe = new UnsafeMemoryAccessor(null);

    public abstract void clearField(Object message, long offset);

    public abstract <L> void copyObject(Object message, Object other, long offset);

    public abstract <L> List<L> getList(Object message, long offset);

    public MemoryAccessor(ByteArrayEncoder encoder) {
    }
}
