/*
 * Keeps a reference to one Service, passed in at construction.
 */
package app.analytics;

import android.app.Service;

/**
 * Holds the job service that runs measurement's upload jobs; the service implements JobServiceHost.
 */
public final class JobServiceHolder {
    public final Service service;

    public JobServiceHolder(Service service) {
        this.service = service;
    }
}
