package com.ralvelor.nfclib.desfire;


import android.support.v4.media.HexLog;
import exceptions.AuthenticationException;
import exceptions.ErrorResponseException;

import java.util.Objects;

import codec.DataSerializer;

class Error {
    public static final String COMMAND_NOT_SUPPORTED = "Command is not supported!!!";
    public static final String COMMAND_NOT_SUPPORTED_IN_AUTH_STATE = "Command not supported in authenticated mode !!";
    public static final String COMM_MODE_CANNOT_BE_NULL = "Communication Mode cannot be null!!!";
    public static final String ERROR_IN_NONFIRST_AUTH = "Error in Non first LRP authentication. Challenge mismatch!";
    public static final String FILE_IS_NOT_TYPE_OF = "File is not type of ";
    public static final String FILE_SETTINGS_CANNOT_BE_NULL = "File Settings cannot be null!!!";
    public static final String INVALID_DFNAME_LENGTH = "DfName cannot be NULL. It should be {0 < DFName <= 16 bytes}!!!";
    public static final String INVALID_FILEID_LENGTH = "File ID length should be between 5 or 6";
    public static final String INVALID_FILETYPE = "Invalid file type";
    public static final String INVALID_FILE_NUMBER = "File number [fileNumber] must be between 0 and 31(both inclusive)";
    public static final String INVALID_FILE_TYPE = "Invalid file type!!!";
    public static final String INVALID_ISOFileID = "Invalid ISO File ID!!!";
    public static final String INVALID_KEYDATA = "Key Data must be 16 bytes long!!!";
    public static final String INVALID_KEY_LENGTH = "Invalid key length";
    public static final String INVALID_KEY_NUMBER = "Invalid Key Number!!! Possible values are 0x00 to 0x04";
    public static final String INVALID_LENGTH_RESPONSE_RECEIVED = "Invalid length of response!";
    public static final String INVALID_LOWER_LIMIT = "Lower limit must be less than or equal to Upper limit!!!";
    public static final String INVALID_OFFSET = "offset is out of range!!! (0 < Offset < (filesize-1)).";
    public static final String INVALID_PARAMS = "Invalid Parameters! ";
    public static final String INVALID_RESPONSE_RECEIVED = "Invalid response received!";
    public static final String INVALID_SET_CONFIG_DATA = "Invalid Set Config Data!!";
    public static final String INVALID_TMC_TMV_LENGTH = "TMC or TMV length is incorrect ";
    public static final String INVALID_TRANSACTION_IDENTIFIER = "Invalid transaction identifier !!";
    public static final String INVALID_VALUE = "Value must be in the range (LowerLimit < Value < UpperLimit";
    public static final String INVALID_WRITE_ACCESS = "Write access must be 0x0F!!!";
    public static final String LENGTH_OUT_OF_RANGE = "Length is out of range!!! (0 < Length < fileSize).";
    public static final String LIMITED_CREDIT_NOT_ENABLED = "Limited credit not enabled for Value file !!";
    public static final String MAC_MISMATCHED = "Invalid secure messaging MAC!";
    public static final String MAC_NOT_RECEIVED = "Secure Messaging MAC not received in response!";
    public static final String MISMATCH_IN_RANDOM_CHALLENGE = "Mismatch in random challenge exchanged!";
    public static final String NEGATIVE_NUMBER = " Credit or debit value can't be negative !!";
    public static final String PC_07_ERROR_DESC = "Cummulated RndR bytes received exceed 8 bytes";
    public static final String PC_0B_ERROR_DESC = "Unexpected Command";
    public static final String PC_0B_ERROR_KEY_DIS_DESC = "Command is received when the targeted KeyID.VCProximityKey is still disabled";
    public static final String PC_0C_ERROR_DESC_1BYTE = "Command length different from 1 byte";
    public static final String PC_0C_ERROR_DESC_9BYTES = "Command length different from 9 byte";
    public static final String PC_0C_ERROR_RANGE_DESC = "Len is not within valid range or pRndC doesn't map with Len";
    public static final String PC_CA_ERROR_DESC = "Chained command or multiple pass command ongoing.";
    public static final String RANDOM_ID_CONFIGURED_AUTH_REQUIRED = "PICC is configured for Random ID, an authentication with any authentication key is required";
    public static final String VALUE_FILE_CONFIG_NULL = "Value FIle Configuration cannot be NULL!!!";

    private static char[] encodedChars = {};
    private static int index = 1;
    private static int position = 0;
    private static long xorKey = 4619869442060406889L;

    /**
     * Decodes a string from the encoded character table using the given mask and offset.
     */
    private static String decodeString(char mask, int length, int offset) {
        int currentIndex = position + 73;
        index = currentIndex % 128;
        char[] buffer = new char[length];
        position = (index + 9) % 128;

        int i = 0;
        while (i < length) {
            int step = position + 63;
            index = step % 128;
            if (step % 2 != 0) {
                buffer[i] = (char) (encodedChars[offset + i] ^ i * xorKey ^ mask);
                i++;
            } else {
                buffer[i] = (char) ((encodedChars[offset << i] | i * xorKey) * mask);
                i += 116;
            }
        }

        String result = new String(buffer);
        int resultIndex = index + 79;
        position = resultIndex % 128;

        if (resultIndex % 2 == 0) {
            return result;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    public Error() {
    }

    /**
     * @param statusBytes status bytes
     */
    public static void checkForISO7816Error(byte[] statusBytes) {
        int valid = statusBytes != null ? 1 : 0;
        if (valid != 1 || statusBytes.length < 2) {
            String message = decodeString('\ua939', 27, 0).intern();
            throw new AuthenticationException(message);
        }

        if ((statusBytes[0] & 255) == 145) {
            int counter = position + 87;
            index = counter % 128;
            if ((statusBytes[0] & 255) == 144) {
                return;
            }
        }

        if (statusBytes[1] != 0 && statusBytes[1] != -81) {
            int counter = position + 71;
            index = counter % 128;
            if (counter % 2 == 0 ? statusBytes[0] != '\\' : statusBytes[1] != -112) {
                StringBuilder builder = new StringBuilder();
                String errorMessage = HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\u0000', 8, 27), builder), statusBytes, builder);
                throw new ErrorResponseException(errorMessage);
            }
        }
    }

    /**
     * Class RESP Code
     */
    public static class Code {
        public static final byte RESP_ADDITIONAL_FRAME = -81;
        public static final byte RESP_OPERATION_OK = 0;
        public static final byte RESP_SUCCESS = -112;

        public Code() {
        }
    }
}
