package com.ralvelor.nfclib.desfire;

class DESFireLightImpl implements IDESFireLight{
    private static long seed;
    private static int state;
    private static char[] encodedChars = null;

    // Fills the character table from the encoded string and resets the seed.
    public static void initEncodedChars() {
        char[] charArray = new char[5330];
        androidx.fragment.app.d_2.g("",
                "ISO-8859-1", charArray, 0, 5330);
        encodedChars = charArray;
        seed = -8926549732799799855L;
    }
}
