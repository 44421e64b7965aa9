/*
 * Reads a file in at most two commands, with the chunk size set by whether the shared
 * secure-messaging session is authenticated: 0xEF (239) bytes if so, 0xF7 (247) if not. A request
 * longer than the chunk, or a length of zero, becomes a full-chunk read at the offset and a second
 * read just past it, and the two replies are joined in order. Any other length is sent as a single
 * read. Both public methods share this logic and differ only in how they describe the file to
 * MFPReadDataCommand: a settings object, or an explicit mode, access bytes and key count.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import app.desfire.ReaderContext;

class NTAG424DNATTHelper {

    private final int MAX_READ_LENGTH_WITH_AUTH = 0x0EF; // Multiple Reads
    private final int MAX_READ_LENGTH_WITHOUT_AUTH = 0x0F7; // Multiple Reads

    /**
     * Keeps nothing from the argument; each call reads the authentication state afresh.
     */
    public NTAG424DNATTHelper(ReaderContext bp) {

    }

    private static final String TAG = "";

    public byte[] readDataHelper(int fileNo, int length, int offSet, NTAG424DNATTFileSettings fileSettings) {
        MFPReadDataCommand command;
        byte[] responseData = null;
        // Read once per call, this fixes which chunk limit applies to both reads.
        boolean isAuthenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        int ll;
        int len = 0;
        // A length of zero is treated as a request for a chunked read, not an empty one.
        if (isAuthenticated && (length > MAX_READ_LENGTH_WITH_AUTH || length == 0)) {
            ll = MAX_READ_LENGTH_WITH_AUTH;
            for (int i = 0; i < 2; i++) {
                byte[] concatData;
                if (i == 0) {
                    /*Read 239 bytes at first attempt*/
                    command = new MFPReadDataCommand((byte) fileNo, offSet, ll, fileSettings);
                    byte[] buffer = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(command);
                    concatData = buffer;
                } else {
                    /*Read the remaining bytes i.e length - 239*/
                    command = new MFPReadDataCommand((byte) fileNo, offSet + MAX_READ_LENGTH_WITH_AUTH, len, fileSettings);
                    byte[] buffer = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(command);
                    concatData = buffer;
                }
                // Appends this chunk to what has been read so far using the provider's concat, so
                // the chunks stay in offset order.
                responseData = ((DataSerializer) ReaderContext.getProvider()).concat(responseData,concatData);
                // Computed after the first read so that the second pass can use it; its value
                // after the second pass is never read.
                len = (length != 0 ? (length - MAX_READ_LENGTH_WITH_AUTH) : 16);

            }
        } else if (!isAuthenticated && (length > MAX_READ_LENGTH_WITHOUT_AUTH || length == 0)) {
            ll = MAX_READ_LENGTH_WITHOUT_AUTH;
            for (int i = 0; i < 2; i++) {
                byte[] concatData;
                if (i == 0) {
                    /*Read 247 bytes at first attempt*/
                    command = new MFPReadDataCommand((byte) fileNo, offSet, ll, fileSettings);
                    byte[] buffer = (byte[]) MIFAREPrimeCommandController.INS
                            .executeCommand(command);
                    concatData = buffer;
                } else {
                    /*Read the remaining bytes i.e length - 247*/
                    command = new MFPReadDataCommand((byte) fileNo, offSet + MAX_READ_LENGTH_WITHOUT_AUTH, len, fileSettings);
                    byte[] buffer = (byte[]) MIFAREPrimeCommandController.INS
                            .executeCommand(command);
                    concatData = buffer;
                }
                responseData = ((DataSerializer) ReaderContext.getProvider()).concat(responseData,concatData);
                len = (length != 0 ? (length - MAX_READ_LENGTH_WITHOUT_AUTH) : 8);
            }
        } else {
            // Lengths within the limit, 1 to 239 when authenticated or 1 to 247 when not, go out
            // as one command.
            command = new MFPReadDataCommand((byte) fileNo, offSet, length,
                    fileSettings);
            responseData = (byte[]) MIFAREPrimeCommandController.INS
                    .executeCommand(command);
        }
        return responseData;
    }

    /**
     * Same chunking as readDataHelper, but each command is built from the given communication
     * mode, read and write access and key count instead of a settings object.
     */
    public byte[] readDataWithCommModeAndAccessRightsHelper(int fileNo, int length, int offSet, MFPCard.CommunicationMode cMod, byte readAccess, byte writeAccess, int noOfKeys) {
        MFPReadDataCommand command;
        byte[] responseData = null;
        boolean isAuthenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        int ll;
        int len = 0;
        if (isAuthenticated && (length > MAX_READ_LENGTH_WITH_AUTH || length == 0)) {
            ll = MAX_READ_LENGTH_WITH_AUTH;
            for (int i = 0; i < 2; i++) {
                byte[] concatData;
                if (i == 0) {
                    /*Read 239 bytes at first attempt*/
                    command = new MFPReadDataCommand((byte) fileNo, offSet, ll, cMod, readAccess, writeAccess, noOfKeys);
                    byte[] buffer = (byte[]) MIFAREPrimeCommandController.INS
                            .executeCommand(command);
                    concatData = buffer;
                } else {
                    /*Read the remaining bytes i.e length - 239*/
                    command = new MFPReadDataCommand((byte) fileNo, offSet + MAX_READ_LENGTH_WITH_AUTH, len, cMod, readAccess, writeAccess, noOfKeys);
                    byte[] buffer = (byte[]) MIFAREPrimeCommandController.INS
                            .executeCommand(command);
                    concatData = buffer;
                }

                responseData = ((DataSerializer) ReaderContext.getProvider()).concat(responseData,
                        concatData);

                // A zero length again means 239 plus 16 bytes in total.
                len = (length != 0 ? (length - MAX_READ_LENGTH_WITH_AUTH) : 16);

            }
        } else if (!isAuthenticated && (length > MAX_READ_LENGTH_WITHOUT_AUTH || length == 0)) {
            ll = MAX_READ_LENGTH_WITHOUT_AUTH;
            for (int i = 0; i < 2; i++) {
                byte[] concatData;
                if (i == 0) {
                    /*Read 247 bytes at first attempt*/
                    command = new MFPReadDataCommand((byte) fileNo, offSet, ll, cMod, readAccess, writeAccess, noOfKeys);
                    byte[] buffer = (byte[]) MIFAREPrimeCommandController.INS
                            .executeCommand(command);
                    concatData = buffer;
                } else {
                    /*Read the remaining bytes i.e length - 247*/
                    command = new MFPReadDataCommand((byte) fileNo, offSet + MAX_READ_LENGTH_WITHOUT_AUTH, len, cMod, readAccess, writeAccess, noOfKeys);
                    byte[] buffer = (byte[]) MIFAREPrimeCommandController.INS
                            .executeCommand(command);
                    concatData = buffer;
                }

                responseData = ((DataSerializer) ReaderContext.getProvider()).concat(responseData,
                        concatData);
                // A zero length means 247 plus 8 bytes in total.
                len = (length != 0 ? (length - MAX_READ_LENGTH_WITHOUT_AUTH) : 8);
            }
        } else {
            command = new MFPReadDataCommand((byte) fileNo, offSet, length, cMod, readAccess, writeAccess, noOfKeys);
            responseData = (byte[]) MIFAREPrimeCommandController.INS
                    .executeCommand(command);
        }
        return responseData;
    }
}
