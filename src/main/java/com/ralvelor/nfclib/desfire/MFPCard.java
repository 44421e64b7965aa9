/*
 * Groups the enumerations shared by the MIFARE Prime classes; MFPLRPSecureMessaging, for instance,
 * protects data only in the MAC and Encrypted modes and passes Plain and Unknown through
 * untouched.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The MIFARE Prime card's enumerations: communication modes, APDU formats, authentication states and options.
 */
public class MFPCard {

    public enum CommunicationMode {
        Plain, MAC, Encrypted, Unknown
    }

    public enum APDUFormat {
    }

    public enum AuthState {
        NoAuth, AESAuthMode, LRPAuthMode, Unknown
    }

    public enum KeyType {
        AES, Unknown
    }

    public enum HardwareOption {
        StandardBackModulation, StrongBackModulation
    }

    public enum RandomIDType {
        LegacyRandomID, ISOCompliantRandomID
    }
}
