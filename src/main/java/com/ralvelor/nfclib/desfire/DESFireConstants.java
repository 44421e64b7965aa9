/*
 * Fixed values shared by the DESFire classes. The Type 4 Tag arrays are public and mutable, so
 * writing into one changes it for every user.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Constants of the DESFire EV1 command layer: cipher directions, the ISO file level selected, and the
 * NFC Forum Type 4 Tag application (its DF name and file identifiers, most significant byte first).
 */
public final class DESFireConstants {
    /** The NDEF Tag Application name. */
    public static final byte[] NDEF_APP_DFNAME = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};
    /** ISO file identifier of the NDEF application. */
    public static final byte[] NDEF_APP_FID = {(byte) 0xE1, 0x10};
    /** Capability container file. */
    public static final byte[] NDEF_FID_CC = {(byte) 0xE1, 0x03};
    /** NDEF data file. */
    public static final byte[] NDEF_FID_DATA = {(byte) 0xE1, 0x04};

    /**
     * Private, so the class is never instantiated and serves only its static members.
     */
    private DESFireConstants() {
    }

    public enum CipherMode {
        ENCRYPT, DECRYPT
    }

    /** The level an ISO SELECT left the card at: master file, a DF (application), or an EF. */
    public enum SELECTED_ISO_FILE_TYPE {
        MF, DF, EF
    }
}
