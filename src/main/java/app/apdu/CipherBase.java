package app.apdu;

import util.BlockOps;
import core.ChannelBridge;
import crypto.CipherEngine;
import app.crypto.ChannelRegistry;
import app.desfire.ReaderContext;
import codec.DataSerializer;

/**
 * Base class that holds a reader context and the cipher engine taken from its channel.
 */
public abstract class CipherBase {

    public final ReaderContext readerContext;
    public final CipherEngine cipher;

    public CipherBase(ReaderContext readerContext) {
        this.readerContext = readerContext;
        ChannelBridge channel = readerContext.channel;

        this.cipher = ((ChannelRegistry) channel).getCryptoGram(ChannelBridge.ChannelMode.CIPHER);
        // The secondary channel is requested as well; its result is not kept.
        ((ChannelRegistry) readerContext.channel).getCryptoGram(ChannelBridge.ChannelMode.SECONDARY);
    }

    public static byte[] combine(byte[] first, byte[] second) {
        BlockOps ops = ReaderContext.blockOps();
        byte[][] block = new byte[][]{first, second};
        return ((DataSerializer) ops).concat(block);
    }

}
