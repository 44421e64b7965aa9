/*
 * Immutable option and data pair that setConfiguration sends.
 */
package com.ralvelor.nfclib.desfire;

/** One SetConfiguration option of the NTAG 413 DNA and its data. */
public class NTAG413DNAConfigurationSettings {
    private final byte option;
    private final byte[] data;

    public NTAG413DNAConfigurationSettings(byte option, byte[] data) {
        this.option = option;
        // Copied on the way in and out, so callers can't change the stored bytes; null data throws
        // here.
        this.data = data.clone();
    }

    public byte getOption() {
        return option;
    }

    public byte[] getData() {
        return data.clone();
    }
}
