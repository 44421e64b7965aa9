package app.analytics;

import app.util.CharArrayMixer;

import java.util.Objects;

public final class ServiceTask2 extends BaseTask {
    public final int kind;
    public final Object target;

    /**
     * The holder is stored untyped; execute casts it per kind, so kind must match the holder's
     * real class.
     */
    public ServiceTask2(ConnectionHolder connectionHolder, Scheduler scheduler, int i) {
        super(scheduler);
        this.kind = i;
        this.target = connectionHolder;
    }

    @Override
    public final void execute() {
        switch (this.kind) {
            case 0:
                ((AppServiceClient) this.target).checkOnWorkerThread();
                // Disconnect only when still connected, so a repeated inactivity timeout does
                // nothing.
                if (((AppServiceClient) this.target).isConnected()) {
                    ((AppServiceClient) this.target).logger().verbose.log("Inactivity, disconnecting from the service");
                    ((AppServiceClient) this.target).disconnect();
                    return;
                }
                return;
            case 1:
                ((AppServiceClient) this.target).logger().warning.log("Tasks have been queued for a long time");
                return;
            default:
                EventStore eventStore = (EventStore) this.target;
                eventStore.checkOnWorkerThread();
                // This checks only that a clock exists. The recorded time comes from
                // System.currentTimeMillis, not from the clock.
                Objects.requireNonNull((CharArrayMixer) eventStore.runtime.clock);
                eventStore.recordTime(System.currentTimeMillis());
                return;
        }
    }
}
