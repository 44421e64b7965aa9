/*
 * Encodes the two block numbers of a value pair.
 */
package com.ralvelor.nfclib.desfire;

/** A MIFARE Classic value block and its backup block, kept in step when updates are restricted. */
public class EV3CMFCValuePairConfiguration {
    private final int valueBlock;
    private final int backupBlock;

    public EV3CMFCValuePairConfiguration(int valueBlock, int backupBlock) {
        this.valueBlock = valueBlock;
        this.backupBlock = backupBlock;
    }

    public byte[] toByteArray() {
        // Value block first, then backup; each number is cut to its low 8 bits, so 5 and 6 give
        // {0x05, 0x06}.
        return new byte[]{(byte) valueBlock, (byte) backupBlock};
    }
}
