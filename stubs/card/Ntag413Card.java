/*
 * Stand-in for a device: an NTAG 413 DNA in memory, the MIFARE Prime stand-in (files, file settings with SDM,
 * counters, ISO 7816 access, Read_Sig) with the NTAG 413 DNA version bytes.
 */
package card;

public class Ntag413Card extends PrimeCard {
    public Ntag413Card() {
        hardwareVersion = new byte[]{0x04, 0x04, 0x02, 0x10, 0x00, 0x0F, 0x05};
        softwareVersion = new byte[]{0x04, 0x04, 0x02, 0x01, 0x02, 0x0F, 0x05};
    }
}
