/*
 * Concrete session type that only passes its reader context up to the transceiver.
 */
package app.apdu;

import app.desfire.ReaderContext;

public class ApduSession extends ApduTransceiver {
    public ApduSession(ReaderContext readerContext) {
        super(readerContext);
    }
}
