/*
 * Sets the user ATS through SetConfiguration option 0x02; the caller's array is sent as given.
 */
package com.ralvelor.nfclib.desfire;

/**
 * SetConfiguration option 0x02: the user-defined ATS.
 */
class MFPSetUserATSCommand extends MFPSetConfigurationCommand {

    public MFPSetUserATSCommand(byte[] userATS) {
        super((byte) 0x02, userATS);
    }
}
