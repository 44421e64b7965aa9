/*
 * Wraps the stored tag as MifareClassic and returns the type that MifareSignatureVerifier reports
 * for it.
 */
package app.desfire;

import android.nfc.tech.MifareClassic;

import app.mifare.MifareSignatureVerifier;

/** Identifies a MIFARE Classic tag through the MIFARE Classic reader. */
public class MifareTagReader extends AbstractTagOperation {

    @Override
    public CardType createReader(ReaderContext reader) {
        return new MifareSignatureVerifier(MifareClassic.get(tag)).getType();
    }
}
