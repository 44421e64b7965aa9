package protobuf.lite;

/*
 * Stand-in for the protobuf-lite message-set schema engine (messages read in message-set wire
 * format, whose fields are all extensions). Like ServiceEvent, it only holds the parts that
 * SchemaRegistry builds it from, so that a schema can be handed out; it reads and writes nothing.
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
