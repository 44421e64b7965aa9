/*
 * Holds two shared key arrays, 16 and 24 bytes long, for callers needing the card's default 3DES
 * key at either length.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Default keys of a DESFire card as delivered: all zero, as a 2-key (16 bytes) and a 3-key (24 bytes) 3DES key.
 */
public final class DESFireKeyUtils {
    public static final byte[] KEY_3DES_DEFAULT_16 = new byte[16];
    public static final byte[] KEY_3DES_DEFAULT_24 = new byte[24];

    private DESFireKeyUtils() {
    }
}
