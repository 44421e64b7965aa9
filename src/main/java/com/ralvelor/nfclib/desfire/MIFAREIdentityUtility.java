/*
 * Shared stateless singleton that wraps a selection FCI in the C1-type info object; that object's
 * constructor does the reading.
 */
package com.ralvelor.nfclib.desfire;

/** Reads the FCI a MIFARE Identity application returns on selection. */
public final class MIFAREIdentityUtility {
    private static final MIFAREIdentityUtility INSTANCE = new MIFAREIdentityUtility();

    private MIFAREIdentityUtility() {
    }

    public static MIFAREIdentityUtility getInstance() {
        return INSTANCE;
    }

    /** The FCI of an identity application of type C1. */
    public IdentityFCIInfoForC1Type getFCIInfoObjectForC1Type(byte[] fci) {
        return new IdentityFCIInfoForC1Type(fci);
    }
}
