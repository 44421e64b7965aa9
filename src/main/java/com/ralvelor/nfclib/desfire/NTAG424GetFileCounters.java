/*
 * Sends the same five-byte counter query as NTAG424DNATTGetFileCounters but takes its settings
 * from NTAG424DNAFileSettings. Here only the SDM counter nibble decides the mode and
 * authentication. A value of 0x0E gives Plain in both directions with no authentication; anything
 * else uses the file's mode and requires authentication.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

class NTAG424GetFileCounters extends AbstractMIFAREPrimeCommand {
    private final int fileNumber;
    private final MFPCard.CommunicationMode mCommunicationMode;
    private final byte sdmCtrAccess;
    private final byte sdmReadAccess;
    private byte[] getFileCounterResponse;

    public NTAG424GetFileCounters(int fileNum, NTAG424DNAFileSettings setting) {
        this.fileNumber = fileNum;
        mCommunicationMode = setting.getCommunicationMode();
        byte[] sdmRightsSetting = setting.getSdmAccessRights();
        // The & 0x0F clears the bits that the arithmetic shift copies in from a negative byte.
        sdmReadAccess = (byte) ((sdmRightsSetting[1] >> 4) & 0x0F);
        sdmCtrAccess = (byte) (sdmRightsSetting[0] & 0x0F);
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90,
                (byte) 0xF6, (byte) 0x00, (byte) 0x00);
        byte[] fn = {(byte) fileNumber};
        apdu.setCommandHeader(fn);
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        // Unlike NTAG424DNATTGetFileCounters, the read nibble plays no part in this choice.
        if (sdmCtrAccess == 0x0E) {
            return MFPCard.CommunicationMode.Plain;
        }
        return mCommunicationMode;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        if (sdmCtrAccess == 0x0E) {
            return MFPCard.CommunicationMode.Plain;
        }
        return mCommunicationMode;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());

        byte[] data;
        data = responseAPDU.getResponseData();
        if (data != null) {
            // Fewer than five bytes keep the earlier value, which is null if nothing was ever
            // stored.
            if (data.length < 5) {
            } else {
                getFileCounterResponse = Arrays.copyOfRange(data, 0, 5);
            }
        }

        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        if (sdmCtrAccess == 0x0E) {
        } else {
            return true;
        }
        return false;
    }

    @Override
    public Object returnResponse() {
        return getFileCounterResponse;
    }
}
