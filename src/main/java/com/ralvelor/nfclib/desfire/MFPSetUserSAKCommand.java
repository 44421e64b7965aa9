/*
 * Sets both user SAK bytes through SetConfiguration option 0x03, sak1 before sak2.
 */
package com.ralvelor.nfclib.desfire;

/**
 * SetConfiguration option 0x03: the two user-defined SAK bytes.
 */
class MFPSetUserSAKCommand extends MFPSetConfigurationCommand {

    public MFPSetUserSAKCommand(byte sak1, byte sak2) {
        super((byte) 0x03, new byte[]{sak1, sak2});
    }
}
