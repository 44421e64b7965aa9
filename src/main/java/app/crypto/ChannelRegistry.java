package app.crypto;

import java.security.SecureRandom;

import api.SignatureVerifier;
import app.desfire.ReaderContext;
import core.ChannelBridge;
import crypto.CipherEngine;

/**
 * The crypto channel of a reader context: cipher engines for a mode, random bytes and the originality check.
 */
public class ChannelRegistry implements ChannelBridge {
    private final SecureRandom random = new SecureRandom();
    public ChannelMode mode = ChannelMode.DEFAULT;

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
        return new DesCipher(mode, ReaderContext.getProvider());
    }

    /** The originality signature check of the card products. */
    public SignatureVerifier getSignatureVerifier() {
        return new SignatureVerifier();
    }
}
