/*
 * Builds the get-file-settings command 90 F5 00 00 with the file number as its one header byte and
 * keeps the card's raw reply. It can run without authentication; both directions use MAC in an
 * authenticated session and Plain otherwise.
 */
package com.ralvelor.nfclib.desfire;

class MFPGetFileSettings extends AbstractMIFAREPrimeCommand {
    private final int fileNumber;
    private byte[] responseBytes;

    public MFPGetFileSettings(int fid) {
        // Kept as an int and narrowed only when the APDU is built, so 0x1F2 is sent as 0xF2.
        this.fileNumber = fid;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU(
                (byte) 0x90,
                (byte) 0xF5,
                (byte) 0, (byte) 0);
        commandAPDU.setCommandHeader(new byte[]{(byte)fileNumber});
        return commandAPDU;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        if (isAuthenticated)
            return MFPCard.CommunicationMode.MAC;
        else
            return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        if (isAuthenticated)
            return MFPCard.CommunicationMode.MAC;
        else
            return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        // A failing status throws before anything is stored, so responseBytes keeps its earlier
        // value and the command is not marked over.
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        byte[] respdata = responseAPDU.getResponseData();
        responseBytes = respdata;
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public Object returnResponse() {
        // null until handleResponse has run; otherwise it holds the unparsed settings bytes as
        // received.
        return responseBytes;
    }
}
