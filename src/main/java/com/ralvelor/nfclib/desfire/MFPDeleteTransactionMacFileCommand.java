/*
 * Builds the delete-transaction-MAC-file command 90 DF 00 00 whose only header byte is the file
 * number. It requires authentication, is sent with a MAC, and stores the plain reply for
 * returnResponse.
 */
package com.ralvelor.nfclib.desfire;

class MFPDeleteTransactionMacFileCommand extends AbstractMIFAREPrimeCommand {
    private byte[] deleteTmacResponse;
    private final byte mFileNumber;


    public MFPDeleteTransactionMacFileCommand(int fid) {
        // Narrowed to the low 8 bits, so fid 0x10F is sent as 0x0F.
        this.mFileNumber = (byte) fid;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU(
                (byte) 0x90,
                (byte) 0xDF,
                (byte) 0, (byte) 0);
        commandAPDU.setCommandHeader(new byte[]{mFileNumber});
        return commandAPDU;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        return MFPCard.CommunicationMode.MAC;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        return MFPCard.CommunicationMode.Plain;
    }


    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        // A failing status throws here, leaving the command unfinished and deleteTmacResponse
        // unset.
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        byte[] respdata = responseAPDU.getResponseData();
        deleteTmacResponse = respdata;
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public Object returnResponse() {
        return deleteTmacResponse;
    }
}
