/*
 * Sends one event, with or without session data, through a ServiceConnector's remote service and
 * then calls the connector's postProcess. The remote service is read only when run executes, so if
 * it is missing then the event is logged as discarded and dropped.
 */
package app.analytics;

import safeparcel.AbstractSafeParcelable;

public final class EventSender implements Runnable {
    public final AppMetadata event;
    public final boolean flag;
    public final String name;
    public final ServiceConnector service;
    public final AbstractSafeParcelable session;

    public EventSender(ServiceConnector serviceConnector, boolean unusedFlag, boolean omitSession, AbstractSafeParcelable sessionData, AppMetadata serviceEvent, String name) {
        this.service = serviceConnector;
        this.flag = omitSession;
        this.session = sessionData;
        this.event = serviceEvent;
        this.name = name;
    }

    @Override
    public final void run() {
        ServiceConnector serviceConnector = this.service;
        InstanceIdSource remoteService = serviceConnector.remoteService;
        if (remoteService == null) {
            serviceConnector.logger().error.log("Discarding data. Failed to send event to service");
            return;
        }
        // When the flag is set, the stored session is withheld and dispatch receives null in its
        // place.
        AbstractSafeParcelable sessionData = this.flag ? null : this.session;
        serviceConnector.dispatch(remoteService, sessionData, this.event);
        this.service.postProcess();
    }
}
