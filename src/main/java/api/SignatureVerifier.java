/*
 * A single check: whether the signature matches the message under the key given as text.
 */
package api;

/** Checks a card's originality signature over a message with a public key given as text. */
public interface SignatureVerifier {
    boolean verify(String keyInformation, byte[] signature, byte[] message);
}
