/*
 * Lazily created singleton that writes each event at INFO level to the logger named nfclib.events.
 */
package log;

import java.util.logging.Logger;

/** Records the card operations the products report (one line per event). */
public final class EventLogger {
    private static EventLogger instance;
    private final Logger logger = Logger.getLogger("nfclib.events");

    private EventLogger() {
    }

    /**
     * Synchronized so that two first callers can't create two instances.
     */
    public static synchronized EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public void log(String event) {
        logger.info(event);
    }
}
