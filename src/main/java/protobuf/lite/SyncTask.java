/*
 * Holds, in public final fields set once by the constructor and never changed, the unknown-field
 * handler, extension schema and default instance that make up a message-set schema; it adds no
 * behavior of its own.
 */
package protobuf.lite;

/*
 * The message-set schema (messages whose fields are all extensions) that SchemaRegistry builds.
 * Like ServiceEvent, it holds the parts it is built from, so that a schema is handed out.
 */
public final class SyncTask<T> implements Schema<T> {
    public final UnknownFieldHandler<?, ?> unknownFieldHandler;
    public final ExtensionSchema<?> extensionSchema;
    public final MessageDefault defaultInstance;

    public SyncTask(UnknownFieldHandler<?, ?> unknownFieldHandler, ExtensionSchema<?> extensionSchema, MessageDefault defaultInstance) {
        this.unknownFieldHandler = unknownFieldHandler;
        this.extensionSchema = extensionSchema;
        this.defaultInstance = defaultInstance;
    }
}
