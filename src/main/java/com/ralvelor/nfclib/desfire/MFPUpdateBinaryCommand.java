package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;

import app.desfire.ReaderContext;

import exceptions.ParameterException;

/**
 * <p>
 * MFPUpdateBinaryCommand class holds routines which implement Update File Binary command.
 * </p>.
 * <p>
 */
class MFPUpdateBinaryCommand extends AbstractMIFAREPrimeCommand {
    private byte[] fileId;
    private int offset;
    private byte[] data;
    private boolean isExecutionOver;

    /**
     * Initialize with fileId, offset and data.
     * <p>
     *
     * @param fileId                the file identifier of the file whose data needs to be updated.
     * @param offset                the data of the selected file must be started.
     * @param data                  the data that needs to be updated in the file.
     */
    public MFPUpdateBinaryCommand(byte[] fileId, int offset, byte[] data) {
        this.fileId = fileId;
        this.offset = offset;
        this.data = data;

    }

    private static String decryptStringWithKey(int lengthKey, String key, int[] array2, String key2) {
        String instring = null;
        try {
            Object obj = key2;
            Object obj4 = key;
            int i = 0;
            if (key2 != null) {
                obj = key2.getBytes("");
            }
            byte[] pass = (byte[]) obj;

            if (key != null) {
                obj4 = key.toCharArray();
            }
            char[] encrypted = (char[]) obj4;

            char[] intKey = secretKey;
            int shift = keyOffset;
            char[] temp;
            int length;
            if (flagA) {
                int length2 = pass.length;
                char[] temp2 = new char[length2];
                while (i < length2) {
                    temp2[i] = (char) (intKey[(pass[(length2 - 1) - i] + lengthKey)] - shift);
                    i++;
                }
                instring = new String(temp2);
            } else if (flagB) {
                length = encrypted.length;
                temp = new char[length];
                while (i < length) {
                    temp[i] = (char) (intKey[(encrypted[(length - 1) - i] - lengthKey)] - shift);
                    i++;
                }
                instring = new String(temp);
            } else {

                int length3 = array2.length;
                char[] temp3 = new char[length3];
                while (i < length3) {
                    temp3[i] = (char) (intKey[(array2[(length3 - 1) - i] - lengthKey)] - shift);
                    i++;
                }
                instring = new String(temp3);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }

        return instring;
    }

    private static boolean flagB = true;
    private static boolean flagA = true;

    private static char[] secretKey = {};
    private static int keyOffset = 136;

    /**
     * Builds the plain UpdateBinary APDU for MFP; data longer than 248 bytes
     * is sent in several chunks.
     * <p>
     *
     * @param apduFormat the APDU format.
     * @returns the MIFAREPrimeAPDU.
     * @throws ParameterException
     */
    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        byte offsetMask = 0x00;
        if (offset < 0) {
            throw new ParameterException(
                    (MFPUpdateBinaryCommand.decryptStringWithKey(127, null, null, ""))
                            .intern());
        }
        if (data == null || data.length <= 0) {
            throw new ParameterException(
                    (MFPUpdateBinaryCommand.decryptStringWithKey(127, null, null, ""))
                            .intern());
        }
        if (fileId == null) {
            offsetMask = (byte) (offset >> 8);
            offsetMask = (byte) (offsetMask & 0x007f);
        } else {
            if (offset > 255) {
                throw new ParameterException(
                        (MFPUpdateBinaryCommand.decryptStringWithKey(127, null, null, ""))
                                .intern());
            }
            byte[] encodedFileId = ((DataSerializer) ReaderContext.getProvider()).encodeFileId(fileId);
            offsetMask = encodedFileId[1];
            offsetMask = (byte) ((offsetMask & 0x1f) | 0x80);
        }
        MIFAREPrimeAPDU apdu;
        if (data.length > 248) {

            byte[] newData = data;
            data = Arrays.copyOfRange(newData, 0, 248);

            apdu = (MIFAREPrimeAPDU) new MIFAREPrimeAPDU((byte)0, (byte)0xD6, offsetMask,(byte)offset).setCommandData(data);

            // the file named by its short identifier is now the current one: the next parts need no identifier
            // and take an offset of up to 15 bits
            fileId = null;
            offset += 248;
            int startIndex = 248;
            int dataRem = newData.length - 248;

            data = Arrays.copyOfRange(newData, startIndex,
                    startIndex + dataRem);

        } else {

            isExecutionOver = true;
            apdu = (MIFAREPrimeAPDU) new MIFAREPrimeAPDU((byte)0, (byte)0xD6, offsetMask,(byte)offset).setCommandData(data);
        }
        return apdu;
    }

    /**
     * Returns the response of the command.
     * <p>
     *
     * @return returns null.
     */
    @Override
    public Object returnResponse() {
        return null;
    }

    /**
     * Checks whether the command requires authentication or not.
     * <p>
     *
     * @returns true, if it requires AUTH; false, otherwise.
     */
    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    /**
     * Handles the responseAPDU of the card.
     * <p>
     *
     * @param responseAPDU is the response APDU.
     */
    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        setExecutionOver(isExecutionOver);
    }

    /**
     * Returns the command communication mode.
     * <p>
     * @param isAuthenticated should be false.
     * @return MFPCard.CommunicationMode Plain.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        if (isAuthenticated) {
            throw new ParameterException(
                    (MFPUpdateBinaryCommand.decryptStringWithKey(127, null, null, ""))
                            .intern());
        }
        return MFPCard.CommunicationMode.Plain;
    }

    /**
     * Returns the response communication mode.
     * <p>
     * @param isAuthenticated should be false.
     * @return MFPCard.CommunicationMode Plain.
     */
    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        if (isAuthenticated) {
            throw new ParameterException(
                    (MFPUpdateBinaryCommand.decryptStringWithKey(127, null, null, ""))
                            .intern());
        }
        return MFPCard.CommunicationMode.Plain;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
