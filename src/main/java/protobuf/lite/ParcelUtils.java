/*
 * A one-int presence marker comes before every parcelable, so reader and writer must agree on
 * order. createParcelable gives null for marker 0 and otherwise lets creator read the object.
 */
package protobuf.lite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes and reads a nullable parcelable as binder calls do: an int 0 for null, else 1 and the
 * object.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    public static void writeParcelable(Parcel parcel, Parcelable parcelable) {
        if (parcelable == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        parcelable.writeToParcel(parcel, 0);
    }

    public static <T> T createParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
