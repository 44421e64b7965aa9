/*
 * The caller reads a header int and passes it here, and each reader consumes that field's size and
 * data so the position lands on the next header. validateObjectHeader and ensureAtEnd bracket the
 * whole object.
 */
package safeparcel;

import android.os.BadParcelableException;
import android.os.Parcel;

/**
 * Reads the fields that util.CharArrayMixer writes: a header int with the field id in its low 16
 * bits and the size in its high 16 bits (0xFFFF there means the size follows as its own int).
 */
public final class SafeParcelReader {
    private SafeParcelReader() {
    }

    public static int readSize(Parcel parcel, int header) {
        // For example, header 0x00040003 gives size 4, while header 0xFFFF0003 makes the size the
        // next int in the parcel, which is consumed.
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >>> 16) : parcel.readInt();
    }

    /** Reads the object header and returns the position where the object's fields end. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        // The size is read before the id is checked, so an extended size int is consumed even when
        // the header is rejected.
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if ((header & 0xFFFF) != 20293) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        // end below start catches a negative size or an int overflow of start plus size; for
        // example, start 8 and size 40 give end 48, which must not pass dataSize.
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static void checkSize(Parcel parcel, int size, int expected) {
        if (size != expected) {
            throw new BadParcelableException("Expected size " + expected + " got " + size + " (0x" + Integer.toHexString(size) + ")");
        }
    }

    public static int readInt(Parcel parcel, int header) {
        checkSize(parcel, readSize(parcel, header), 4);
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int header) {
        checkSize(parcel, readSize(parcel, header), 8);
        return parcel.readLong();
    }

    public static String createString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        // Seeking to start plus size skips anything after the string inside the field, so the next
        // header is read at the field's end; size 0 is the null marker that writeString writes.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }
}
