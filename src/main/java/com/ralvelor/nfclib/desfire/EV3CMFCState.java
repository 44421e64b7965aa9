/*
 * Maps the card's state byte to a state by its ordinal.
 */
package com.ralvelor.nfclib.desfire;

/** The MIFARE Classic feature of a DESFire EV3C, by the state byte the card reports. */
public enum EV3CMFCState {
    Disabled, Enabled, Killed;

    public static EV3CMFCState get(byte state) {
        // 0 is Disabled, 1 Enabled and 2 Killed; any other byte, negative ones included, throws
        // ArrayIndexOutOfBoundsException.
        return values()[state];
    }
}
