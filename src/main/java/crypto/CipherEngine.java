/*
 * Core cipher contract plus paired default aliases, so callers may use either name of a pair.
 */
package crypto;

import core.SessionKey;

/**
 * A block cipher engine with CMAC. {@code app.crypto.AesCmacCipher} and {@code app.crypto.CmacMode} implement it
 * under different method names for the same operations; each name falls back on its twin.
 */
public interface CipherEngine {

    enum PaddingType {
        ZERO, ZEROS, ONE_BIT, ISO7816, NONE
    }

    byte[] encrypt(SessionKey key, byte[] iv, byte[] data);

    byte[] decrypt(SessionKey key, byte[] iv, byte[] data);

    int getBlockSize();

    byte[] pad(byte[] input, PaddingType type, int insertShift);

    /**
     * Each default of a pair calls its twin, so an implementation must override at least one of
     * mac and cmac, createKey and makeKey, and signBlock and unsupportedOperation.
     */
    default byte[] mac(SessionKey key, byte[] data, byte[] iv) {
        return cmac(key, data, iv);
    }

    default byte[] cmac(SessionKey key, byte[] data, byte[] iv) {
        return mac(key, data, iv);
    }

    /**
     * The two-argument MAC passes a null IV; the implementation decides what null means.
     */
    default byte[] mac(SessionKey key, byte[] data) {
        return mac(key, data, null);
    }

    default SessionKey createKey(byte[] rawKey) {
        return makeKey(rawKey);
    }

    default SessionKey makeKey(byte[] rawKey) {
        return createKey(rawKey);
    }

    default byte[] signBlock(SessionKey key, byte[] iv, byte[] data) {
        return unsupportedOperation(key, iv, data);
    }

    default byte[] unsupportedOperation(SessionKey key, byte[] iv, byte[] data) {
        return signBlock(key, iv, data);
    }

    /**
     * Pads with ZEROS and shift 0, then encrypts with a null IV in a single call.
     */
    default byte[] encryptChained(SessionKey key, byte[] data) {
        return encrypt(key, null, pad(data, PaddingType.ZEROS, 0));
    }
}
