/*
 * The LRP implementation changes the command APDU in place and advances the session command
 * counter each time a command passes through encipherCommunicationData.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The secure messaging of an authenticated session (or none): enciphers commands and deciphers answers
 * as their communication modes say.
 */
interface IMFPSecureMessagingType {

    MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU commandAPDU);

    ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU commandAPDU, ResponseAPDU responseAPDU);
}
