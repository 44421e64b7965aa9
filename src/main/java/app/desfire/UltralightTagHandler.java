/*
 * Maps the MifareUltralight type that Android reports to a CardType: plain Ultralight and
 * Ultralight C are recognised, and any other type gives NONE.
 */
package app.desfire;

import android.nfc.tech.MifareUltralight;

/** Identifies a MIFARE Ultralight tag from the type the tag reports. */
public class UltralightTagHandler extends AbstractTagOperation {

    @Override
    public CardType createReader(ReaderContext reader) {
        // MifareUltralight.get returns null for a tag without Ultralight support, so this step
        // expects a tag that has it.
        switch (MifareUltralight.get(tag).getType()) {
            case MifareUltralight.TYPE_ULTRALIGHT:
                return CardType.MIFARE_ULTRALIGHT;
            case MifareUltralight.TYPE_ULTRALIGHT_C:
                return CardType.MIFARE_ULTRALIGHT_C;
            default:
                return CardType.NONE;
        }
    }
}
