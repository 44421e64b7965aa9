/*
 * Mutable holder for a tag's identification data, with null and -1 marking values not yet filled
 * in.
 */
package app.desfire;

public class CardInfo {
    public byte[] atqa = null;
    public short sak = -1;
    public byte[] historicalBytes = null;
    public byte[] uid = null;
    public int maxTransceiveLength = -1;
}
