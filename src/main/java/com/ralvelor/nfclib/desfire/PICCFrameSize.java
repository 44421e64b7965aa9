/*
 * Just two choices, named for a limit of 64 or 128.
 */
package com.ralvelor.nfclib.desfire;

/** Largest frame the card accepts. */
public enum PICCFrameSize {
    PICC_FRAME_SIZE_64, PICC_FRAME_SIZE_128
}
