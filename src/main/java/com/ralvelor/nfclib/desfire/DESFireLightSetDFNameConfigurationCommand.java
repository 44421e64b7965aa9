/*
 * Writes the DF name configuration. The constructor packs the name and an optional ISO file ID
 * into a 19-byte block. The block is sent encrypted after authentication with header byte 0x06,
 * and the plain response is only checked for an error status.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

/**
 * This command sets the DF name configuration of DESFire Light.
 */
class DESFireLightSetDFNameConfigurationCommand extends AbstractMIFAREPrimeCommand {
    private final byte[] mData;
    private final byte[] dfName;
    private final byte[] isoFileID;

    /**
     * Instantiates a new DESFire light set DF name configuration command.
     *
     * @param dfName    the df name
     * @param isoFileID Optional. If null it won't be considered
     */
    public DESFireLightSetDFNameConfigurationCommand(byte[] dfName, byte[] isoFileID) {
        this.dfName = dfName;
        this.isoFileID = isoFileID;
        mData = constructData();
    }

    private byte[] constructData() {
        // Byte 0 holds the name length, plus the 0x80 flag when an ISO file ID is given. The name
        // starts at byte 1 and the file ID at byte 17. Example: a 7-byte name with a file ID gives
        // byte 0 = 0x87; without one it is 0x07.
        byte[] data = new byte[19];
        Arrays.fill(data, (byte) 0);
        if (isoFileID != null)
            data[0] |= (byte) 0x80;
        data[0] |= (byte) dfName.length;
        System.arraycopy(dfName, 0, data, 1, dfName.length);
        if (isoFileID != null)
            System.arraycopy(isoFileID, 0, data, 17, isoFileID.length);
        return data;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        // Same instruction as the capability command; header byte 0x06 picks the DF name setting.
        MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x5C, (byte) 0x00, (byte) 0x00);
        commandAPDU.setCommandHeader(new byte[]{0x06});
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
