/*
 * Encodes one SetConfiguration option and its data into a payload of the option byte followed by
 * the data.
 */
package com.ralvelor.nfclib.desfire;

/**
 * SetConfiguration data: the option byte (0 configuration byte, 1 default key, 2 user-defined ATS) and its data.
 */
public class EV1PICCConfigurationSettings {
    public static final byte OPTION_USER_DEFINED_ATS = 0x02;

    private final byte option;
    private final byte[] data;
    /** The ATS that option 2 sets, else null. */
    public final byte[] userDefinedATS;

    public EV1PICCConfigurationSettings(byte option, byte[] data) {
        this.option = option;
        // Cloned so later changes to the caller's array do not alter what is sent; null data
        // throws here.
        this.data = data.clone();
        this.userDefinedATS = option == OPTION_USER_DEFINED_ATS ? this.data : null;
    }

    public byte[] toByteArray() {
        // One byte longer than the data: option 2 with a 5-byte ATS gives 6 bytes, option first.
        byte[] out = new byte[data.length + 1];
        out[0] = option;
        System.arraycopy(data, 0, out, 1, data.length);
        return out;
    }
}
