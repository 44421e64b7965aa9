/*
 * Checks the tag ID's length and its two top bytes. For example, an 8-byte ID ending in 0x04, 0xE0
 * yields ICODE; any other ID yields NONE.
 */
package app.desfire;

/** Identifies an NXP ICODE tag: an ISO 15693 UID (least significant byte first) with the NXP manufacturer code. */
public class NfcVTagHandler extends AbstractTagOperation {
    public static final byte NXP = 0x04;

    @Override
    public CardType createReader(ReaderContext reader) {
        byte[] uid = tag.getId();
        if (uid.length == 8 && uid[7] == (byte) 0xE0 && uid[6] == NXP) {
            return CardType.ICODE;
        }
        return CardType.NONE;
    }
}
