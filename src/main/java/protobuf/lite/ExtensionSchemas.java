/*
 * Holds the two extension schemas that SchemaRegistry chooses between. One is a lite schema built
 * directly; the other is a full-runtime schema loaded reflectively, which stays null when loading
 * fails.
 */
package protobuf.lite;

public final class ExtensionSchemas {
    // Null when the full protobuf runtime is not on the classpath
    private static ExtensionSchema<?> loadSchemaForFullRuntime() {
        try {
            return (ExtensionSchema) Class.forName("com.google.protobuf.ExtensionSchemaFull").getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            return null;
        }
    }

    public static final ExtensionSchema<?> fullSchema = loadSchemaForFullRuntime();
    public static final ExtensionSchema<?> LiteSchema = new ExtensionSchemaLite();
}
