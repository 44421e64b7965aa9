/*
 * Bundles a card's transport, logger and crypto channel for each context, while one static
 * DataSerializer serves every context as the byte utility; the three static getters return that
 * same instance. reader starts null and must be assigned before a command is sent, while listener
 * and channel get fresh defaults for each context.
 */
package app.desfire;

import androidx.fragment.app.TransportWrapper;
import app.crypto.ChannelRegistry;
import app.crypto.LogSink;
import codec.DataSerializer;
import core.ChannelBridge;
import util.BlockOps;
import util.Logger;

/**
 * What a card object needs from its reader: the transport wrapper, the logger and the crypto channel.
 */
public class ReaderContext {
    private static final DataSerializer PROVIDER = new DataSerializer();

    /** The reader transport, wrapped: {@code reader.c(bytes)} sends a command to the card. */
    public TransportWrapper reader;
    public Logger listener = new LogSink();
    public ChannelBridge channel = new ChannelRegistry();

    /** The byte utility. */
    public static BlockOps getProvider() {
        return PROVIDER;
    }

    public static BlockOps getBlockOps() {
        return PROVIDER;
    }

    public static BlockOps blockOps() {
        return PROVIDER;
    }
}
