/*
 * Wraps the single PICC master key settings byte and hands it out unchanged as a one-byte array.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The PICC master key settings byte: bit 0 master key changeable, bit 1 free directory listing, bit 2 free
 * create/delete of applications, bit 3 configuration changeable.
 */
public class EV1PICCKeySettings extends EV1KeySettings {
    private final byte keySettings;

    public EV1PICCKeySettings(byte keySettings) {
        this.keySettings = keySettings;
    }

    @Override
    public byte[] toByteArray() {
        // A fresh array each call, so callers may modify it freely.
        return new byte[]{keySettings};
    }
}
