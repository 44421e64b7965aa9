/*
 * Builds the one-frame SetConfiguration exchange for the command controller: a fixed header, the
 * option byte as command header and the option's data, if any, behind it. The command goes
 * encrypted and the answer comes back plain. A single answer finishes the command, which returns
 * nothing, and the subclasses only choose the option and its data.
 */
package com.ralvelor.nfclib.desfire;

/**
 * SetConfiguration (0x5C): the configuration option in the header and its data, sent fully enciphered after an
 * authentication with the PICC master key.
 */
class MFPSetConfigurationCommand extends AbstractMIFAREPrimeCommand {
    private final byte configurationOption;
    private final byte[] configurationData;

    public MFPSetConfigurationCommand(byte configurationOption, byte[] configurationData) {
        this.configurationOption = configurationOption;
        this.configurationData = configurationData;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x5C, (byte) 0x00, (byte) 0x00);
        commandAPDU.setCommandHeader(new byte[]{configurationOption});
        // A null data array sends the option byte alone.
        if (configurationData != null) {
            commandAPDU.setCommandData(configurationData);
        }
        return commandAPDU;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public Object returnResponse() {
        return null;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        // Throws on an error status before the command is marked over, so a failed answer ends the
        // controller's loop by exception.
        Error.checkForISO7816Error(response.getResponseCode());
        setExecutionOver(true);
    }
}
