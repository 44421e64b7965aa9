/*
 * Holds one app id string, fixed at construction.
 */
package app.analytics;

public final class AppIdentifier {
    public final String appId;

    public AppIdentifier(String appId) {
        this.appId = appId;
    }
}
