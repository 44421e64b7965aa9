/*
 * Builds a CommandAPDU from the class, instruction and parameter bytes, with an optional le byte,
 * and carries two MFPCard.CommunicationMode values: one for the command and one for its response.
 */
package com.ralvelor.nfclib.desfire;

class MIFAREPrimeAPDU extends CommandAPDU {

    /**
     * Both modes stay null until their setters run; the constructors never set them, and nothing
     * here checks or applies them.
     */
    private MFPCard.CommunicationMode commandCommunicationMode;
    private MFPCard.CommunicationMode responseCommunicationMode;

    public MIFAREPrimeAPDU(final byte cla, final byte ins, final byte p1,
                                 final byte p2) {
        super(cla, ins, p1, p2);
    }

    public MIFAREPrimeAPDU(final byte cla, final byte ins, final byte p1,
                                 final byte p2, final byte le) {
        super(cla, ins, p1, p2, le);
    }

    public MFPCard.CommunicationMode getCommandCommunicationMode() {
        return commandCommunicationMode;
    }

    public MFPCard.CommunicationMode getResponseCommunicationMode() {
        return responseCommunicationMode;
    }

    public void setCommandCommunicationMode(
            MFPCard.CommunicationMode commandCommunicationMode) {
        this.commandCommunicationMode = commandCommunicationMode;
    }

    public void setResponseCommunicationMode(
            MFPCard.CommunicationMode responseCommunicationMode) {
        this.responseCommunicationMode = responseCommunicationMode;
    }

}
