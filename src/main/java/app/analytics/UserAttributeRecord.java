/*
 * A holder whose four fields are final and set once. value is typed as Object, so nothing here
 * checks or converts its type.
 */
package app.analytics;

/**
 * A user attribute as the engine keeps it: name, set time, value and the origin that set it.
 */
public final class UserAttributeRecord {
    public final String origin;
    public final String name;
    public final long timestamp;
    public final Object value;

    public UserAttributeRecord(String origin, String name, long timestamp, Object value) {
        this.origin = origin;
        this.name = name;
        this.timestamp = timestamp;
        this.value = value;
    }
}
