package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.g_2;

/**
 * Sends APDUs through the reader transport of a reader context and parses the card's answer.
 */
class MIFAREPrimeAPDUHandler implements IMIFAREPrimeAPDUHandler {

    public static final MIFAREPrimeAPDUHandler INS = new MIFAREPrimeAPDUHandler();

    private g_2 reader;

    MIFAREPrimeAPDUHandler() {
    }

    public void setAPDUHandler(g_2 reader) {
        this.reader = reader;
    }

    @Override
    public ResponseAPDU transceive(CommandAPDU commandAPDU) {
        return ResponseAPDU.parse(reader.c(commandAPDU.getBytes()));
    }
}
