/*
 * Contract of one identification step: it is given a tag, then asked for a CardType, or told of a
 * runtime error.
 */
package app.desfire;

import android.nfc.Tag;

/** One step of {@code NfcReader.readTag}: it is given the tag, then asked for the card's type. */
public interface Listener {

    void onTag(Tag tag);

    /** The card's type, or {@link CardType#NONE} when this step does not know the card. */
    CardType process(ReaderContext context);

    /** A step failed with this error; the next step is asked. */
    void onError(RuntimeException error);
}
