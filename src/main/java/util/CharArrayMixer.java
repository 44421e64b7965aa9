/*
 * Each field is a header followed by its data. Fixed-size fields call writeHeader with their size,
 * while variable-size ones call beginObjectHeader, write the data, then call finishObjectHeader to
 * patch in the size.
 */
package util;

import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

/**
 * Writes safe-parcel fields (each one a header int holding the field id in its low 16 bits and the
 * size in its high 16 bits, or 0xFFFF and a separate size int), checks arguments and threads, and
 * serves as the analytics clock.
 */
public class CharArrayMixer {
    private static final int LONG_SIZE = 0xFFFF0000;

    public static void writeHeader(Parcel parcel, int id, int size) {
        // A size of exactly 0xFFFF would collide with the long-size marker, hence >=. For example,
        // id 2 with size 8 gives 0x00080002, while size 70000 gives 0xFFFF0002 followed by 70000.
        if (size >= 0xFFFF) {
            parcel.writeInt(LONG_SIZE | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    /** Writes a header with a size still to come and returns the position where the data starts. */
    public static int beginObjectHeader(Parcel parcel, int id) {
        parcel.writeInt(LONG_SIZE | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Fills in the size of the field begun at start. */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start minus 4 is the zero placeholder; for example, data from 16 to 36 writes 20 there
        // and returns to 36 for the next field.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                // SafeParcelReader.createString turns a size-0 header back into null; without
                // writeNull the field is left out entirely.
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginObjectHeader(parcel, id);
        parcel.writeString(value);
        finishObjectHeader(parcel, start);
    }

    public static String checkNotEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
