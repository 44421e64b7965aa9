/*
 * Sends a file-number command with instruction byte 0xF6 and keeps the first five bytes of the
 * reply. The constructor takes two nibbles from the file's SDM access-rights bytes, and they set
 * the communication mode for both directions and whether authentication is needed. If either
 * nibble equals 0x0E, both directions run Plain and no authentication is required; otherwise the
 * file's own mode applies and authentication is required. returnResponse gives back whatever
 * handleResponse stored.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;

class NTAG424DNATTGetFileCounters extends AbstractMIFAREPrimeCommand {
    private final int fileNumber;
    private final MFPCard.CommunicationMode mCommunicationMode;
    private final byte sdmCtrAccess;
    private final byte sdmReadAccess;
    /**
     * Stays null until a reply of at least five bytes arrives; shorter or missing data leave it
     * unchanged.
     */
    private byte[] getFileCounterResponse;

    public NTAG424DNATTGetFileCounters(int fileNum, NTAG424DNATTFileSettings setting) {
        this.fileNumber = fileNum;
        mCommunicationMode = setting.getCommunicationMode();
        byte[] sdmRightsSetting = setting.getSdmAccessRights();
        // Read access is the high nibble of the second rights byte and counter access is the low
        // nibble of the first. The & 0x0F clears the bits that the arithmetic shift copies in from
        // a negative byte. For example, rights {0x3E, 0xE1} give read 0x0E and counter 0x0E.
        sdmReadAccess = (byte) ((sdmRightsSetting[1] >> 4) & 0x0F);
        sdmCtrAccess = (byte) (sdmRightsSetting[0] & 0x0F);
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        // Class byte 0x90, with P1 and P2 both zero.
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90,
                (byte) 0xF6, (byte) 0x00, (byte) 0x00);
        // The file number is the only header byte, so only its low eight bits are sent.
        byte[] fn = {(byte) fileNumber};
        apdu.setCommandHeader(fn);
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        // A value of 0x0E in either nibble forces Plain, and the response mode and
        // isAuthenticationRequired use the same test, so the three answers always agree.
        if (((sdmReadAccess == 0x0E)) || (sdmCtrAccess == 0x0E)) {
            return MFPCard.CommunicationMode.Plain;
        }
        return mCommunicationMode;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        if (((sdmReadAccess == 0x0E)) || (sdmCtrAccess == 0x0E)) {
            return MFPCard.CommunicationMode.Plain;
        }
        return mCommunicationMode;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        // The status word is checked before any response data is read.
        Error.checkForISO7816Error(responseAPDU.getResponseCode());

        byte[] data;
        data = responseAPDU.getResponseData();
        StringBuilder builder = new StringBuilder();
        // Logs the response bytes as hex to standard output, with a label.
        System.out.println(builder.append(((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString(23, "", (byte) 15), builder)).encodeHex(data)).toString());
        if (data != null) {
            // Only bytes 0 to 4 are kept. A seven-byte reply yields its first five bytes, and a
            // four-byte reply leaves the earlier value in place.
            if (data.length < 5) {
            } else {
                getFileCounterResponse = Arrays.copyOfRange(data, 0, 5);
            }
        }

        // Marks the command finished even when no counter bytes were stored.
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Authentication is skipped only when one of the two nibbles is 0x0E.
        if ((sdmReadAccess == 0x0E) || (sdmCtrAccess == 0x0E)) {
        } else {
            return true;
        }
        return false;
    }

    @Override
    public Object returnResponse() {
        return getFileCounterResponse;
    }

    // Decodes an obfuscated string by character pairs using a key table
    private static String decodeString(int length, String encoded, byte shift) {
        char[] key = {};
        char keyLength = 4;
        char[] data = encoded != null ? encoded.toCharArray() : null;
        char aChar, bChar;
        int i;
        char[] cipher = new char[length];
        if (length % 2 != 0) {
            length--;
            cipher[length] = (char) (data[length] - shift);
        }
        if (length > 1) {
            for (i = 0; i < length; i += 2) {
                aChar = data[i];
                bChar = data[i + 1];
                if (aChar == bChar) {
                    cipher[i] = (char) (aChar - shift);
                    cipher[i + 1] = (char) (bChar - shift);
                } else {
                    int rowA, colA, rowB, colB;
                    rowA = aChar / keyLength;
                    colA = aChar % keyLength;
                    rowB = bChar / keyLength;
                    colB = bChar % keyLength;
                    if (colA == colB) {
                        int ra = DataSerializer.wrapIndex(rowA, keyLength);
                        int rb = DataSerializer.wrapIndex(rowB, keyLength);
                        cipher[i] = key[ra * keyLength + colA];
                        cipher[i + 1] = key[rb * keyLength + colB];
                    } else {
                        if (rowA == rowB) {
                            int ca = DataSerializer.wrapIndex(colA, keyLength);
                            int cb = DataSerializer.wrapIndex(colB, keyLength);
                            cipher[i] = key[rowA * keyLength + ca];
                            cipher[i + 1] = key[rowB * keyLength + cb];
                        } else {
                            cipher[i] = key[rowA * keyLength + colB];
                            cipher[i + 1] = key[rowB * keyLength + colA];
                        }
                    }
                }
            }
        }
        return new String(cipher);
    }
}
