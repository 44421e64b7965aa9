/*
 * Bundles the six parts a schema is made from into final fields. Instances come only from create,
 * which forwards its arguments to the private constructor without checking or copying them.
 */
package protobuf.lite;

/*
 * The message schema that SchemaRegistry builds from a MessageInfo. Parsing, merging and writing a
 * message field by field are not written: no caller in this project asks for them. It holds the
 * parts it is built from, so that a schema is handed out.
 */
public final class ServiceEvent<T> implements Schema<T> {
    public final MessageInfo messageInfo;
    public final MessageFactories messageFactory;
    public final MemoryAccessor memoryAccessor;
    public final UnknownFieldHandler<?, ?> unknownFieldHandler;
    public final ExtensionSchema<?> extensionSchema;
    public final FieldValidator fieldValidator;

    /**
     * Each argument is stored as given, nulls included, such as the full-runtime handlers that
     * SchemaUtil leaves null.
     */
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
