/*
 * Reads a card file through MIFAREPrimeCommandController and caps how many bytes any one
 * MFPReadDataCommand asks for. The cap is 239 while MFPSecureMessagingManager reports an
 * authenticated session and 247 otherwise. Both methods follow the same three-way choice: one read
 * when the size is non-zero and fits, otherwise exactly two reads whose results are joined with
 * the DataSerializer that ReaderContext provides. The second method passes the communication mode,
 * the access key numbers and `selected` into each command.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import app.desfire.ReaderContext;

class NTAG424DNAHelper {
    private static final String TAG = "";
    /**
     * Per-command byte limit while authenticated.
     */
    private final int MAX_READ_LENGTH_WITH_AUTH = 239;
    /**
     * Per-command byte limit without authentication.
     */
    private final int MAX_READ_LENGTH_WITHOUT_AUTH = 247;

    public NTAG424DNAHelper(ReaderContext readerProvider) {
    }

    public byte[] readDataHelper(int fileId, int fileSize, int fileOffset, MFPDESFireFile.FileSettings rxParser) {
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        byte[] apdu;
        byte[] readData = null;
        // Authenticated with a size of zero or above 239 takes two reads. For fileSize 300 at
        // offset 0 these are 239 bytes at 0, then 61 bytes at 239. For fileSize 0 the second read
        // asks for 16 bytes at 239.
        if (authenticated && (fileSize > this.MAX_READ_LENGTH_WITH_AUTH || fileSize == 0)) {
            int offset = fileOffset;
            int size = this.MAX_READ_LENGTH_WITH_AUTH;
            for (int i = 0; i < 2; i++) {
                // On the first pass readData is still null, so concat gets null as its first part.
                byte[] apdu2 = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{readData, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileId, offset, size, rxParser))});
                size = fileSize != 0 ? fileSize - this.MAX_READ_LENGTH_WITH_AUTH : 16;
                apdu = apdu2;
                offset += this.MAX_READ_LENGTH_WITH_AUTH;
                readData = apdu;
            }
        } else if (authenticated || (fileSize <= this.MAX_READ_LENGTH_WITHOUT_AUTH && fileSize != 0)) {
            readData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileId, fileOffset, fileSize, rxParser));
        } else {
            // Unauthenticated with a size of zero or above 247. For fileSize 500 the reads are 247
            // bytes at the offset, then 253 bytes at offset + 247; a size of 0 gets 8 bytes in the
            // second read.
            int offset2 = fileOffset;
            int size2 = this.MAX_READ_LENGTH_WITHOUT_AUTH;
            for (int i2 = 0; i2 < 2; i2++) {
                byte[] apdu3 = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{readData, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileId, offset2, size2, rxParser))});
                size2 = fileSize != 0 ? fileSize - this.MAX_READ_LENGTH_WITHOUT_AUTH : 8;
                apdu = apdu3;
                offset2 += this.MAX_READ_LENGTH_WITHOUT_AUTH;
                readData = apdu;
            }
        }
        return readData;
    }

    /**
     * Same chunking rules as readDataHelper, with ownerId, noOfBytes and offset in place of
     * fileId, fileSize and fileOffset.
     */
    public byte[] readDataWithCommModeAndAccessRightsHelper(int ownerId, int noOfBytes, int offset, MFPCard.CommunicationMode enciphered, byte access_ReadAccessKeyNo, byte access_RWAccessKeyNo, int selected) {
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        byte[] apdu;
        byte[] readData = null;
        if (authenticated && (noOfBytes > this.MAX_READ_LENGTH_WITH_AUTH || noOfBytes == 0)) {
            int offset2 = offset;
            int size = this.MAX_READ_LENGTH_WITH_AUTH;
            for (int i = 0; i < 2; i++) {
                DataSerializer provider = (DataSerializer) ReaderContext.getProvider();
                byte[] combined = provider.concat(new byte[][]{readData, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) ownerId, offset2, size, enciphered, access_ReadAccessKeyNo, access_RWAccessKeyNo, selected))});
                size = noOfBytes != 0 ? noOfBytes - this.MAX_READ_LENGTH_WITH_AUTH : 16;
                apdu = combined;
                offset2 += this.MAX_READ_LENGTH_WITH_AUTH;
                readData = apdu;
            }
        } else if (authenticated || (noOfBytes <= this.MAX_READ_LENGTH_WITHOUT_AUTH && noOfBytes != 0)) {
            readData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) ownerId, offset, noOfBytes, enciphered, access_ReadAccessKeyNo, access_RWAccessKeyNo, selected));
        } else {
            int offset3 = offset;
            int size2 = this.MAX_READ_LENGTH_WITHOUT_AUTH;
            for (int i2 = 0; i2 < 2; i2++) {
                DataSerializer provider2 = (DataSerializer) ReaderContext.getProvider();
                byte[] combined2 = provider2.concat(new byte[][]{readData, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) ownerId, offset3, size2, enciphered, access_ReadAccessKeyNo, access_RWAccessKeyNo, selected))});
                size2 = noOfBytes != 0 ? noOfBytes - this.MAX_READ_LENGTH_WITHOUT_AUTH : 8;
                apdu = combined2;
                offset3 += this.MAX_READ_LENGTH_WITHOUT_AUTH;
                readData = apdu;
            }
        }
        return readData;
    }
}
