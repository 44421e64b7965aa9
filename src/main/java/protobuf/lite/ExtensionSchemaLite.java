/*
 * Implements the extension schema for lite messages, whose extensions live in the extensions field
 * set of GeneratedMessageLite.ExtendedMessage. hasExtensions tells callers whether a message has
 * that type. getExtensions, makeImmutable and mutableCopy cast their argument to that type, so
 * they need a message that passes that check. makeImmutable and mutableCopy work as copy-on-write.
 * Once a set is frozen, the next request for a mutable set gives the message a clone and leaves
 * the frozen set untouched for anything still holding it.
 */
package protobuf.lite;

import java.util.Map;

public final class ExtensionSchemaLite extends ExtensionSchema<Object> {
    public ExtensionSchemaLite() {
    }

    @Override
    public final boolean hasExtensions(MessageDefault messageDefault) {
        return messageDefault instanceof GeneratedMessageLite.ExtendedMessage;
    }

    @Override
    public final FieldSet<Object> getExtensions(Object obj) {
        return ((GeneratedMessageLite.ExtendedMessage) obj).extensions;
    }

    @Override
    public final void makeImmutable(Object obj) {
        FieldSet<Object> fieldSet = ((GeneratedMessageLite.ExtendedMessage) obj).extensions;
        // The flag makes repeated calls harmless: an already frozen set is left as it is, and the
        // flag is set only after the underlying map has been frozen.
        if (!fieldSet.immutable) {
            fieldSet.fields.makeImmutable();
            fieldSet.immutable = true;
        }
    }

    @Override
    public final void parseExtensions(ProtoReader protoReader, Object obj, ExtensionRegistryLite extensionRegistryLite, FieldSet<Object> fieldSet) {
        throw new NoSuchMethodError();
    }

    @Override
    public final <UT, UB> UB mergeUnknownFields(ProtoReader protoReader, Object obj, ExtensionRegistryLite extensionRegistryLite, FieldSet<Object> fieldSet, UB ub, UnknownFieldHandler<UT, UB> unknownFieldHandler) {
        throw new NoSuchMethodError();
    }

    @Override
    public final int computeEntrySize(Map.Entry<?, ?> entry) {
        entry.getKey();
        throw new NoSuchMethodError();
    }

    @Override
    public final void serializeEntry(ProtoOutput protoOutput, Map.Entry<?, ?> entry) {
        entry.getKey();
        throw new NoSuchMethodError();
    }

    @Override
    public final Object findExtension(ExtensionRegistryLite extensionRegistryLite, MessageDefault messageDefault, int i) {
        // Registered extensions are keyed by the containing message's default instance together
        // with the field number.
        return extensionRegistryLite.extensions.get(new ExtensionRegistryLite.ExtensionKey(messageDefault, i));
    }

    @Override
    public final void writeExtensions(ServiceWrapper serviceWrapper, Object obj, ExtensionRegistryLite extensionRegistryLite, FieldSet<Object> fieldSet) {
        throw new NoSuchMethodError();
    }

    @Override
    public final FieldSet<Object> mutableCopy(Object obj) {
        GeneratedMessageLite.ExtendedMessage extendedMessage = (GeneratedMessageLite.ExtendedMessage) obj;
        FieldSet fieldSet = extendedMessage.extensions;
        // Copy on write: an immutable set is cloned before it is handed out
        if (fieldSet.immutable) {
            extendedMessage.extensions = fieldSet.clone();
        }
        return extendedMessage.extensions;
    }
}
