/*
 * Describes how one MIFARE Classic block is mapped, encoded as two bytes: the block number, then a
 * flags byte.
 */
package com.ralvelor.nfclib.desfire;

/**
 * One MIFARE Classic block of a mapping: its block number and whether MIFARE Classic may update its key A, key B
 * and access conditions (the sector trailer's parts).
 */
public class EV3CMFCMappingBlockSettings {
    private final int blockNumber;
    private final boolean updateKeyA;
    private final boolean updateKeyB;
    private final boolean updateAccessConditions;

    public EV3CMFCMappingBlockSettings(int blockNumber, boolean updateKeyA, boolean updateKeyB,
                                       boolean updateAccessConditions) {
        this.blockNumber = blockNumber;
        this.updateKeyA = updateKeyA;
        this.updateKeyB = updateKeyB;
        this.updateAccessConditions = updateAccessConditions;
    }

    public int getBlockNumber() {
        return blockNumber;
    }

    public boolean isUpdateKeyA() {
        return updateKeyA;
    }

    public boolean isUpdateKeyB() {
        return updateKeyB;
    }

    public boolean isUpdateAccessConditions() {
        return updateAccessConditions;
    }

    /** Block number, then the update flags (bit 0 key A, bit 1 key B, bit 2 access conditions). */
    public byte[] toByteArray() {
        // The cast keeps only the low 8 bits of the block number; block 7 with key A and
        // access-condition updates allowed gives {0x07, 0x05}, and key B alone gives flags 0x02.
        return new byte[]{(byte) blockNumber,
                (byte) ((updateKeyA ? 1 : 0) | (updateKeyB ? 2 : 0) | (updateAccessConditions ? 4 : 0))};
    }
}
