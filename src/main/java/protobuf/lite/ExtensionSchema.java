/*
 * Abstract hooks through which a message schema reaches extension fields, keyed by descriptor type
 * T. For each message they fetch, freeze or copy a FieldSet. During parsing they look extensions
 * up in an ExtensionRegistryLite and place values into that set, or hand what cannot be placed to
 * an UnknownFieldHandler and return the updated unknown-field builder.
 */
package protobuf.lite;

import java.util.Map;

/**
 * How a schema reaches the extension fields of its messages; T is the extension descriptor type.
 */
public abstract class ExtensionSchema<T> {
    public abstract boolean hasExtensions(MessageDefault messageDefault);

    public abstract FieldSet<T> getExtensions(Object message);

    public abstract void makeImmutable(Object message);

    public abstract void parseExtensions(ProtoReader reader, Object extension, ExtensionRegistryLite registry, FieldSet<T> extensions);

    public abstract <UT, UB> UB mergeUnknownFields(ProtoReader reader, Object extension, ExtensionRegistryLite registry, FieldSet<T> extensions, UB unknownFields, UnknownFieldHandler<UT, UB> unknownFieldHandler);

    public abstract int computeEntrySize(Map.Entry<?, ?> entry);

    public abstract void serializeEntry(ProtoOutput output, Map.Entry<?, ?> entry);

    public abstract Object findExtension(ExtensionRegistryLite registry, MessageDefault messageDefault, int fieldNumber);

    public abstract void writeExtensions(ServiceWrapper data, Object extension, ExtensionRegistryLite registry, FieldSet<T> extensions);

    public abstract FieldSet<T> mutableCopy(Object message);
}
