/*
 * Builds the limited credit command for a value file. It sends one header byte with the file
 * number and the amount as 4 bytes encoded by the reader's DataSerializer. The value file's access
 * fields decide whether the exchange is authenticated, and so which communication mode both
 * directions use. The card's status code is checked when the response arrives, and the command
 * returns no result.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import app.desfire.ReaderContext;

/**
 * This command increases the value stored in a value file by the amount specified, as a limited credit.
 */
class DESFireLightLimitedCreditOperationCommand extends AbstractMIFAREPrimeCommand {

    private final MFPDESFireFile.ValueFileSettings valueFileSettings;
    private final byte fileNumber;
    private final int value;

    /**
     * Instantiates a new DESFire light limited credit operation command.
     *
     * @param fileNumberValue      the file number value
     * @param valueToWrite         the value to write
     * @param valueFileSettings the value file settings
     */
    public DESFireLightLimitedCreditOperationCommand(byte fileNumberValue, int valueToWrite,
                                                     MFPDESFireFile.ValueFileSettings valueFileSettings) {
        fileNumber = fileNumberValue;
        value = valueToWrite;
        this.valueFileSettings = valueFileSettings;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        // Class byte 0x90 and instruction 0x1C with both parameter bytes zero; the file number and
        // the amount go into header and body separately.
        MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x1C, (byte) 0x00,
                (byte) 0x00);
        commandAPDU.setCommandHeader(new byte[]{fileNumber});
        commandAPDU.setCommandData(((DataSerializer) ReaderContext.getProvider()).encodeInt(value, 4));

        return commandAPDU;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        // Authenticated exchanges use the file's configured mode for command and response alike;
        // otherwise both are plain.
        if (isAuthenticationRequired()) {
            return valueFileSettings.getCommunicationMode();
        } else {
            return MFPCard.CommunicationMode.Plain;
        }
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        if (isAuthenticationRequired()) {
            return valueFileSettings.getCommunicationMode();
        } else {
            return MFPCard.CommunicationMode.Plain;
        }
    }

    @Override
    public Object returnResponse() {
        return null;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        // The status code is checked first, so the command is marked finished only once that check
        // returns.
        Error.checkForISO7816Error(response.getResponseCode());
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Example: write access 0x0E alone is enough to skip authentication, whatever the
        // read-write access holds.
        if ((valueFileSettings.getWriteAccess() == 0x0E) || (valueFileSettings.getReadWriteAccess() == 0x0E)) {
            return false;
        }
        return true;
    }

}
