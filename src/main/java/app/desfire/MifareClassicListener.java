/*
 * Runs MifareSignatureVerifier's attestation on the stored tag and logs a failure to
 * ErrorReporter. It always returns NONE, so identification always moves on to the next step.
 */
package app.desfire;

import android.nfc.tech.MifareClassic;

import app.mifare.MifareSignatureVerifier;
import o2.ErrorReporter;

/**
 * Runs the originality check on a MIFARE Classic tag before it is identified, and reports a card that fails it.
 * It identifies nothing itself: the next step does.
 */
public class MifareClassicListener extends AbstractTagOperation {

    @Override
    public CardType createReader(ReaderContext reader) {
        if (!new MifareSignatureVerifier(MifareClassic.get(tag)).runAttestation()) {
            ErrorReporter.getInstance().log("MIFARE Classic originality check failed");
        }
        return CardType.NONE;
    }
}
