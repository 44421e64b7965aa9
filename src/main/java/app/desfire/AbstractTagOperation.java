/*
 * Base of the identification steps: it stores the tag given by onTag, hands process to
 * createReader, and reports a step's error to ErrorReporter under the step's class name. onTag
 * must come before process, since subclasses read tag.
 */
package app.desfire;

import android.nfc.Tag;

import o2.ErrorReporter;

/** A step of {@code NfcReader.readTag} that identifies the card on a tag: {@link #createReader} gives its type. */
public abstract class AbstractTagOperation implements Listener {
    public Tag tag;

    public abstract CardType createReader(ReaderContext reader);

    @Override
    public void onTag(Tag tag) {
        this.tag = tag;
    }

    @Override
    public CardType process(ReaderContext context) {
        return createReader(context);
    }

    @Override
    public void onError(RuntimeException error) {
        ErrorReporter.getInstance().log(getClass().getSimpleName() + ": " + error);
    }
}
