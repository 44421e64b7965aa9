/*
 * describeContents is final and returns 0, so no subclass reports file descriptors among its
 * contents.
 */
package safeparcel;

import android.os.Parcelable;

/**
 * Base of the parcelables written field by field with util.CharArrayMixer and read back with
 * SafeParcelReader.
 */
public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
