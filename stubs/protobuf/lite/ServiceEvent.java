package protobuf.lite;

/*
 * Stand-in for the protobuf-lite message-schema engine (the schema built from a MessageInfo that
 * parses, merges and writes a message field by field). That engine would outgrow every caller in
 * this project; this plain stand-in only holds the parts SchemaRegistry builds it from, so that a
 * schema can be handed out. It reads and writes nothing.
 */
public final class ServiceEvent<T> implements Schema<T> {
    public final MessageInfo messageInfo;
    public final MessageFactories messageFactory;
    public final MemoryAccessor memoryAccessor;
    public final UnknownFieldHandler<?, ?> unknownFieldHandler;
    public final ExtensionSchema<?> extensionSchema;
    public final FieldValidator fieldValidator;

    private ServiceEvent(MessageInfo messageInfo, MessageFactories messageFactory, MemoryAccessor memoryAccessor, UnknownFieldHandler<?, ?> unknownFieldHandler, ExtensionSchema<?> extensionSchema, FieldValidator fieldValidator) {
        this.messageInfo = messageInfo;
        this.messageFactory = messageFactory;
        this.memoryAccessor = memoryAccessor;
        this.unknownFieldHandler = unknownFieldHandler;
        this.extensionSchema = extensionSchema;
        this.fieldValidator = fieldValidator;
    }

    public static <T> ServiceEvent<T> create(MessageInfo messageInfo, MessageFactories messageFactory, MemoryAccessor memoryAccessor, UnknownFieldHandler<?, ?> unknownFieldHandler, ExtensionSchema<?> extensionSchema, FieldValidator fieldValidator) {
        return new ServiceEvent<>(messageInfo, messageFactory, memoryAccessor, unknownFieldHandler, extensionSchema, fieldValidator);
    }
}
