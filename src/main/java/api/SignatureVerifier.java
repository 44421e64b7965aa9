package api;

import java.security.NoSuchAlgorithmException;

import app.mifare.MifareSignatureVerifier;

/**
 * The originality signature check that the card products reach through the crypto channel: the card's ECDSA
 * signature over its UID, checked against the maker's public key by {@link MifareSignatureVerifier}.
 */
public class SignatureVerifier {

    public boolean verify(String publicKey, byte[] signature, byte[] message) {
        try {
            return MifareSignatureVerifier.verifySignature(publicKey, signature, message);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
