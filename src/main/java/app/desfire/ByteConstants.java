/*
 * Declares twenty-two shared byte array constants for the package; the class has no methods, and
 * nothing in it reads or changes the arrays.
 */
package app.desfire;

public final class ByteConstants {

    /**
     * Each field is a final reference, so it can never be reassigned, yet the array elements stay
     * writable by any code that can see them, so callers must treat the contents as read-only to
     * keep every user consistent.
     */
    public final static byte[] bytesA = new byte[]{};
    public final static byte[] bytesB = new byte[]{};
    public final static byte[] bytesC = new byte[]{};
    public final static byte[] bytesD = new byte[]{};
    public final static byte[] bytesE = new byte[]{};
    public final static byte[] bytesF = new byte[]{};
    public final static byte[] bytesG = new byte[]{};
    public final static byte[] bytesH = new byte[]{};
    public final static byte[] bytesI = new byte[]{};
    public final static byte[] bytesJ = new byte[]{};
    public final static byte[] bytesK = new byte[]{};
    public final static byte[] bytesL = new byte[]{};
    public final static byte[] bytesM = new byte[]{};
    public final static byte[] bytesN = new byte[]{};
    public final static byte[] bytesO = new byte[]{};
    public final static byte[] bytesP = new byte[]{};
    public final static byte[] bytesQ = new byte[]{};
    public final static byte[] bytesR = new byte[]{};
    public final static byte[] bytesS = new byte[]{};
    public final static byte[] bytesT = new byte[]{};
    public final static byte[] bytesU = new byte[]{};
    public final static byte[] bytesV = new byte[]{};

}
