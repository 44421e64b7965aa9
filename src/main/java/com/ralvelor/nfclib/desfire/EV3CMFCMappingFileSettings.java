/*
 * Encodes the communication mode and four access rights of the mapping file into three bytes, laid
 * out like DESFire file settings.
 */
package com.ralvelor.nfclib.desfire;

/** The DESFire file that holds mapped MIFARE Classic blocks: communication mode and access rights. */
public class EV3CMFCMappingFileSettings {
    private final IDESFireEV1.CommunicationType comSettings;
    private final byte readAccess;
    private final byte writeAccess;
    private final byte readWriteAccess;
    private final byte changeAccess;

    public EV3CMFCMappingFileSettings(IDESFireEV1.CommunicationType comSettings, byte readAccess, byte writeAccess,
                                      byte readWriteAccess, byte changeAccess) {
        this.comSettings = comSettings;
        this.readAccess = readAccess;
        this.writeAccess = writeAccess;
        this.readWriteAccess = readWriteAccess;
        this.changeAccess = changeAccess;
    }

    /** The file option byte (Plain 0, MACed 1, Enciphered 3) and the two access-rights bytes. */
    public byte[] toByteArray() {
        // Any other mode, Plain included, gives 0.
        byte comm = (byte) (comSettings == IDESFireEV1.CommunicationType.Enciphered ? 3
                : comSettings == IDESFireEV1.CommunicationType.MACed ? 1 : 0);
        // Each right fills one nibble, read-write and change first: read 0xE, write 0x0,
        // read-write 0x1 and change 0x0 give {mode, 0x10, 0xE0}.
        return new byte[]{comm, (byte) (readWriteAccess << 4 | changeAccess & 0x0F),
                (byte) (readAccess << 4 | writeAccess & 0x0F)};
    }
}
