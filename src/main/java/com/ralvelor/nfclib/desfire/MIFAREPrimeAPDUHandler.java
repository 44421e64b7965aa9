/*
 * Plain transport for the command layer: raw command bytes go out through the stored reader, and
 * the reply bytes are parsed into a ResponseAPDU.
 */
package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.TransportWrapper;

/**
 * Sends APDUs through the reader transport of a reader context and parses the card's answer.
 */
class MIFAREPrimeAPDUHandler implements IMIFAREPrimeAPDUHandler {

    public static final MIFAREPrimeAPDUHandler INS = new MIFAREPrimeAPDUHandler();

    private TransportWrapper reader;

    MIFAREPrimeAPDUHandler() {
    }

    /**
     * Must be called before transceive; the shared INS instance keeps this one reader for all
     * callers.
     */
    public void setAPDUHandler(TransportWrapper reader) {
        this.reader = reader;
    }

    @Override
    public ResponseAPDU transceive(CommandAPDU commandAPDU) {
        return ResponseAPDU.parse(reader.transceive(commandAPDU.getBytes()));
    }
}
