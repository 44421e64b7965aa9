/*
 * Card-side cryptography of the stand-in DESFire card (stubs/card/DesfireCard): DES/3DES with javax.crypto,
 * CMAC, random numbers.
 */
package card;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** 3DES (an 8- or 16-byte key is repeated to 24 bytes), CBC with the IV, or ECB when the IV is null. */
    static byte[] des(boolean encrypt, byte[] key, byte[] iv, byte[] data) {
        byte[] key24 = new byte[24];
        for (int i = 0; i < 24; i++) {
            key24[i] = key[i % key.length];
        }
        try {
            Cipher cipher = Cipher.getInstance(iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding");
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (iv == null) {
                cipher.init(mode, new SecretKeySpec(key24, "DESede"));
            } else {
                cipher.init(mode, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CMAC with 8-byte blocks (Rb 0x1B), chained from the IV. */
    static byte[] cmac(byte[] key, byte[] iv, byte[] data) {
        byte[] k1 = subkey(des(true, key, null, new byte[8]));
        byte[] input;
        if (data.length > 0 && data.length % 8 == 0) {
            input = data.clone();
            xorInto(input, k1);
        } else {
            input = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
            input[data.length] = (byte) 0x80;
            xorInto(input, subkey(k1));
        }
        return DesfireCard.last8(des(true, key, iv, input));
    }

    private static byte[] subkey(byte[] block) {
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (block[i] << 1 | (i < 7 ? (block[i + 1] & 0xFF) >>> 7 : 0));
        }
        if ((block[0] & 0x80) != 0) {
            out[7] ^= 0x1B;
        }
        return out;
    }

    private static void xorInto(byte[] input, byte[] subkey) {
        for (int i = 0; i < 8; i++) {
            input[input.length - 8 + i] ^= subkey[i];
        }
    }
}
