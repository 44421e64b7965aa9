/*
 * Base for codecs that send single command bytes to a card through a ReaderContext; the context's
 * logger is captured at construction, so a later change to context.listener is not seen here.
 */
package app.codec2;

import app.desfire.ReaderContext;
import util.Logger;

/** Sends one-byte commands through a reader context; {@code logger} is the context's listener. */
public abstract class PacketCodec {
    public final ReaderContext context;
    public final Logger logger;

    public PacketCodec(ReaderContext readerContext) {
        this.context = readerContext;
        this.logger = readerContext.listener;
    }

    public byte[] exchange(byte command) {
        return context.reader.transceive(new byte[]{command});
    }
}
