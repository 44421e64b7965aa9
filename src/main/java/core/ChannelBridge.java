/*
 * Declares only the mode enum; its constants name the cipher modes that engines are asked for.
 */
package core;

/**
 * The crypto channel of a reader context: hands out cipher engines for a mode, and random bytes.
 */
public interface ChannelBridge {

    /** ECB and CBC are spelt as the JCE mode names: {@code AesCmacCipher} puts {@code mode.toString()} into the transformation. */
    enum ChannelMode {
        ECB, CBC, DEFAULT, CIPHER, SECONDARY
    }
}
