/*
 * Names the two ways a native command can be sent: raw or wrapped.
 */
package app.apdu;

/**
 * How {@code ApduTransceiver} sends a native command: as it is, or wrapped in an ISO 7816 APDU.
 */
public enum DataSerializer {
    RAW, WRAPPED
}
