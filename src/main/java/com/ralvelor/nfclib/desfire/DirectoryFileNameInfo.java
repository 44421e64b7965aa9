/*
 * Holds one application's identifiers and name as read back from the card.
 */
package com.ralvelor.nfclib.desfire;

import java.nio.charset.StandardCharsets;

/** One record of GetDFNames: an application's AID, its ISO file identifier and its DF name. */
public class DirectoryFileNameInfo {
    private final int aid;
    private final int fid;
    private final byte[] dfName;

    public DirectoryFileNameInfo(int aid, int fid, byte[] dfName) {
        this.aid = aid;
        this.fid = fid;
        // The array is kept as passed, so later changes to it by the caller show in
        // getDFNameAsString.
        this.dfName = dfName;
    }

    public int getAID() {
        return aid;
    }

    public int getFID() {
        return fid;
    }

    public String getDFNameAsString() {
        // ISO-8859-1 maps every byte to one character, so any name bytes decode without
        // replacement.
        return new String(dfName, StandardCharsets.ISO_8859_1);
    }
}
