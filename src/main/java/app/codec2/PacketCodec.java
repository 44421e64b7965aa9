package app.codec2;

import app.desfire.ReaderContext;
import util.Logger;

/** Sends one-byte commands through a reader context; {@code transport} is the context's logger. */
public abstract class PacketCodec {
    public final ReaderContext context;
    public final Logger transport;

    public PacketCodec(ReaderContext readerContext) {
        this.context = readerContext;
        this.transport = readerContext.listener;
    }

    public byte[] exchange(byte command) {
        return context.reader.transceive(new byte[]{command});
    }
}
