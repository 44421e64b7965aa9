/*
 * Defines a protobuf-style message with a version number, a string, a repeated list of SubMessage
 * entries, a nested RemoteService and three booleans. Each field is a nullable box, so null means
 * the field is absent. mergeFrom reads fields by wire tag into the current object. writeTo emits
 * the present fields in field-number order and then whatever the superclass writes. computeSize
 * mirrors writeTo byte for byte, so the two must change together. The constructor also creates the
 * SubMessage.emptyArray that both classes share.
 */
package protobuf.lite;

import java.io.IOException;

import network.ByteArrayEncoder;

public final class Envelope extends ExtendableMessage<Envelope> {
    public static volatile Envelope[] emptyItems;
    public String ExtraData;
    public SubMessage[] Items;

    public Integer ProtoVersion = null;
    public Boolean Flag1 = null;
    public RemoteService Srv1 = null;
    public Boolean Flag2 = null;
    public Boolean Flag3 = null;

    public Envelope() {
        // Shared empty array for the repeated field, created once
        if (SubMessage.emptyArray == null) {
            synchronized (ProtoUtil.LOCK) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an array. emptyArray being volatile lets readers that skip the
                // lock see the published array.
                if (SubMessage.emptyArray == null) {
                    SubMessage.emptyArray = new SubMessage[0];
                }
            }
        }
        ExtraData = null;
        // Items starts as the shared zero-length array rather than null, so writeTo and
        // computeSize skip it without allocating. mergeFrom builds a new array instead of writing
        // into the old one, so the shared array is not modified by parsing.
        Items = SubMessage.emptyArray;
        Flag1 = null;
        Srv1 = null;
        Flag2 = null;
        Flag3 = null;
        unknownFields = null;
        memoizedSize = -1;
    }

    @Override
    public final MessageLite mergeFrom(CodedInputStream cis) throws IOException {
        while (true) {
            // Each pass reads one tag and dispatches on its full value, which is field number
            // times eight plus wire type: 8, 18, 26, 32, 42, 48 and 56 are fields 1 to 7. A tag of
            // 0 returns the message. Any other tag goes to parseUnknownField, and a false result
            // from it stops parsing.
            int currentTag = cis.readTag();
            if (currentTag != 0) {
                if (currentTag != 8) {
                    if (currentTag != 18) {
                        if (currentTag != 26) {
                            if (currentTag != 32) {
                                if (currentTag != 42) {
                                    if (currentTag != 48) {
                                        if (currentTag != 56) {
                                            if (!parseUnknownField(cis, currentTag)) {
                                                break;
                                            }
                                        } else {
                                            Flag3 = cis.readBool();
                                        }
                                    } else {
                                        Flag2 = cis.readBool();
                                    }
                                } else {
                                    // A nested message already present is merged into rather than
                                    // replaced, so repeated occurrences of field 5 combine into
                                    // one RemoteService.
                                    if (Srv1 == null) {
                                        Srv1 = new RemoteService();
                                    }
                                    cis.readMessage(Srv1);
                                }
                            } else {
                                Flag1 = cis.readBool();
                            }
                        } else {
                            // length is used as the number of items to read in this run, starting
                            // with the one whose tag was just read. They are appended after any
                            // existing items in a freshly allocated array.
                            int length = ByteArrayEncoder.countRepeatedFields(cis, 26);
                            SubMessage[] items = this.Items;
                            int count = items == null ? 0 : items.length;
                            int total = length + count;
                            SubMessage[] newArr = new SubMessage[total];
                            if (count != 0) {
                                System.arraycopy(items, 0, newArr, 0, count);
                            }
                            int index = count;
                            // Every item but the last is followed by a readTag that consumes the
                            // next field-3 tag, so the run must be consecutive entries; the last
                            // item leaves the following tag for the outer loop. Example: 2
                            // existing items and length 3 give total 5, the loop fills slots 2 and
                            // 3, and slot 4 is filled below.
                            while (index < total - 1) {
                                SubMessage subMessage = new SubMessage();
                                newArr[index] = subMessage;
                                cis.readMessage(subMessage);
                                cis.readTag();
                                index++;
                            }
                            SubMessage lastMessage = new SubMessage();
                            newArr[index] = lastMessage;
                            cis.readMessage(lastMessage);
                            // If readMessage throws partway, Items still refers to the previous
                            // array, because the new one is stored only after every item has been
                            // read.
                            this.Items = newArr;
                        }
                    } else {
                        this.ExtraData = cis.readString();
                    }
                } else {
                    this.ProtoVersion = Integer.valueOf(cis.readInt32());
                }
            } else {
                return this;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputStream cos) throws StreamWriter.ProtoException, StreamException {
        // Fields go out in ascending field number, each only when non-null. Null entries inside
        // Items are skipped rather than written as empty messages. super.writeTo then adds
        // whatever the superclass holds.
        Integer version = this.ProtoVersion;
        if (version != null) {
            cos.writeInt32(1, version.intValue());
        }
        String extraData = this.ExtraData;
        if (extraData != null) {
            cos.writeString(2, extraData);
        }
        SubMessage[] items = this.Items;
        if (items != null && items.length > 0) {
            int i = 0;
            while (true) {
                SubMessage[] currentItems = this.Items;
                if (i >= currentItems.length) {
                    break;
                }
                SubMessage subMessage = currentItems[i];
                if (subMessage != null) {
                    cos.writeMessage(3, subMessage);
                }
                i++;
            }
        }
        Boolean flag1 = this.Flag1;
        if (flag1 != null) {
            cos.writeBool(4, flag1.booleanValue());
        }
        RemoteService remoteService = this.Srv1;
        if (remoteService != null) {
            cos.writeMessage(5, remoteService);
        }
        Boolean flag2 = this.Flag2;
        if (flag2 != null) {
            cos.writeBool(6, flag2.booleanValue());
        }
        Boolean flag3 = this.Flag3;
        if (flag3 != null) {
            cos.writeBool(7, flag3.booleanValue());
        }
        super.writeTo(cos);
    }

    @Override
    public final int computeSize() {
        // Starts from the superclass size and adds exactly what writeTo would emit, with the same
        // null checks and skipped null items. A field added to one method must be added to the
        // other.
        int size = super.computeSize();
        Integer version = this.ProtoVersion;
        if (version != null) {
            size += CodedOutputStream.computeInt32Size(1, version.intValue());
        }
        String extraData = this.ExtraData;
        if (extraData != null) {
            size += CodedOutputStream.computeStringSize(2, extraData);
        }
        SubMessage[] items = this.Items;
        if (items != null && items.length > 0) {
            int i = 0;
            while (true) {
                SubMessage[] currentItems = this.Items;
                if (i >= currentItems.length) {
                    break;
                }
                SubMessage subMessage = currentItems[i];
                if (subMessage != null) {
                    size += CodedOutputStream.computeMessageSize(3, subMessage);
                }
                i++;
            }
        }
        Boolean flag1 = this.Flag1;
        if (flag1 != null) {
            flag1.booleanValue();
            // A bool is encoded as a one-byte varint, so its size is the tag size plus 1 whatever
            // its value. Field 4's tag, 32, fits in one byte, giving 2.
            size += CodedOutputStream.computeTagSize(4) + 1;
        }
        RemoteService remoteService = this.Srv1;
        if (remoteService != null) {
            size += CodedOutputStream.computeMessageSize(5, remoteService);
        }
        Boolean flag2 = this.Flag2;
        if (flag2 != null) {
            flag2.booleanValue();
            size += CodedOutputStream.computeTagSize(6) + 1;
        }
        Boolean flag3 = this.Flag3;
        if (flag3 == null) {
            return size;
        }
        flag3.booleanValue();
        return size + CodedOutputStream.computeTagSize(7) + 1;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Envelope)) {
            return false;
        }
        Envelope o = (Envelope) other;
        Integer version = this.ProtoVersion;
        if (version == null) {
            if (o.ProtoVersion != null) {
                return false;
            }
        } else if (!version.equals(o.ProtoVersion)) {
            return false;
        }
        String extraData = this.ExtraData;
        if (extraData == null) {
            if (o.ExtraData != null) {
                return false;
            }
        } else if (!extraData.equals(o.ExtraData)) {
            return false;
        }
        if (!ProtoUtil.arraysEqual(this.Items, o.Items)) {
            return false;
        }
        Boolean flag1 = this.Flag1;
        if (flag1 == null) {
            if (o.Flag1 != null) {
                return false;
            }
        } else if (!flag1.equals(o.Flag1)) {
            return false;
        }
        RemoteService remoteService = this.Srv1;
        if (remoteService == null) {
            if (o.Srv1 != null) {
                return false;
            }
        } else if (!remoteService.equals(o.Srv1)) {
            return false;
        }
        Boolean flag2 = this.Flag2;
        if (flag2 == null) {
            if (o.Flag2 != null) {
                return false;
            }
        } else if (!flag2.equals(o.Flag2)) {
            return false;
        }
        Boolean flag3 = this.Flag3;
        if (flag3 == null) {
            if (o.Flag3 != null) {
                return false;
            }
        } else if (!flag3.equals(o.Flag3)) {
            return false;
        }
        UnknownFieldSet unknownFieldSet = this.unknownFields;
        // A null and an empty unknown-field set count as equal, so a parsed message with no
        // unknown data still equals a newly constructed one.
        if (unknownFieldSet == null || unknownFieldSet.isEmpty()) {
            UnknownFieldSet otherUnknownFields = o.unknownFields;
            return otherUnknownFields == null || otherUnknownFields.isEmpty();
        }
        return this.unknownFields.equals(o.unknownFields);
    }

    @Override
    public final int hashCode() {
        // Seeds with the class name hash and then folds in each field with a factor of 31, in the
        // same order equals checks them. Unknown fields add 0 when null or empty, which matches
        // equals, so equal messages hash alike.
        int result = (Envelope.class.getName().hashCode() + 527) * 31;
        Integer version = this.ProtoVersion;
        result = (result + (version == null ? 0 : version.hashCode())) * 31;
        String extraData = this.ExtraData;
        result = (result + (extraData == null ? 0 : extraData.hashCode())) * 31;
        result = (ProtoUtil.arrayHashCode(this.Items) + result) * 31;
        Boolean flag1 = this.Flag1;
        result = result + (flag1 == null ? 0 : flag1.hashCode());
        RemoteService remoteService = this.Srv1;
        result = (result * 31 + (remoteService == null ? 0 : remoteService.hashCode())) * 31;
        Boolean flag2 = this.Flag2;
        result = (result + (flag2 == null ? 0 : flag2.hashCode())) * 31;
        Boolean flag3 = this.Flag3;
        result = (result + (flag3 == null ? 0 : flag3.hashCode())) * 31;
        UnknownFieldSet unknownFieldSet = this.unknownFields;
        return result + (unknownFieldSet != null && !unknownFieldSet.isEmpty() ? this.unknownFields.hashCode() : 0);
    }
}
