/*
 * Drives every MIFARE Prime command through repeated exchanges, taking authentication state and
 * ciphering from the shared secure messaging manager.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Runs a MIFARE Prime command: builds each APDU with the communication modes for the current authentication,
 * enciphers it with the current secure messaging, sends it (additional frames joined), deciphers the answer and
 * hands it to the command, until the command's execution is over.
 */
final class MIFAREPrimeCommandController {

    public static final MIFAREPrimeCommandController INS = new MIFAREPrimeCommandController();

    private MIFAREPrimeCommandController() {
    }

    public Object executeCommand(IMIFAREPrimeCommand command) {
        MFPSecureMessagingManager manager = MFPSecureMessagingManager.getIns();
        do {
            // Authentication state and ciphering are read again each round, so a change made while
            // handling one answer applies to the next frame.
            boolean isAuthenticated = manager.isAuthenticated();
            // No APDU format is passed; the commands shown ignore it.
            MIFAREPrimeAPDU apdu = command.generateAPDU(null);
            apdu.setCommandCommunicationMode(command.getCommandCommunicationMode(isAuthenticated));
            apdu.setResponseCommunicationMode(command.getResponseCommunicationMode(isAuthenticated));
            IMFPSecureMessagingType secureMessaging = manager.getSecureMessagingType();
            ResponseAPDU response = ChainingAwareMIFAREAPDUHandler.INS.transceive(
                    secureMessaging.encipherCommunicationData(apdu));
            command.handleResponse(secureMessaging.decipherCommunicationData(apdu, response));
        } while (!command.isExecutionOver());
        return command.returnResponse();
    }
}
