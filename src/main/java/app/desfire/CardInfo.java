package app.desfire;

public class CardInfo {
    public byte[] atsBytes = null;
    public short statusCode = -1;
    public byte[] responseFlags = null;
    public byte[] tagId = null;
    public int maxTransceiveLength = -1;
}
