/*
 * Runs one of three scheduled jobs chosen by kind: kind 0 disconnects a connected service
 * connector after inactivity, kind 1 only warns that tasks have been queued a long time, and every
 * other kind records the current time on an event store. The constructor takes an
 * AnalyticsComponent, which runTask casts to ServiceConnector or EventStore depending on kind.
 */
package app.analytics;


import java.util.Objects;

public final class ServiceTask2 extends BaseTask {
    public final int kind;
    public final Object target;

    public ServiceTask2(AnalyticsComponent connectionHolder, Scheduler scheduler, int kind) {
        super(scheduler);
        this.kind = kind;
        this.target = connectionHolder;
    }

    @Override
    public final void runTask() {
        switch (this.kind) {
            case 0:
                ((ServiceConnector) this.target).checkOnWorkerThread();
                // When not connected, the task returns without doing anything.
                if (((ServiceConnector) this.target).isConnected()) {
                    ((ServiceConnector) this.target).logger().verbose.log("Inactivity, disconnecting from the service");
                    ((ServiceConnector) this.target).disconnect();
                    return;
                }
                return;
            case 1:
                ((ServiceConnector) this.target).logger().warning.log("Tasks have been queued for a long time");
                return;
            default:
                EventStore eventStore = (EventStore) this.target;
                eventStore.checkOnWorkerThread();
                // The clock is only checked for null; the recorded time comes from
                // System.currentTimeMillis.
                Objects.requireNonNull(eventStore.runtime.clock);
                eventStore.recordTime(System.currentTimeMillis());
                return;
        }
    }
}
