/*
 * The two communication-mode methods take the authentication state, so a command's mode may depend
 * on whether the session is authenticated. Once isExecutionOver turns true, returnResponse gives
 * the collected result.
 */
package com.ralvelor.nfclib.desfire;

/**
 * A command of the MIFARE Prime command layer, run by {@link MIFAREPrimeCommandController}: it builds its APDU,
 * names the communication modes of its command and response, and reads the answer, frame by frame, until
 * its execution is over.
 */
interface IMIFAREPrimeCommand {

    MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format);

    MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated);

    MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated);

    void handleResponse(ResponseAPDU response);

    Object returnResponse();

    boolean isAuthenticationRequired();

    boolean isExecutionOver();
}
