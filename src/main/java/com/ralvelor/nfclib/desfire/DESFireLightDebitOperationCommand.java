package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import app.desfire.ReaderContext;

/**
 * This command allows the application to decrease the value stored in a value file by the amount specified.
 */
class DESFireLightDebitOperationCommand extends AbstractMIFAREPrimeCommand {

    private final MFPDESFireFile.FileSettings fileSettings;
    private final byte fileNumber;
    private final int value;

    /**
     * Instantiates a new DESFire light debit operation command.
     *
     * @param fileNumberValue the file number value
     * @param valueToDebit    the value to debit
     * @param fileSetting     the file setting
     */
    public DESFireLightDebitOperationCommand(byte fileNumberValue, int valueToDebit, MFPDESFireFile.FileSettings fileSetting) {
        fileNumber = fileNumberValue;
        value = valueToDebit;
        fileSettings = fileSetting;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xDC, (byte) 0x00, (byte) 0x00);
        commandAPDU.setCommandHeader(new byte[]{fileNumber});
        commandAPDU.setCommandData(((DataSerializer) ReaderContext.getProvider()).encodeInt(value, 4));
        return commandAPDU;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        if (isAuthenticationRequired()) {
            return fileSettings.getCommunicationMode();
        } else {
            return MFPCard.CommunicationMode.Plain;
        }
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        if (isAuthenticationRequired()) {
            return fileSettings.getCommunicationMode();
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
        Error.checkForISO7816Error(response.getResponseCode());
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        if ((fileSettings.getWriteAccess() == 0x0E) || (fileSettings.getReadWriteAccess() == 0x0E)) {
            return false;
        }
        return true;
    }
}
