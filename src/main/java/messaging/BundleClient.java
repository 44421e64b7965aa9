/*
 * Holder whose public rpc field must be set before any call; it has no behaviour of its own.
 */
package messaging;

import android.os.Bundle;

import java.io.IOException;

/**
 * A Bundle call's RPC channel: ServiceTask's call kind sends through it, ending its task with the reply or the
 * IOException.
 */
public final class BundleClient {
    public Rpc rpc;

    /** A blocking Bundle call to a service. */
    public interface Rpc {
        Bundle send(Bundle request) throws IOException;
    }
}
