/*
 * Holds the values for a delegated application's slot and serialises them into a five-byte block.
 */
package com.ralvelor.nfclib.desfire;

import app.desfire.ReaderContext;
import codec.DataSerializer;

/** The delegated (MI-Smart) application's slot: slot number, slot version and memory quota in 32-byte blocks. */
public class MISmartApplicationSettings {
    private final int damSlotNumber;
    private final byte damSlotVersion;
    private final int quotaLimit;

    public MISmartApplicationSettings(int damSlotNumber, byte damSlotVersion, int quotaLimit) {
        this.damSlotNumber = damSlotNumber;
        this.damSlotVersion = damSlotVersion;
        this.quotaLimit = quotaLimit;
    }

    /** Slot number (2 bytes), slot version, quota limit (2 bytes), least significant byte first. */
    public byte[] toByteArray() {
        // The reader context's provider must be a DataSerializer, or the cast fails.
        DataSerializer utility = (DataSerializer) ReaderContext.getProvider();
        // Example, low byte first: slot 1, version 0 and quota 0x20 give 01 00 00 20 00.
        return utility.concat(utility.intToBytes(damSlotNumber, 2), new byte[]{damSlotVersion},
                utility.intToBytes(quotaLimit, 2));
    }
}
