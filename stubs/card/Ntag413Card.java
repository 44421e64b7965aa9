/*
 * Stand-in for a device: an NTAG 413 DNA in memory, on top of the MIFARE Prime stand-in (files, file settings with
 * SDM, counters, ISO 7816 access). It adds Read_Sig (0x3C): the 56-byte originality signature written into the tag
 * when it was made; and READ BINARY / UPDATE BINARY of a file by its short file identifier (P1 bit 8 set; the SFI
 * is the low five bits of the file's ISO identifier), with the offset in P2.
 */
package card;

public class Ntag413Card extends PrimeCard {
    /** The originality signature, fixed for the tag's life. */
    public final byte[] signature = new byte[56];

    {
        new java.security.SecureRandom().nextBytes(signature);
    }

    public Ntag413Card() {
        hardwareVersion = new byte[]{0x04, 0x04, 0x02, 0x10, 0x00, 0x0F, 0x05};
        softwareVersion = new byte[]{0x04, 0x04, 0x02, 0x01, 0x02, 0x0F, 0x05};
    }

    @Override
    protected Reply nativeCommand(byte command, byte[] data) {
        if (command == 0x3C) { // Read_Sig: address 0
            pendingFrames.clear();
            return data.length == 1 && data[0] == 0 ? new Reply(OK, signature.clone()) : new Reply(PARAMETER_ERROR, null);
        }
        return super.nativeCommand(command, data);
    }

    @Override
    protected byte[] isoCommand(byte[] apdu) {
        if ((apdu[1] == (byte) 0xB0 || apdu[1] == (byte) 0xD6) && (apdu[2] & 0x80) != 0) {
            for (DataFile file : files.values()) {
                if ((file.isoFileId[1] & 0x1F) == (apdu[2] & 0x1F)) {
                    int offset = apdu[3] & 0xFF;
                    int length = apdu[4] & 0xFF;
                    if (offset + length > file.data.length) {
                        return new byte[]{0x6B, 0x00};
                    }
                    if (apdu[1] == (byte) 0xD6) {
                        System.arraycopy(apdu, 5, file.data, offset, length);
                        return new byte[]{(byte) 0x90, 0x00};
                    }
                    if ((file.fileOption & 0x40) != 0 && (file.sdmSettings[0] & 0x40) != 0) {
                        file.sdmReadCounter++;
                    }
                    return concat(java.util.Arrays.copyOfRange(file.data, offset, offset + length),
                            new byte[]{(byte) 0x90, 0x00});
                }
            }
            return new byte[]{0x6A, (byte) 0x82};
        }
        return super.isoCommand(apdu);
    }
}
