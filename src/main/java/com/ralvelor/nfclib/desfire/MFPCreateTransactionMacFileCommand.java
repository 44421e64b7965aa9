/*
 * Builds the create-transaction-MAC-file command 90 CE 00 00 and keeps the card's reply.
 * generateAPDU forms a header of the file number, the serialized file settings and a key-type
 * byte, and sends the key bytes followed by the key version as command data. Authentication is
 * required; the command goes in Encrypted mode and the reply is read in Plain mode.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import app.desfire.ReaderContext;

class MFPCreateTransactionMacFileCommand extends AbstractMIFAREPrimeCommand {
    private byte[] createTmacResponse;
    private final byte mFileNumber;
    /**
     * Not copied; the array is read when generateAPDU runs, not at construction.
     */
    private final byte[] mKeyData;
    private final MFPDESFireFile.TransactionMACFileSettings mFileSettings;

    public MFPCreateTransactionMacFileCommand(int fid, MFPDESFireFile.TransactionMACFileSettings fs, byte[] keyData) {
        // Only the low 8 bits of fid are kept, so 300 (0x12C) becomes 0x2C.
        mFileNumber = (byte)fid;
        mKeyData = keyData;
        mFileSettings = fs;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU(
                (byte) 0x90,
                (byte) 0xCE,
                (byte) 0, (byte) 0);

        byte[] fs = MFPDESFireFile.FileSettings.toByteArray(mFileSettings);
        // Header order is file number first, then the settings bytes; the key-type byte is
        // appended after them below.
        byte[] commandHeader = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{{mFileNumber}, fs});
        byte commandHeaderKeyType;
        // Any key type other than AES maps to 0. For example, AES with file 0x0F gives a header of
        // 0x0F, the settings bytes, then 0x02.
        if (mFileSettings.getKeyType() == MFPCard.KeyType.AES) {
            commandHeaderKeyType = 2;
        } else {
            commandHeaderKeyType = 0;
        }
        commandAPDU.setCommandHeader(((DataSerializer) ReaderContext.getProvider()).appendByte(commandHeader, commandHeaderKeyType));
        // Command data is the key followed by one version byte, so a 16-byte key with version 1
        // yields 17 bytes ending in 0x01.
        commandAPDU.setCommandData(((DataSerializer) ReaderContext.getProvider()).appendByte(mKeyData, mFileSettings.getTmKeyVersion()));
        return commandAPDU;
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
    public void handleResponse(ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        byte[] respdata = responseAPDU.getResponseData();
        createTmacResponse = respdata;
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public Object returnResponse() {
        return createTmacResponse;
    }

}
