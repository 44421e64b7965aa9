/*
 * Defines a protobuf-style message with a TagInfo as field 1, a RemoteService as field 2, a
 * boolean as field 3 and a string as field 4, each nullable so that null means absent. mergeFrom
 * fills these fields from a CodedInputStream. writeTo and computeSize must agree on which fields
 * are present and in what order. equals and hashCode cover the same fields in the same order.
 * Envelope holds a repeated list of these and creates the shared emptyArray under ProtoUtil.LOCK;
 * this class never assigns it.
 */
package protobuf.lite;

import java.io.IOException;

public final class SubMessage extends ExtendableMessage<SubMessage> {
    public static volatile SubMessage[] emptyArray;
    public Boolean Iney;
    public String Label;
    public TagInfo MainInfo;
    public RemoteService secondSrv;

    /**
     * Fields start null, so a new instance writes no fields of its own, only what the superclass
     * adds.
     */
    public SubMessage() {
        this.MainInfo = null;
        this.secondSrv = null;
        this.Iney = null;
        this.Label = null;
        this.unknownFields = null;
        this.memoizedSize = -1;
    }

    @Override
    public final MessageLite mergeFrom(CodedInputStream codedInputStream) throws IOException {
        ExtendableMessage extendableMessage;
        while (true) {
            int readTag = codedInputStream.readTag();
            // Tags 10, 18, 24 and 34 are fields 1 to 4: length-delimited, length-delimited, varint
            // and length-delimited. A tag of 0 returns the message.
            if (readTag == 0) {
                return this;
            }
            if (readTag != 10) {
                if (readTag == 18) {
                    // The two nested-message branches only pick the target, creating it on first
                    // use, and share the readMessage call at the loop end. A repeated field 1 or 2
                    // therefore merges into the existing instance instead of replacing it. The
                    // scalar and unknown-field branches continue past that call.
                    if (this.secondSrv == null) {
                        this.secondSrv = new RemoteService();
                    }
                    extendableMessage = this.secondSrv;
                } else if (readTag == 24) {
                    this.Iney = Boolean.valueOf(codedInputStream.readBool());
                    continue;
                } else if (readTag != 34) {
                    // A false result from parseUnknownField ends parsing and returns the message
                    // as read so far.
                    if (!parseUnknownField(codedInputStream, readTag)) {
                        return this;
                    }
                    continue;
                } else {
                    this.Label = codedInputStream.readString();
                    continue;
                }
            } else {
                if (this.MainInfo == null) {
                    this.MainInfo = new TagInfo();
                }
                extendableMessage = this.MainInfo;
            }
            codedInputStream.readMessage(extendableMessage);
        }
    }

    @Override
    public final void writeTo(CodedOutputStream codedOutputStream) throws StreamWriter.ProtoException, StreamException {
        // Writes present fields in ascending field number, then super.writeTo adds the superclass
        // data.
        TagInfo tagInfo = this.MainInfo;
        if (tagInfo != null) {
            codedOutputStream.writeMessage(1, tagInfo);
        }
        RemoteService remoteService = this.secondSrv;
        if (remoteService != null) {
            codedOutputStream.writeMessage(2, remoteService);
        }
        Boolean bool = this.Iney;
        if (bool != null) {
            codedOutputStream.writeBool(3, bool.booleanValue());
        }
        String label = this.Label;
        if (label != null) {
            codedOutputStream.writeString(4, label);
        }
        super.writeTo(codedOutputStream);
    }

    @Override
    public final int computeSize() {
        // Mirrors writeTo, adding the same tag and payload size for each present field. A bool
        // costs its tag plus one byte; field 3's single-byte tag 24 gives 2.
        int size = super.computeSize();
        TagInfo tagInfo = this.MainInfo;
        if (tagInfo != null) {
            size += CodedOutputStream.computeMessageSize(1, tagInfo);
        }
        RemoteService remoteService = this.secondSrv;
        if (remoteService != null) {
            size += CodedOutputStream.computeMessageSize(2, remoteService);
        }
        Boolean bool = this.Iney;
        if (bool != null) {
            bool.booleanValue();
            size += CodedOutputStream.computeTagSize(3) + 1;
        }
        String label = this.Label;
        return label != null ? size + CodedOutputStream.computeStringSize(4, label) : size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SubMessage)) {
            return false;
        }
        SubMessage subMessage = (SubMessage) obj;
        // Fields are compared in writeTo order, with null matching only null.
        TagInfo tagInfo = this.MainInfo;
        if (tagInfo == null) {
            if (subMessage.MainInfo != null) {
                return false;
            }
        } else if (!tagInfo.equals(subMessage.MainInfo)) {
            return false;
        }
        RemoteService remoteService = this.secondSrv;
        if (remoteService == null) {
            if (subMessage.secondSrv != null) {
                return false;
            }
        } else if (!remoteService.equals(subMessage.secondSrv)) {
            return false;
        }
        Boolean bool = this.Iney;
        if (bool == null) {
            if (subMessage.Iney != null) {
                return false;
            }
        } else if (!bool.equals(subMessage.Iney)) {
            return false;
        }
        String label = this.Label;
        if (label == null) {
            if (subMessage.Label != null) {
                return false;
            }
        } else if (!label.equals(subMessage.Label)) {
            return false;
        }
        UnknownFieldSet unknownFieldSet = this.unknownFields;
        // Null and empty unknown-field sets are treated as equal, matching hashCode, which adds 0
        // for both.
        if (unknownFieldSet == null || unknownFieldSet.isEmpty()) {
            UnknownFieldSet otherUnknownFields = subMessage.unknownFields;
            return otherUnknownFields == null || otherUnknownFields.isEmpty();
        }
        return this.unknownFields.equals(subMessage.unknownFields);
    }

    @Override
    public final int hashCode() {
        // Seeded with the class name hash plus 527 and folded with 31 per field, in the same order
        // equals checks them, so equal messages hash alike.
        int result = SubMessage.class.getName().hashCode() + 527;
        TagInfo tagInfo = this.MainInfo;
        result = result * 31 + (tagInfo == null ? 0 : tagInfo.hashCode());
        RemoteService remoteService = this.secondSrv;
        result = (result * 31 + (remoteService == null ? 0 : remoteService.hashCode())) * 31;
        Boolean bool = this.Iney;
        result = (result + (bool == null ? 0 : bool.hashCode())) * 31;
        String label = this.Label;
        result = (result + (label == null ? 0 : label.hashCode())) * 31;
        UnknownFieldSet unknownFieldSet = this.unknownFields;
        return result + (unknownFieldSet != null && !unknownFieldSet.isEmpty() ? this.unknownFields.hashCode() : 0);
    }
}
