/*
 * A NetworkComponent with no behavior of its own; because isEnabled is false, checkReady throws
 * until initialize() has run.
 */
package app.analytics;

/**
 * The engine's statistics part, which the engine's start creates and initializes.
 */
public final class StatsTask extends NetworkComponent {
    public StatsTask(AppService appService) {
        super(appService);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
