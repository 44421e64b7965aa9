/*
 * Requests the card UID with a bare 90 51 00 00 command, encrypted in both directions after
 * authentication, and keeps only the first seven reply bytes.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

class MFPGetCardUIDCommand extends AbstractMIFAREPrimeCommand {
    private byte[] getCardUIDData;

    public MFPGetCardUIDCommand() {
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        return new MIFAREPrimeAPDU(
                (byte) 0x90,
                (byte) 0x51,
                (byte) 0x00, (byte) 0x00);
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        byte[] responseData = responseAPDU.getResponseData();
        // A 10-byte reply keeps bytes 0 to 6. A null reply, or one shorter than 7 bytes, leaves
        // getCardUIDData null.
        if (responseData != null && responseData.length >= 7) {
            this.getCardUIDData = Arrays.copyOfRange(responseData, 0, 7);
        }
        // The command is marked over even when no UID was kept, so callers must handle a null
        // result.
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public Object returnResponse() {
        return this.getCardUIDData;
    }
}
