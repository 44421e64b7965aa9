/*
 * A single global flag, false until some code sets it.
 */
package config;

/**
 * Process-wide flag settings that FlagStore consults.
 */
public final class FlagConfig {
    public static boolean enabled;

    private FlagConfig() {
    }
}
