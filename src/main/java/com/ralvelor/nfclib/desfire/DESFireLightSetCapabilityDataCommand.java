/*
 * Sends the capability data as an encrypted, authenticated command. A 10-byte block built once in
 * the constructor goes out with header byte 0x05, and the plain response is only checked for an
 * error status.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import app.desfire.ReaderContext;

/**
 * Sets the capability data of DESFire Light.
 */
class DESFireLightSetCapabilityDataCommand extends AbstractMIFAREPrimeCommand {
    private final byte[] mData;

    /**
     * Instantiates a new DESFire light set capability data command.
     *
     * @param swFactoryData true sets the factory data flag.
     * @param swParameters  soft field parameters; the first two bytes are used.
     */
    public DESFireLightSetCapabilityDataCommand(boolean swFactoryData, byte[] swParameters) {
        mData = constructData(swFactoryData, swParameters);
    }

    /**
     * All ten bytes start at zero and only byte 4 (0x02 for the factory flag) and bytes 8 and 9
     * are filled. swParameters therefore needs at least two bytes, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private byte[] constructData(boolean swFactoryData, byte[] swParameters) {
        byte[] data = new byte[10];
        if (swFactoryData) {
            data[4] = 0x02;
        }
        data[8] = swParameters[0];
        data[9] = swParameters[1];
        // Prints the built block as hex to standard output.
        System.out.println(((DataSerializer) ReaderContext.getProvider()).toHexString(data));
        return data;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        // Instruction 0x5C is shared with the DF name command; the header byte selects which
        // setting is written.
        MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x5C, (byte) 0x00, (byte) 0x00);
        commandAPDU.setCommandHeader(new byte[]{0x05});
        commandAPDU.setCommandData(mData);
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
        Error.checkForISO7816Error(response.getResponseCode());
        setExecutionOver(true);
    }

}
