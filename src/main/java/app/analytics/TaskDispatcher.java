/*
 * Runs one of several unrelated jobs, chosen by kind, each reading target and payload as the types
 * its branch casts them to. Kinds 0 to 4 drive the analytics service: storing a conditional
 * property, queuing an install, sending an app launch, handling a connection and building the
 * upload components. Kinds 5 to 10 cover task plumbing: worker-thread re-runs, continuations,
 * listener callbacks and subscriber dispatch. Any other kind handles a slow intent.
 */
package app.analytics;

import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import app.ipc.IntentJob;
import events.Subscriber;
import events.SubscriberHandler;
import safeparcel.AbstractSafeParcelable;
import tasks.Task;
import tasks.TaskException;
import tasks.TaskExecutors;
import tasks.TaskLock;
import tasks.TaskNotifier;
import tasks.TaskRunner;
import util.CharArrayMixer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class TaskDispatcher implements Runnable {
    /**
     * The casts in each branch are unchecked, so a kind paired with objects of other types throws
     * ClassCastException inside run.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * Takes target before payload; the other constructor takes them in the reverse order.
     */
    public TaskDispatcher(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The service is started before the lookup so lookupMetadata runs against a started
                // service.
                AppService appService = ((ServiceWrapper) this.target).appService;
                appService.ensureInitialized();
                AppService appService2 = ((ServiceWrapper) this.target).appService;
                ConditionalUserProperty property = (ConditionalUserProperty) this.payload;
                Objects.requireNonNull(appService2);
                AppMetadata appMetadata = appService2.lookupMetadata(property.appId);
                // A property whose app has no stored metadata is dropped without any log.
                if (appMetadata != null) {
                    appService2.setConditionalProperty(property, appMetadata);
                }
                break;
            case 1:
                ((ServiceWrapper) this.target).appService.ensureInitialized();
                ((ServiceWrapper) this.target).appService.queueAppInstall((AppMetadata) this.payload);
                return;
            case 2:
                ServiceConnector serviceConnector = (ServiceConnector) this.target;
                // The remote service is read when this runs; if it is null, the launch is logged
                // and dropped.
                InstanceIdSource remoteService = serviceConnector.remoteService;
                if (remoteService == null) {
                    serviceConnector.logger().error.log("Discarding data. Failed to send app launch");
                } else {
                    try {
                        // A RemoteException anywhere in this block skips the remaining calls,
                        // including postProcess, and is only logged.
                        remoteService.performUpload((AppMetadata) this.payload);
                        ((ServiceConnector) this.target).dispatch(remoteService, (AbstractSafeParcelable) null, (AppMetadata) this.payload);
                        ((ServiceConnector) this.target).postProcess();
                    } catch (RemoteException e) {
                        ((ServiceConnector) this.target).logger().error.logWithValue("Failed to send app launch to the service", e);
                    }
                }
                return;
            case 3:
                ServiceConnector.handleConnection((ServiceConnector) this.target, (ComponentName) this.payload);
                break;
            case 4:
                AppService appService3 = (AppService) this.target;
                // The thread check comes before any component is created.
                appService3.measurement.getWorker().checkThread();
                UploadTask uploadTask = new UploadTask(appService3);
                uploadTask.initialize();
                appService3.uploadTask = uploadTask;
                // The config's metadata is pointed at the upload task only after it has been
                // initialized and stored.
                appService3.measurement.config.metadata = appService3.uploadTask;
                UploadService syncTask = new UploadService(appService3);
                syncTask.initialize();
                appService3.syncTask = syncTask;
                NetworkClient configTask = new NetworkClient(appService3);
                configTask.initialize();
                appService3.configTask = configTask;
                StatsTask statsTask = new StatsTask(appService3);
                statsTask.initialize();
                appService3.statsTask = statsTask;
                appService3.eventSink = new EventSink(appService3);
                // The counts are compared after all four initialize calls; a mismatch is only
                // logged, and initialized is still set to true.
                if (appService3.expectedCount != appService3.initializedCount) {
                    appService3.measurement.getLogger().error.logWithValues("Not all upload components initialized", appService3.expectedCount, appService3.initializedCount);
                }
                appService3.initialized = true;
                AppService appService4 = (AppService) this.target;
                appService4.measurement.getWorker().checkThread();
                appService4.getSessionHelper().reset();
                // Zero means the first-run time is unset, so it is stamped once with the current
                // time and kept on later runs.
                if (appService4.measurement.preferences().firstRun.get() == 0) {
                    LongPreference firstRun = appService4.measurement.preferences().firstRun;
                    Objects.requireNonNull(appService4.measurement.clock);
                    firstRun.set(System.currentTimeMillis());
                }
                appService4.syncTask.scheduleUpload(0);
                return;
            case 5:
                ((BaseTask) this.payload).release();
                if (CharArrayMixer.isMainThread()) {
                    // Re-run this task on the worker thread
                    TaskExecutor chain = ((BaseTask) this.payload).chain();
                    chain.prepare();
                    // The re-run wraps this same dispatcher, so off the main thread it reaches the
                    // else branch.
                    chain.submit(new ExceptionCatchingTask<>(chain, this, "Task exception on worker thread"));
                } else {
                    // The count is cleared before runTask, so any nonzero count, for example 3,
                    // yields one runTask call and leaves 0.
                    boolean pending = ((BaseTask) this.target).count != 0;
                    ((BaseTask) this.target).count = 0;
                    if (pending) {
                        ((BaseTask) this.target).runTask();
                    }
                }
                return;
            case 6:
                // A cancelled source task completes the runner without calling the continuation.
                if (((Task) this.payload).isCanceled()) {
                    ((TaskRunner) this.target).completion.complete();
                    return;
                }
                Object result;
                try {
                    result = ((TaskRunner) this.target).continuation.run((Task) this.payload);
                } catch (TaskException e) {
                    // A TaskException's Exception cause is unwrapped so the completion sees the
                    // original error; with no cause or a non-Exception cause, the wrapper itself
                    // is stored.
                    if (e.getCause() instanceof Exception) {
                        ((TaskRunner) this.target).completion.setException((Exception) e.getCause());
                    } else {
                        ((TaskRunner) this.target).completion.setException(e);
                    }
                    return;
                } catch (Exception e) {
                    ((TaskRunner) this.target).completion.setException(e);
                    return;
                }
                ((TaskRunner) this.target).completion.setResult(result);
                break;
            case 7:
                Task task;
                try {
                    // Here the continuation returns another task, and the completion is not set
                    // directly.
                    task = (Task) ((TaskRunner) this.target).continuation.run((Task) this.payload);
                } catch (TaskException e) {
                    if (e.getCause() instanceof Exception) {
                        ((TaskRunner) this.target).completion.setException((Exception) e.getCause());
                    } else {
                        ((TaskRunner) this.target).completion.setException(e);
                    }
                    return;
                } catch (Exception e) {
                    ((TaskRunner) this.target).completion.setException(e);
                    return;
                }
                // A null task is stored as a NullPointerException failure rather than left
                // pending.
                if (task == null) {
                    ((TaskRunner) this.target).completion.setException(new NullPointerException("Continuation returned null"));
                } else {
                    // The runner listens for success, failure and completion on the returned task,
                    // and its callbacks run on this shared executor.
                    Executor executor = TaskExecutors.executor;
                    task.addOnSuccessListener(executor, (TaskRunner) this.target);
                    task.addOnFailureListener(executor, (TaskRunner) this.target);
                    task.addOnCompleteListener(executor, (TaskRunner) this.target);
                }
                break;
            case 8:
                synchronized (((TaskLock) this.target).lock) {
                    // The listener is checked and called while holding the lock; with no listener,
                    // nothing is delivered.
                    if (((TaskLock) this.target).listener != null) {
                        ((TaskLock) this.target).listener.onComplete((Task) this.payload);
                    }
                }
                return;
            case 9:
                synchronized (((TaskNotifier) this.target).lock) {
                    if (((TaskNotifier) this.target).listener != null) {
                        ((TaskNotifier) this.target).listener.onSuccess(((Task) this.payload).getResult());
                    }
                }
                return;
            case 10:
                // The entry's key handles the target subscriber; its value is not read.
                Map.Entry entry = (Map.Entry) this.payload;
                ((SubscriberHandler) entry.getKey()).dispatch((Subscriber) this.target);
                return;
            default:
                // Any kind other than 0 to 10 lands here: a warning is logged and the job still
                // executes.
                IntentJob intentJob = (IntentJob) this.payload;
                String action = ((Intent) this.target).getAction();
                // The fixed text adds 41 + 20 = 61 characters; a null action is appended as
                // "null", which is 4 characters.
                StringBuilder sb = new StringBuilder(String.valueOf(action).length() + 61);
                sb.append("Service took too long to process intent: ");
                sb.append(action);
                sb.append(" App may get closed.");
                Log.w("EnhancedIntentService", sb.toString());
                intentJob.execute();
                break;
        }
    }

    /**
     * Takes payload before target, the reverse of the first constructor; the marker argument is
     * not read.
     */
    public TaskDispatcher(Object payload, Object target, int kind, b.ConstructorMarker marker) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }
}
