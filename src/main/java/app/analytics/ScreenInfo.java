/*
 * Immutable record of one screen; id tells apart two showings that share the same name and class.
 */
package app.analytics;

/**
 * One screen: its name (may be null), its class and an id that tells two showings apart.
 */
public final class ScreenInfo {
    public final String name;
    public final String screenClass;
    public final long id;

    public ScreenInfo(String name, String screenClass, long id) {
        this.name = name;
        this.screenClass = screenClass;
        this.id = id;
    }
}
