/*
 * Adds no behavior: option and data are encoded exactly as EV1PICCConfigurationSettings does.
 */
package com.ralvelor.nfclib.desfire;

/** SetConfiguration data of an EV2 card; a user-defined ATS can raise the frame size. */
public class EV2PICCConfigurationSettings extends EV1PICCConfigurationSettings {

    public EV2PICCConfigurationSettings(byte option, byte[] data) {
        super(option, data);
    }
}
