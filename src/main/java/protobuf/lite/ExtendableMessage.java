/*
 * Keeps the fields a message does not parse. mergeFrom reads tags until the end of input or an
 * end-group tag, and parseUnknownField copies each field's raw bytes, tag included, into
 * unknownFields. writeTo and computeSize replay and count exactly those bytes, so a message with
 * no known fields writes back its input unchanged. equals and hashCode look only at the class and
 * the kept bytes, treating a null set and an empty set alike.
 */
package protobuf.lite;

import java.io.IOException;

/**
 * A message that keeps the fields it does not know in unknownFields and writes them back after
 * its own. One that declares no fields keeps every field so.
 */
public abstract class ExtendableMessage<M extends ExtendableMessage<M>> extends MessageLite {
    public UnknownFieldSet unknownFields;

    @Override
    public MessageLite mergeFrom(CodedInputStream cis) throws IOException {
        int tag;
        // parseUnknownField returns false at an end-group tag, which ends the loop just as end of
        // input does.
        while ((tag = cis.readTag()) != 0 && parseUnknownField(cis, tag)) {
        }
        return this;
    }

    @Override
    public void writeTo(CodedOutputStream cos) throws StreamWriter.ProtoException, StreamException {
        if (unknownFields != null) {
            unknownFields.writeTo(cos);
        }
    }

    @Override
    public int computeSize() {
        return unknownFields == null ? 0 : unknownFields.size();
    }

    /**
     * Keeps the field whose tag was just read, tag included. False at an end-group tag.
     */
    protected final boolean parseUnknownField(CodedInputStream cis, int tag) throws IOException {
        // The tag has already been consumed, so the start steps back by its encoded length;
        // position 7 after a one-byte tag gives start 6.
        int start = cis.getPosition() - CodedOutputStream.computeRawVarint32Size(tag);
        if (!cis.skipField(tag)) {
            return false;
        }
        // The set is created lazily, so a message with no unknown fields keeps null, which
        // computeSize counts as 0.
        if (unknownFields == null) {
            unknownFields = new UnknownFieldSet();
        }
        unknownFields.add(cis.getData(start, cis.getPosition() - start));
        return true;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        UnknownFieldSet others = ((ExtendableMessage<?>) other).unknownFields;
        if (unknownFields == null || unknownFields.isEmpty()) {
            return others == null || others.isEmpty();
        }
        return unknownFields.equals(others);
    }

    @Override
    public int hashCode() {
        // Null and empty sets hash the same, which keeps hashCode consistent with equals.
        return getClass().getName().hashCode() * 31 + (unknownFields == null || unknownFields.isEmpty() ? 0 : unknownFields.hashCode());
    }
}
