/*
 * Value holder built from the GetTTStatus answer bytes.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The tag tamper status of an NTAG 424 DNA TagTamper card as its GetTTStatus command answers it: the permanent
 * status (was the tamper loop ever opened) and the current status, each 'C' (closed), 'O' (open) or 'I' (invalid).
 */
public class TagTamper {
    private final char permanentStatus;
    private final char currentStatus;

    /**
     * Needs at least two bytes; each byte is cast straight to a char, so a byte of 0x80 or more
     * becomes a char at or above 0xFF80.
     */
    public TagTamper(byte[] status) {
        permanentStatus = (char) status[0];
        currentStatus = (char) status[1];
    }

    public char getPermanentStatus() {
        return permanentStatus;
    }

    public char getCurrentStatus() {
        return currentStatus;
    }
}
