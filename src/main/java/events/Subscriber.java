package events;

/**
 * An event that the event bus hands to its subscribers' handlers.
 */
public interface Subscriber {
}
