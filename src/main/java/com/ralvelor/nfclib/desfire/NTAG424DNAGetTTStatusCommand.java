/*
 * Reads the two tag tamper status bytes in one exchange. An encrypted command with no data gets an
 * encrypted answer, which is error-checked, passed through ParameterValidator and wrapped in a
 * TagTamper that returnResponse hands back.
 */
package com.ralvelor.nfclib.desfire;

/**
 * GetTTStatus (0xF7) of an NTAG 424 DNA TagTamper card: answers the permanent and current tag tamper status, in
 * full communication mode after an authentication.
 */
class NTAG424DNAGetTTStatusCommand extends AbstractMIFAREPrimeCommand {
    private TagTamper tagTamper;

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        return new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xF7, (byte) 0x00, (byte) 0x00);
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
        // The deciphered answer data; TagTamper reads its first two bytes.
        byte[] status = responseAPDU.getResponseData();
        ParameterValidator.validateGetTTStatusResponse(status);
        tagTamper = new TagTamper(status);
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public Object returnResponse() {
        // Null until a successful answer has been handled.
        return tagTamper;
    }
}
