/*
 * Holds a reference to the engine and nothing else.
 */
package app.analytics;

/**
 * The engine's event part, which the engine's start creates.
 */
public final class EventSink {
    public final AppService app;

    public EventSink(AppService appService) {
        this.app = appService;
    }
}
