/*
 * Keeps the AES block length, 16 bytes, for this package only.
 */
package com.ralvelor.nfclib.desfire;

class Constants {
    static final int AES_BLOCK_BYTE_SIZE = 16;
}
