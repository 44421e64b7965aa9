/*
 * Checks card answers and throws when their status marks an error, for native frames, for ISO
 * APDUs ending in SW1 SW2, and for parsed DESFireResponse objects by their command set. All three
 * paths end in the same status test, so success and additional-frame statuses pass and every other
 * status throws ErrorResponseException. It also decides from a file's access rights whether value
 * commands may travel in plain.
 */
package com.ralvelor.nfclib.desfire;

import exceptions.ErrorResponseException;
import exceptions.InvalidResponseException;

/**
 * Status checks of card answers, and which access rights let a value command travel in plain.
 */
final class DESFireUtil {
    /**
     * The access-right value that means free access, the nibble 0xE.
     */
    private static final int FREE_ACCESS = 0x0E;

    private DESFireUtil() {
    }

    /** A native answer: status byte first; 0x00 and 0xAF (more frames) are not errors. */
    static void invalidResponse(byte[] response) {
        if (response == null || response.length == 0) {
            throw new InvalidResponseException(null);
        }
        checkStatus(response[0]);
    }

    /**
     * Picks the check by the command set the answer came in: ISO answers are checked by their SW1
     * SW2 trailer, native ones by the status kept in mSW2.
     */
    static void invalidResponse(DESFireResponse response) {
        if (response.mCmdSet == IDESFireEV1.CommandSet.ISO) {
            invalidResponseISO(response.getSW1SW2());
        } else {
            checkStatus(response.mSW2);
        }
    }

    /** An ISO answer ending in SW1 SW2: 90 00, or 91 with a native status that is not an error. */
    static void invalidResponseISO(byte[] response) {
        if (response == null || response.length < 2) {
            throw new InvalidResponseException(null);
        }
        // Masked with 0xFF because the byte 0x90 is negative in Java and would never equal the int
        // 0x90; for example 91 AF passes on to checkStatus and is accepted, while 6A 82 throws
        // below.
        int sw1 = response[response.length - 2] & 0xFF;
        byte sw2 = response[response.length - 1];
        if (sw1 == 0x90 && sw2 == 0x00) {
            return;
        }
        if (sw1 != 0x91) {
            throw new ErrorResponseException(null);
        }
        checkStatus(sw2);
    }

    private static void checkStatus(byte status) {
        if (status != 0x00 && status != DESFireResponse.ADDITIONAL_FRAME) {
            throw new ErrorResponseException(null);
        }
    }

    /** Authenticated: plain only when read, write and read-write access are all free. */
    static boolean isCommunicationTypePlainIfmIsAuthenticated(DESFireFile.FileSettings settings) {
        // For example read 0x0E, write 0x00 and read-write 0x0E give false here but true in the
        // not-authenticated check.
        return settings.readAccess == FREE_ACCESS && settings.writeAccess == FREE_ACCESS
                && settings.readWriteAccess == FREE_ACCESS;
    }

    /** Not authenticated: plain when any of read, write or read-write access is free. */
    static boolean isCommunicationTypePlainIfmIsNotAuthenticated(DESFireFile.FileSettings settings) {
        return settings.readAccess == FREE_ACCESS || settings.writeAccess == FREE_ACCESS
                || settings.readWriteAccess == FREE_ACCESS;
    }
}
