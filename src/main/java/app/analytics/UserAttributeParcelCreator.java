/*
 * Rebuilds a UserAttributeParcel from a Parcel. It reads numbered fields up to the end offset
 * given by the object header, then passes them to the field-by-field constructor. Fields can
 * arrive in any order. Missing ones keep their defaults: type 0, timestamp 0 and null for
 * everything else. Unknown field ids are skipped.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;
import safeparcel.SafeParcelReader;

public final class UserAttributeParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int type = 0;
        String name = null;
        Long longValue = null;
        Float floatValue = null;
        String stringValue = null;
        String origin = null;
        Double doubleValue = null;
        long timestamp = 0;
        // Each field starts with an int header, which is passed on to the SafeParcelReader call
        // that reads that field.
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id
            switch (65535 & readInt) {
                case 1:
                    type = SafeParcelReader.readInt(parcel, readInt);
                    continue;
                case 2:
                    name = SafeParcelReader.createString(parcel, readInt);
                    continue;
                case 3:
                    timestamp = SafeParcelReader.readLong(parcel, readInt);
                    continue;
                case 4:
                    int longSize = SafeParcelReader.readSize(parcel, readInt);
                    // A size of 0 means the field was written empty and gives null; any other size
                    // goes through checkSize with 8 before the long is read.
                    if (longSize == 0) {
                        longValue = null;
                        break;
                    } else {
                        SafeParcelReader.checkSize(parcel, longSize, 8);
                        longValue = Long.valueOf(parcel.readLong());
                        break;
                    }
                case 5:
                    int floatSize = SafeParcelReader.readSize(parcel, readInt);
                    if (floatSize == 0) {
                        floatValue = null;
                        break;
                    } else {
                        // The float is read with an expected size of 4, and the constructor uses
                        // it only when type is 1.
                        SafeParcelReader.checkSize(parcel, floatSize, 4);
                        floatValue = Float.valueOf(parcel.readFloat());
                        break;
                    }
                case 6:
                    stringValue = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 7:
                    origin = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 8:
                    int doubleSize = SafeParcelReader.readSize(parcel, readInt);
                    if (doubleSize == 0) {
                        doubleValue = null;
                        break;
                    } else {
                        SafeParcelReader.checkSize(parcel, doubleSize, 8);
                        doubleValue = Double.valueOf(parcel.readDouble());
                        break;
                    }
                default:
                    // Skipping unknown ids lets parcels that carry extra fields still be read.
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    continue;
            }
        }
        // The read position is checked against the end offset before the object is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UserAttributeParcel(type, name, timestamp, longValue, floatValue, stringValue, origin, doubleValue);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of nulls of the given size.
        return new UserAttributeParcel[size];
    }
}
