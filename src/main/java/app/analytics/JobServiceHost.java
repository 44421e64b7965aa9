/*
 * Callbacks a job-running service exposes; ServiceTask type 4 calls finishJob with reschedule
 * false.
 */
package app.analytics;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobServiceHost {
    boolean stopForStartId(int startId);

    void handleIntent(Intent intent);

    void finishJob(JobParameters jobParameters, boolean reschedule);
}
