/*
 * Adjusts DESFireEV2 for the identity application. It fixes the PICC frame size at 128 and remaps
 * two command codes. It also treats no key as an originality key, and keeps the EV2 authentication
 * flag across ISO file selection.
 */
package com.ralvelor.nfclib.desfire;

import app.desfire.ReaderContext;

class MIFAREIdentityHelper extends DESFireEV2 {
    public MIFAREIdentityHelper(ReaderContext readerContext) {
        super(readerContext);
        this.setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_128);
    }

    @Override
    public byte getProperFrameCommand(byte cmd) {
        // Byte -67 (0xBD) maps to -83 (0xAD) and 61 (0x3D) maps to -115 (0x8D). Every other code
        // goes through the parent mapping.
        switch(cmd) {
            case -67:
                return -83;
        }

        return (cmd != 61)?super.getProperFrameCommand(cmd):-115;

    }

    @Override
    public boolean isGivenKeyIsOriginalityKey(int keyNo) {
        // Reports false for every key number.
        return false;
    }

    @Override
    public byte[] isoSelectFile(boolean selectByName, byte option, boolean isProprietary, byte[] selectData) {
        // The flag is saved and cleared so that the parent select runs as unauthenticated, then
        // restored so the caller's EV2 session state survives the select. If the parent call
        // throws, the restore is skipped and the flag stays false.
        boolean mIsEv2Authenticated = this.mIsEv2Authenticated;
        this.mIsEv2Authenticated = false;
        byte[] response = super.isoSelectFile(selectByName, option, isProprietary, selectData);
        this.mIsEv2Authenticated = mIsEv2Authenticated;
        return response;
    }
}
