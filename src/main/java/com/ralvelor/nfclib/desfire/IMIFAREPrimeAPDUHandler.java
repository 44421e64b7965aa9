/*
 * The single exchange point between the command layer and the reader, one command per call.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Sends a command APDU to the card and returns its answer.
 */
interface IMIFAREPrimeAPDUHandler {

    ResponseAPDU transceive(CommandAPDU commandAPDU);
}
