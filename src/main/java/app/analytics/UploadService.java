/*
 * isEnabled is false, so prepare and scheduleUpload throw until initialize() has run. The
 * DelayedUploadTask is built once in the constructor, on a Scheduler over the measurement worker,
 * and every scheduling goes through it.
 */
package app.analytics;

/**
 * Schedules the engine's uploads: DelayedUploadTask runs AppService.upload() once the delay has
 * passed.
 */
public final class UploadService extends NetworkComponent {
    private final DelayedUploadTask uploadTask;

    public UploadService(AppService appService) {
        super(appService);
        this.uploadTask = new DelayedUploadTask(this, new Scheduler(appService.measurement.getWorker()), appService);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public void prepare() {
        checkReady();
    }

    /** Runs the next upload after the delay, replacing one scheduled before. */
    public void scheduleUpload(long delayMillis) {
        checkReady();
        getLogger().verbose.logWithOneArg("Scheduling upload, millis", delayMillis);
        this.uploadTask.schedule(delayMillis);
    }
}
