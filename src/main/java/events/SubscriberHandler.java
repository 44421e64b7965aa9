/*
 * Single-method callback, so a lambda can serve as a handler.
 */
package events;

/**
 * A subscriber's handler: takes each event that the bus dispatches to it.
 */
public interface SubscriberHandler {
    void dispatch(Subscriber event);
}
