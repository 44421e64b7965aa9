/*
 * A user attribute with a name, origin, type and timestamp, whose value is held as a Long, String
 * or Double and written into a Parcel as numbered fields. The Object constructor picks the value
 * field by runtime type. The field-by-field constructor takes values as read by
 * UserAttributeParcelCreator. getValue returns whichever value field is set.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;
import safeparcel.AbstractSafeParcelable;
import util.CharArrayMixer;

public final class UserAttributeParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<UserAttributeParcel> CREATOR = new UserAttributeParcelCreator();
    public final String name;
    public final String origin;
    public final int type;
    public final long timestamp;
    public final Long longValue;
    public final String stringValue;
    public final Double doubleValue;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header start is kept so finishObjectHeader can complete the header after all fields
        // are written.
        int headerStart = CharArrayMixer.beginObjectHeader(parcel, 20293);
        int typeValue = this.type;
        CharArrayMixer.writeHeader(parcel, 1, 4);
        parcel.writeInt(typeValue);
        CharArrayMixer.writeString(parcel, 2, this.name, false);
        long timestampValue = this.timestamp;
        CharArrayMixer.writeHeader(parcel, 3, 8);
        parcel.writeLong(timestampValue);
        Long longObject = this.longValue;
        // Null Long and Double values are left out of the parcel, so the reader keeps them null.
        if (longObject != null) {
            CharArrayMixer.writeHeader(parcel, 4, 8);
            parcel.writeLong(longObject.longValue());
        }
        // Field 5 is never written, so the float slot the creator can read is absent from parcels
        // made here.
        CharArrayMixer.writeString(parcel, 6, this.stringValue, false);
        CharArrayMixer.writeString(parcel, 7, this.origin, false);
        Double doubleObject = this.doubleValue;
        if (doubleObject != null) {
            CharArrayMixer.writeHeader(parcel, 8, 8);
            parcel.writeDouble(doubleObject.doubleValue());
        }
        CharArrayMixer.finishObjectHeader(parcel, headerStart);
    }

    public UserAttributeParcel(int type, String name, long timestamp, Long longValue, Float floatValue, String stringValue, String origin, Double doubleValue) {
        // For type 1 the double comes from the float, so a given double is dropped and a null
        // float leaves the double null; other types keep the given double and ignore the float.
        this.type = type;
        this.name = name;
        this.timestamp = timestamp;
        this.longValue = longValue;
        // Type 1 carries its numeric value as a float
        this.doubleValue = type == 1 ? floatValue != null ? Double.valueOf(floatValue.doubleValue())
                : null
                : doubleValue;
        this.stringValue = stringValue;
        this.origin = origin;
    }

    public UserAttributeParcel(String name, long timestamp, Object value, String origin) {
        CharArrayMixer.checkNotEmpty(name);
        // Attributes built from an object are always type 2.
        this.type = 2;
        this.name = name;
        this.timestamp = timestamp;
        this.origin = origin;
        // A null value leaves all three value fields null; Integer or Float values are rejected,
        // since only Long, String and Double are accepted.
        if (value != null) {
            if (value instanceof Long) {
                this.longValue = (Long) value;
                this.doubleValue = null;
                this.stringValue = null;
            } else if (value instanceof String) {
                this.stringValue = (String) value;
                this.longValue = null;
                this.doubleValue = null;
            } else if (value instanceof Double) {
                this.doubleValue = (Double) value;
                this.longValue = null;
                this.stringValue = null;
            } else {
                throw new IllegalArgumentException("User attribute given of un-supported type");
            }
        } else {
            this.longValue = null;
            this.doubleValue = null;
            this.stringValue = null;
        }
    }

    public UserAttributeParcel(UserAttributeRecord userAttributeRecord) {
        this(userAttributeRecord.name, userAttributeRecord.timestamp, userAttributeRecord.value,
                userAttributeRecord.origin);
    }

    public final Object getValue() {
        // The checks run Long, then Double, then String, so the first non-null field wins; for
        // example, a parcel holding both a long and a string returns the long.
        if (this.longValue != null) {
            return this.longValue;
        }
        if (this.doubleValue != null) {
            return this.doubleValue;
        }
        if (this.stringValue != null) {
            return this.stringValue;
        }
        return null;
    }
}
