/*
 * Holds the ordered, mutable list of identification steps; reset empties it so it can be reused.
 */
package app.desfire;

import java.util.ArrayList;
import java.util.List;

/** The steps {@code NfcReader.readTag} asks in turn for one tag. */
public class ListenerRegistry {
    public final List<Listener> listeners = new ArrayList<>();

    public void reset() {
        listeners.clear();
    }
}
