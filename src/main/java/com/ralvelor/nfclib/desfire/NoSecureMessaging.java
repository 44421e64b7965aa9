/*
 * Pass-through ciphering used as a secure messaging type: both methods return the very object they
 * receive, so nothing is added, removed or checked.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The secure messaging while no authentication holds: commands and answers pass as they are.
 */
class NoSecureMessaging implements IMFPSecureMessagingType {

    @Override
    public MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU commandAPDU) {
        return commandAPDU;
    }

    @Override
    public ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU commandAPDU, ResponseAPDU responseAPDU) {
        return responseAPDU;
    }
}
