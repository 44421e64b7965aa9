/*
 * Checks UserAttributeParcel's parcel format and its constructor checks. A written attribute reads
 * back through CREATOR with type 2 for a long value. A parcel built by hand shows that the reader
 * skips an unknown field id and that type 1 takes its value from the float in field 5, returned as
 * a double. An int value or an empty name is refused.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.CharArrayMixer;

@RunWith(RobolectricTestRunner.class)
public class UserAttributeParcelTest {
    private static UserAttributeParcel readBack(Parcel parcel) {
        // The parcel is rewound before CREATOR reads it and recycled once the attribute is built.
        parcel.setDataPosition(0);
        UserAttributeParcel read = UserAttributeParcel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void writtenAttributeIsReadBackByItsCreator() {
        Parcel parcel = Parcel.obtain();
        new UserAttributeParcel("level", 1234L, 7L, "app").writeToParcel(parcel, 0);

        UserAttributeParcel read = readBack(parcel);
        assertEquals(2, read.type);
        assertEquals("level", read.name);
        assertEquals(1234L, read.timestamp);
        assertEquals(7L, read.getValue());
        assertEquals("app", read.origin);
        assertNull(read.doubleValue);
    }

    @Test
    public void unknownFieldsAreSkippedAndTypeOneTakesItsFloat() {
        Parcel parcel = Parcel.obtain();
        // The value returned here is handed to finishObjectHeader, which closes the object after
        // the fields are written.
        int start = CharArrayMixer.beginObjectHeader(parcel, 20293);
        CharArrayMixer.writeHeader(parcel, 1, 4);
        parcel.writeInt(1);
        // Field id 9 is unknown to the reader and must be skipped without disturbing the fields
        // after it.
        CharArrayMixer.writeString(parcel, 9, "from a newer writer", false);
        CharArrayMixer.writeHeader(parcel, 5, 4);
        parcel.writeFloat(2.5f);
        CharArrayMixer.writeString(parcel, 2, "score", false);
        CharArrayMixer.finishObjectHeader(parcel, start);

        UserAttributeParcel read = readBack(parcel);
        assertEquals("score", read.name);
        assertEquals(2.5, read.getValue());
    }

    @Test
    public void unsupportedValuesAndEmptyNamesAreRejected() {
        // 7 here is an int, not a long, and that alone makes the constructor refuse it.
        assertThrows(IllegalArgumentException.class, () -> new UserAttributeParcel("level", 1L, 7, "app"));
        assertThrows(IllegalArgumentException.class, () -> new UserAttributeParcel("", 1L, 7L, "app"));
    }
}
