/*
 * A single-constant enum with DEFAULT as its only selectable value.
 */
package app.desfire;

public enum TotalMemSize {
    DEFAULT
}
