/*
 * Builds the commit-reader-ID command, a fixed 90 C8 00 00 header with the TMRI bytes given at
 * construction as command data, and keeps the card's raw reply. Authentication is required, and
 * both directions use MAC mode whatever the authentication flag says.
 */
package com.ralvelor.nfclib.desfire;

class MFPCommitReaderIdCommand extends AbstractMIFAREPrimeCommand {
    private byte[] commitReaderIdResponse;
    /**
     * Held by reference, not copied, so changes the caller makes to the array before generateAPDU
     * runs appear in the sent data.
     */
    private final byte[] mTMRI;

    public MFPCommitReaderIdCommand(byte[] tmri) {
        mTMRI = tmri;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        return (MIFAREPrimeAPDU) new MIFAREPrimeAPDU(
                (byte) 0x90,
                (byte) 0xC8,
                (byte) 0x00,
                (byte) 0x00
        ).setCommandData(mTMRI);
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        return MFPCard.CommunicationMode.MAC;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        return MFPCard.CommunicationMode.MAC;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        // The status check comes first, so a failing reply throws before the command is marked
        // over and the stored response stays null.
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        setExecutionOver(true);
        commitReaderIdResponse = responseAPDU.getResponseData();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public Object returnResponse() {
        return commitReaderIdResponse;
    }
}
