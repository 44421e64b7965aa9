/*
 * Supplies a reader context's cryptography: a new cipher engine on each request, in an AES-style
 * or a DES-style flavour, random bytes from one SecureRandom kept per registry, a settable current
 * mode, and a signature verifier that delegates to MifareSignatureVerifier. Every engine is built
 * with the static byte utility from ReaderContext, so all engines share one provider.
 */
package app.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import api.SignatureVerifier;

import app.desfire.ReaderContext;
import app.mifare.MifareSignatureVerifier;
import core.ChannelBridge;
import crypto.CipherEngine;

/**
 * The crypto channel of a reader context: AES cipher engines for a mode, and random bytes.
 */
public class ChannelRegistry implements ChannelBridge {
    private final SecureRandom random = new SecureRandom();
    public ChannelMode mode = ChannelMode.DEFAULT;

    /**
     * Builds a fresh engine on every call and uses the mode argument, not the stored mode field.
     */
    public CipherEngine getCryptoGram(ChannelMode mode) {
        return new AesCmacCipher(mode, ReaderContext.getProvider());
    }

    public byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    public void setMode(ChannelMode mode) {
        this.mode = mode;
    }

    /** A DES/3DES engine (8-byte blocks) for the mode. */
    public CipherEngine createDesCipher(ChannelMode mode) {
        return new CmacMode(mode, ReaderContext.getProvider());
    }

    /** The originality signature check: the ECDSA verification of {@link MifareSignatureVerifier#verifySignature}. */
    public SignatureVerifier getSignatureVerifier() {
        return (keyInformation, signature, message) -> {
            try {
                return MifareSignatureVerifier.verifySignature(keyInformation, signature, message);
            } catch (NoSuchAlgorithmException e) {
                // A missing algorithm is rethrown as an unchecked IllegalStateException that keeps
                // the original as its cause.
                throw new IllegalStateException(e);
            }
        };
    }
}
