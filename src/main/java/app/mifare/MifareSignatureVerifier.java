/*
 * Checks a MIFARE Classic tag's 32-byte signature against its UID with an elliptic-curve public
 * key. runAttestation gets the UID, falling back to the cached one. It reads the signature through
 * readSignature and passes both to verifySignature. verifySignature builds a curve and key from
 * hex text, converts the raw signature with toDerSignature and runs Signature.verify. Every string
 * argument here comes from decryptString, which reads the static table filled when the class is
 * initialized.
 */
package app.mifare;

import app.codec.ByteUtils;
import app.codec.LogBuffer;
import app.desfire.CardType;

import android.nfc.tech.MifareClassic;

import androidx.fragment.app.d_2;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;

import exceptions.ParameterException;

public class MifareSignatureVerifier extends MifareReader {

    public MifareSignatureVerifier(MifareClassic tag) {super(tag);}

    @Override
    public CardType getType()
    {
        decryptString(12, '\u3527', 20).intern();
        decryptString(25, '\0', 226).intern();
        MifareReader.mifare.getType();
        ArrayList<String> entries = LogBuffer.entries;
        // The result is the fixed MIFARE_CLASSIC constant.
        return CardType.MIFARE_CLASSIC;
    }


    public final byte[] readSignature() {
        decryptString(12, '\0', 603).intern();
        try {
            // The key B is hex text turned into bytes. Any failure in parsing, authenticating or
            // reading falls to the catch, which logs it and makes the method return null.
            byte[] key = ByteUtils.hexToBytes(decryptString(12, '\0', 603).intern());
            authenticateKeyB(17,key);
            byte[] block1 = readBlock(69);   // Signatur Teil 1
            byte[] block2 = readBlock(70);   // Signatur Teil 2
            int pos = 0;
            // The signature is the 16 bytes of block 69 followed by the 16 bytes of block 70; pos
            // is 0, so both blocks are copied from their start. A block shorter than 16 bytes
            // throws and ends in null.
            byte[] signature = new byte[32];
            System.arraycopy(block1,pos,signature,0,16);
            System.arraycopy(block2,pos,signature,16,16);
            return signature;
        } catch (Exception e) {
            LogBuffer.logErrorWithCause(decryptString(12, '\u3527', 20).intern(), e.getMessage(), e);
        }
        return null;
    }

    public boolean runAttestation()
    {
        decryptString(12, '\u3527', 20).intern();
        decryptString(18, '\0', 251).intern();
        ArrayList<String> entries = LogBuffer.entries;
        boolean verified = false;
        try {
            byte[] uid;
            try {
                uid = getSerialNumber();
            } catch (Exception e1) {
                // without a readable UID the cached UID is signed instead
                uid = getCachedUid();
                // Rejects a cached UID whose first byte has all four low bits set, e.g. 0x1F or
                // 0xFF, by throwing; the outer catch logs it and the result stays false.
                if( 0x0F == (uid[0] & 0x0F) ) {
                    throw new ParameterException(decryptString(57, '\0', 337).intern());
                }
            }
            byte[] signature = readSignature();

            boolean valid = false;
            // A missing or empty signature, or an empty UID, skips verification and leaves valid
            // false.
            if( signature != null && signature.length > 0 && uid.length > 0 ) {
                try {
                    // The first argument is the public key text, which verifySignature requires to
                    // be 66 characters long.
                    valid = verifySignature(decryptString(66, '\0', 394).intern(), signature, uid);
                } catch (NoSuchAlgorithmException e2) {
                    LogBuffer.logErrorWithCause(decryptString(12, '\u3527', 20).intern(), e2.getMessage(), e2);
                }
            }
            if( valid ) {
                decryptString(38, '\0', 460).intern();
                verified = true;
            } else {
                decryptString(27, '\0', 498).intern();
            }
        } catch (Exception e3) {
            // Any failure in reading or checking ends here, with verified still false.
            LogBuffer.logErrorWithCause(decryptString(12, '\u3527', 20).intern(), e3.getMessage(), e3);
            decryptString(43, '\u9ff1', 525).intern();
        }
        decryptString(12, '\u3527', 20).intern();
        decryptString(35, '\u0592', 568).intern();
        entries = LogBuffer.entries;
        return verified;
    }

    public static boolean verifySignature(String keyInformation, byte[] signature, byte[] message) throws NoSuchAlgorithmException {
        boolean result = false;

        BigInteger p = new BigInteger(decryptString(32, '\0', 34).intern(), 16);
        ECFieldFp ecFieldFp = new ECFieldFp(p);
        BigInteger a = new BigInteger(decryptString(32, '\u3b14', 66).intern(), 16);
        BigInteger b = new BigInteger(decryptString(32, '\u9d3b', 98).intern(), 16);
        java.security.spec.EllipticCurve ellipticCurve = new EllipticCurve(ecFieldFp, a, b);
        BigInteger x = new BigInteger(decryptString(32, '\uc9bf', 130).intern(), 16);
        BigInteger y = new BigInteger(decryptString(32, '\uaf10', 162).intern(), 16);
        ECPoint ecPoint = new ECPoint(x, y);
        BigInteger order = new BigInteger(decryptString(32, '\u1a55', 194).intern(), 16);
        // Cofactor 1 makes the given order the full number of points on the curve.
        int cofactor = 1;
        ECParameterSpec ecParameterSpec = new ECParameterSpec(ellipticCurve, ecPoint, order, cofactor);

        ECPublicKeySpec ecPublicKeySpec = null;
        // Key text must be 66 characters: a 2-character prefix, then 32 hex digits of x (positions
        // 2 to 33) and 32 of y (34 to 65). Otherwise ecPublicKeySpec stays null.
        if (keyInformation != null && keyInformation.length() == 66) {
            if (keyInformation.startsWith(decryptString(2, '\ue49b', 32).intern())) {
                String xAxis = keyInformation.substring(2, 34); // skip prefix and read x axis
                String yAxis = keyInformation.substring(34, 66); // read y axis
                BigInteger publicKeyX = new BigInteger(xAxis, 16);
                BigInteger publicKeyY = new BigInteger(yAxis, 16);
                ECPoint publicPoint = new ECPoint(publicKeyX, publicKeyY);
                ecPublicKeySpec = new ECPublicKeySpec(publicPoint, ecParameterSpec);
            }
        }

        KeyFactory keyFactory = null;
        try {
            // If the first algorithm name is unavailable, a second is tried; a second
            // NoSuchAlgorithmException propagates to the caller, which logs it.
            keyFactory = KeyFactory.getInstance(decryptString(2, '\0', 0).intern());
        } catch (NoSuchAlgorithmException e) {
            keyFactory = KeyFactory.getInstance(decryptString(5, '\0', 2).intern());
        }

        if (keyFactory != null) {
            try {
                PublicKey publicKey = keyFactory.generatePublic(ecPublicKeySpec);
                Signature signatureInstance = Signature.getInstance(decryptString(13, '\u28f3', 7).intern());
                signatureInstance.initVerify(publicKey);
                signatureInstance.update(message);
                byte[] derSignature = toDerSignature(signature);
                // verify takes the DER form, so the raw r-then-s bytes are converted first. A key
                // or signature error is logged and gives false.
                result = signatureInstance.verify(derSignature);
            } catch (SignatureException | InvalidKeySpecException | InvalidKeyException e) {
                LogBuffer.logErrorWithCause(decryptString(12, '\u3527', 20).intern(), e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Wraps a 32-byte r-then-s value as a DER sequence of two integers. Input shorter than 32
     * bytes is padded with zeros by copyOfRange, and input under 16 bytes throws.
     */
    public static byte[] toDerSignature(byte[] rawSignature) {
        byte[] derSignature;

        // prepend with header and length
        byte[] r = Arrays.copyOfRange(rawSignature, 0, 16);
        byte[] s = Arrays.copyOfRange(rawSignature, 16, 32);
        int rLength = r.length;
        int sLength = s.length;
        // A leading byte with its top bit set would read as negative in DER, so one 0x00 byte goes
        // in front.
        if ((r[0] & 0x80) != 0) { // add 1 more byte in case of negative rs
            rLength++;
        }
        if ((s[0] & 0x80) != 0) { // add 1 more byte in case of negative rs
            sLength++;
        }
        derSignature = new byte[6 + rLength + sLength];
        derSignature[0] = 0x30;
        // The length byte counts everything after the two header bytes. For example, r with its
        // top bit set and s without give lengths 17 and 16, a 39-byte array and a length byte of
        // 37.
        derSignature[1] = (byte) (6 + rLength + sLength - 2);
        // r
        derSignature[2] = 0x02;
        derSignature[3] = (byte) rLength;
        // s
        derSignature[4 + rLength] = 0x02;
        derSignature[5 + rLength] = (byte) sLength;

        derSignature[4] = 0x00; // prepend with 00 byte in case of negative rs
        derSignature[6 + rLength] = 0x00; // prepend with 00 byte in case of negative ss
        // When padding was added, the copy starts one byte later, so the 0x00 written above stays;
        // without padding the copy overwrites it. In the example, r lands at index 5, keeping
        // index 4 zero, and s lands at 23, overwriting its zero.
        System.arraycopy(r, 0, derSignature, 4 + rLength - r.length, r.length);
        System.arraycopy(s, 0, derSignature, 6 + rLength + sLength - s.length, s.length);
        return derSignature;
    }

    public static long key;
    public static char[] table;

    static {
        // Fills the 759-character table that decryptString reads; the largest range any call here
        // reads ends at index 614.
        char[] chars = new char[759];
        d_2.g("", "ISO-8859-1", chars, 0, 759);
        table = chars;
        key = 6733506195391668709L;
    }

    // decodes an obfuscated string from the character table
    public static String decryptString(final int n, final char c, final int n2) {
        final char[] chars = new char[n];
        int i = 0;
        while (i < n) {
            // Each output character is the table character XORed with the low 16 bits of i times
            // key and with c, so for i = 0 only c applies. If n2 plus n passes the table length,
            // an ArrayIndexOutOfBoundsException is thrown.
            chars[i] = (char)(table[n2 + i] ^ (long)(i * key) ^ c);
            ++i;
        }
        return new String(chars);
    }

}
