/*
 * Looks up each full-runtime part by class name when this class initialises. Any Throwable,
 * including a missing class, yields null. Callers must therefore test GENERATED_LITE_CLASS,
 * FULL_UNKNOWN_SCHEMA and ALT_FULL_UNKNOWN_SCHEMA for null before use.
 */
package protobuf.lite;

/**
 * The unknown-field schemas, and the full runtime's message base class. The full runtime's parts
 * are null when that runtime is not on the class path.
 */
public final class SchemaUtil {
    public static final Class<?> GENERATED_LITE_CLASS = loadFullRuntimeClass("com.google.protobuf.GeneratedMessageV3");
    public static final UnknownFieldHandler<?, ?> LITE_UNKNOWN_SCHEMA = new UnknownFieldHandler<Object, Object>() {
    };
    public static final UnknownFieldHandler<?, ?> FULL_UNKNOWN_SCHEMA = loadFullSchema(false);
    public static final UnknownFieldHandler<?, ?> ALT_FULL_UNKNOWN_SCHEMA = loadFullSchema(true);

    private SchemaUtil() {
    }

    private static Class<?> loadFullRuntimeClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    // The full runtime's unknown-field schema for proto2 (false) or proto3 (true) messages
    private static UnknownFieldHandler<?, ?> loadFullSchema(boolean proto3) {
        try {
            Class<?> schemaClass = loadFullRuntimeClass("com.google.protobuf.UnknownFieldSetSchema");
            // When the class lookup gives null, getConstructor throws NullPointerException, and
            // the catch turns that into null too.
            return (UnknownFieldHandler<?, ?>) schemaClass.getConstructor(boolean.class).newInstance(proto3);
        } catch (Throwable t) {
            return null;
        }
    }
}
