package app.apdu;

import app.channel.BlockOps;
import app.channel.ChannelBridge;
import app.channel.CipherEngine;
import app.crypto.ChannelRegistry;
import app.desfire.ReaderContext;
import app.encoding.ByteArrayEncoder;

/**
 * Base class that holds a reader context and the cipher engine taken from its channel.
 */
public abstract class CipherBase {

    public final ReaderContext provider;
    public final CipherEngine cipher;

    public CipherBase(ReaderContext provider) {
        this.provider = provider;
        ChannelBridge channel = provider.ch;

        this.cipher = ((ChannelRegistry) channel).obtain(ChannelBridge.ChannelMode.CIPHER);
        // The secondary channel is requested as well; its result is not kept.
        ((ChannelRegistry) provider.ch).obtain(ChannelBridge.ChannelMode.SECONDARY);
    }

    public static byte[] combine(byte[] first, byte[] second) {
        BlockOps ops = ReaderContext.blockOps();
        byte[][] block = new byte[][]{first, second};
        return ((ByteArrayEncoder) ops).concat(block);
    }

}
