/*
 * A scheduled task whose runTask prepares the owning upload service, logs that a delayed upload is
 * starting, then calls upload on the given app service.
 */
package app.analytics;

public final class DelayedUploadTask extends BaseTask {
    public final UploadService owner;
    public final AppService uploader;

    public DelayedUploadTask(UploadService uploadService, Scheduler scheduler, AppService analyticsEngine) {
        super(scheduler);
        this.owner = uploadService;
        this.uploader = analyticsEngine;
    }

    /* overridden from BaseTask */
    @Override
    public final void runTask() {
        this.owner.prepare();
        this.owner.getLogger().info.log("Starting upload from DelayedRunnable");
        this.uploader.upload();
    }
}
