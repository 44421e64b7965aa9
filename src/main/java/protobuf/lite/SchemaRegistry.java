/*
 * Builds and caches one Schema per message class. getSchema checks the concurrent cache first,
 * then validates the class and asks the factory for its MessageInfo. It picks a builder based on
 * whether that info reports proto3 and whether the class extends GeneratedMessageLite. Lite
 * schemas use the lite extension schema, and the non-proto3 ones use the unsafe memory accessor.
 * Full schemas need the reflectively loaded full extension schema and fail with
 * IllegalStateException when it is absent; the non-proto3 ones use reflection.
 */
package protobuf.lite;

import java.nio.charset.Charset;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class SchemaRegistry {
    public static final SchemaRegistry INSTANCE = new SchemaRegistry();
    public final MessageInfoFactory factory = new MessageSchemaFactory();
    public final ConcurrentMap<Class<?>, Schema<?>> schemaCache = new ConcurrentHashMap<>();

    public final <T> Schema<T> getSchemaFor(T t) {
        // Looks up by the runtime class of the instance, so a subclass gets its own schema. A null
        // argument throws NullPointerException from getClass.
        return getSchema((Class) t.getClass());
    }

    public final <T> Schema<T> getSchema(Class<T> cls) {
        Charset charset = Internal.CHARSET;
        Objects.requireNonNull(cls, "messageType");
        Schema<T> schema = (Schema<T>) this.schemaCache.get(cls);
        if (schema != null) {
            return schema;
        }
        MessageSchemaFactory messageSchemaFactory = (MessageSchemaFactory) this.factory;
        Class<?> generatedClass = SchemaUtil.GENERATED_LITE_CLASS;
        // A class that does not extend GeneratedMessageLite is accepted only when
        // SchemaUtil.GENERATED_LITE_CLASS is null or a supertype of it. Otherwise it is rejected
        // before any MessageInfo is built.
        if (!GeneratedMessageLite.class.isAssignableFrom(cls)) {
            Class<?> baseClass = SchemaUtil.GENERATED_LITE_CLASS;
            if (!(baseClass == null || baseClass.isAssignableFrom(cls))) {
                throw new IllegalArgumentException("Message classes must extend GeneratedMessage or GeneratedMessageLite");
            }
        }
        MessageInfo messageInfo = messageSchemaFactory.messageInfoFactory.getMessageInfo(cls);
        boolean isLite = GeneratedMessageLite.class.isAssignableFrom(cls);
        Schema create;
        if (messageInfo.isProto3()) {
            if (isLite) {
                create = new SyncTask<>(SchemaUtil.LITE_UNKNOWN_SCHEMA, ExtensionSchemas.LiteSchema, messageInfo.getDefaultInstance());
            } else {
                ExtensionSchema<?> fullSchema = ExtensionSchemas.fullSchema;
                if (fullSchema == null) {
                    throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
                }
                create = new SyncTask<>(SchemaUtil.FULL_UNKNOWN_SCHEMA, fullSchema, messageInfo.getDefaultInstance());
            }
        } else if (isLite) {
            // For non-proto3 lite messages, only syntax 1 is built with an extension schema; any
            // other syntax value passes null.
            if (messageInfo.getSyntax() == 1) {
                create = ServiceEvent.create(messageInfo, MessageFactories.LITE, MemoryAccessor.unsafe, SchemaUtil.LITE_UNKNOWN_SCHEMA, ExtensionSchemas.LiteSchema, FieldValidator.LITE);
            } else {
                create = ServiceEvent.create(messageInfo, MessageFactories.LITE, MemoryAccessor.unsafe, SchemaUtil.LITE_UNKNOWN_SCHEMA, null, FieldValidator.LITE);
            }
        } else if (messageInfo.getSyntax() == 1) {
            ExtensionSchema<?> fullSchema = ExtensionSchemas.fullSchema;
            if (fullSchema == null) {
                throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
            }
            create = ServiceEvent.create(messageInfo, MessageFactories.FULL, MemoryAccessor.reflection, SchemaUtil.FULL_UNKNOWN_SCHEMA, fullSchema, FieldValidator.FULL);
        } else {
            create = ServiceEvent.create(messageInfo, MessageFactories.FULL, MemoryAccessor.reflection, SchemaUtil.ALT_FULL_UNKNOWN_SCHEMA, null, FieldValidator.FULL);
        }
        // Two threads can build schemas for the same class at once. putIfAbsent keeps whichever
        // was stored first and every caller returns that one, so the other instance is dropped and
        // each class maps to a single shared schema.
        Schema<T> putIfAbsent = (Schema<T>) this.schemaCache.putIfAbsent(cls, create);
        return putIfAbsent != null ? putIfAbsent : create;
    }

    public SchemaRegistry() {
    }
}
