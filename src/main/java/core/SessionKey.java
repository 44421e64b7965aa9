package core;

/**
 * A key the cipher engines work with; {@code app.crypto.AesKeyHolder} holds a JCE key in it.
 */
public interface SessionKey {
}
