/*
 * Contract for a card transport: connect, transceive commands, read card info, then close. The
 * timeout and error-decoding hooks default to doing nothing.
 */
package api;

import app.desfire.CardInfo;

/**
 * A tag transport: the card products send their commands through it.
 */
public interface TagInfoProvider {

    void connect();

    void close();

    boolean isConnected();

    byte[] transceive(byte[] command);

    CardInfo getCardInfo();

    default void setTimeout(long timeoutMillis) {
    }

    default void throwDecodedError(long code) {
    }
}
