package app.analytics;

import android.app.job.JobParameters;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import messaging.BundleClient;
import protobuf.lite.InstallReferrerService;
import service.connection.ConnectionTracker;
import tasks.ResultCallback;

import java.io.IOException;

/**
 * Runs one of several fixed jobs chosen by type; target, data and extra are cast to the types that
 * job expects, so a mismatched constructor call fails with ClassCastException inside run().
 */
public final class ServiceTask implements Runnable {

    // selects which of the tasks in run() is performed
    public final int type;

    public final Object extra;
    public final Object data;
    public final Object target;

    /**
     * Takes the arguments in target, data, extra order, unlike the five-argument constructor
     * below.
     */
    public ServiceTask(Object target, Object data, Object extra, int type) {
        this.type = type;
        this.target = target;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public void run() {

        Object meta;
        Object item;

        switch (type) {
            case 0:
                InstallReferrerConnection connection = (InstallReferrerConnection) target;
                ComponentBase reporter = connection.reporter;
                String appPackage = connection.packageName;
                InstallReferrerService serv = (InstallReferrerService) data;
                ServiceConnection con = (ServiceConnection) extra;

                // Both the service call and the preference write below must run on the worker
                // thread.
                reporter.core.getScheduler().checkOnWorkerThread();

                Bundle bundle = null;

                // A null service is only logged; the connection is still unbound at the end.
                if(serv == null) {
                    reporter.core.getLogger().warning.log("Attempting to use Install Referrer Service while it is not initialized");
                } else {
                    Bundle params = new Bundle();
                    params.putString("package_name", appPackage);

                    try {
                        bundle = serv.getInstallReferrer(params);
                        if(bundle == null) {
                            reporter.core.getLogger().error.log("Install Referrer Service returned a null response");
                        }
                    } catch(Exception e2){
                        reporter.core.getLogger().error.logWithOneArg("Exception occurred while retrieving the Install Referrer", e2.getMessage());
                    }
                }

                reporter.core.getScheduler().checkOnWorkerThread();

                referrer:
                if(bundle != null) {
                    // The service reports seconds; multiplying by 1000 gives milliseconds, e.g.
                    // 1600000000 becomes 1600000000000. A missing key reads as 0 and is treated as
                    // absent.
                    long installEpochtime = bundle.getLong("install_begin_timestamp_seconds", 0L) * 1000L;
                    if (installEpochtime == 0L) {
                        reporter.core.getLogger().error.log("Service response is missing Install Referrer install timestamp");
                    } else {
                        String installRef = bundle.getString("install_referrer");
                        if (installRef == null || installRef.isEmpty()) {
                            reporter.core.getLogger().error.log("No referrer defined in install referrer response");
                        } else {
                            reporter.core.getLogger().verbose.logWithOneArg("InstallReferrer API result", installRef);
                            MeasurementUtils utils = reporter.core.getUtils();
                            // The referrer is a bare query string, so a leading "?" lets Uri.parse
                            // read it as query parameters, e.g. "utm_source=x" becomes
                            // "?utm_source=x".
                            String query = installRef.length() != 0 ? "?".concat(installRef) : new String("?");
                            Bundle installBundle = utils.parseReferrer(Uri.parse(query));

                            if (installBundle == null) {
                                reporter.core.getLogger().error.log("No campaign params defined in install referrer result");
                            } else {

                                String existingCampaignName = installBundle.getString("medium");
                                // Only a medium that is set and is neither "(not set)" nor
                                // "organic" counts as an ad campaign needing a click timestamp.
                                boolean typedExisitingCampaign = existingCampaignName != null && !"(not set)".equalsIgnoreCase(existingCampaignName) && !"organic".equalsIgnoreCase(existingCampaignName);
                                if(typedExisitingCampaign){
                                    long clickTimestamp = bundle.getLong("referrer_click_timestamp_seconds", 0L) * 1000L;
                                    if(clickTimestamp == 0L) {
                                        reporter.core.getLogger().error.log("Install Referrer is missing click timestamp for ad campaign");
                                        // an ad campaign without a click timestamp is not logged
                                        break referrer;
                                    } else installBundle.putLong("click_timestamp", clickTimestamp);
                                }

                                // The stored install timestamp keeps the same referrer from being
                                // logged twice; it is written before logging, so a failure in
                                // logEvent is not retried.
                                if (installEpochtime != reporter.core.preferences().installReferrerTimestamp.get()) {
                                    reporter.core.preferences().installReferrerTimestamp.set(installEpochtime);

                                    reporter.core.getLogger().verbose.logWithOneArg("Logging Install Referrer campaign from sdk with ", "referrer API");
                                    // The "_cis" value marks the source; case 2 checks for this
                                    // exact string.
                                    installBundle.putString("_cis", "referrer API");

                                    reporter.core.getMeasurementImpl().logWithOrigin("auto", "_cmp", installBundle);
                                } else reporter.core.getLogger().verbose.log("Campaign has already been logged");
                            }
                        }
                    }
                }



                // Unbinding runs on every path through this case, including a missing service or a
                // rejected response.
                if(con != null) {
                    ConnectionTracker.getInstance();
                    reporter.core.context.unbindService(con);
                }

                break;
            case 1:
                meta = extra;
                item = data;
                EventProcessor processor = (EventProcessor) target;
                processor.manager.prepare();
                processor.manager.setConditionalProperty((ConditionalUserProperty) item, (AppMetadata) meta);
                break;
            case 2:

                meta = extra;
                item = data;
                processor = (EventProcessor) target;
                EventParams2 params2 = (EventParams2) item;
                AppMetadata metadata =(AppMetadata) extra;

                boolean typedCampaign = false;

                // Only "_cmp" events with non-empty params from a referrer source are candidates
                // for renaming.
                if ("_cmp".equals(params2.name)) {
                    EventParams params3 = params2.params;
                    if (params3 != null && params3.size() != 0) {

                        String string = params2.params.bundle.getString("_cis");
                        boolean fromReferrer = !TextUtils.isEmpty(string) && ("referrer broadcast".equals(string) || "referrer API".equals(string));

                        if (fromReferrer) {
                            AppConfig config = processor.manager.core.config;

                            String packageName = metadata.appId;
                            // With the flag enabled for this package, the campaign event is kept
                            // but renamed to "_cmpx" instead of dropped.
                            if(config.isEnabledFor(packageName, AnalyticsConstants.FILTER_REFERRER_CAMPAIGNS)){
                                typedCampaign = true;
                            }
                        }
                    }
                }
                if (typedCampaign) {
                    processor.manager.getLogger().debug.logWithOneArg("Event has been filtered ", params2.toString());
                    // The rename keeps params, origin and timestamp unchanged.
                    params2 = new EventParams2("_cmpx", params2.params, params2.origin, params2.timestamp);
                }
                processor.manager.prepare();
                processor.manager.logEvent(params2, (AppMetadata) meta);
                break;
            case 3:
                meta = extra;
                item = data;
                processor = (EventProcessor) target;
                processor.manager.prepare();
                processor.manager.setUserAttribute((UserAttributeParcel) item, (AppMetadata) meta);
                break;
            case 4:

                JobServiceHolder jobParams = (JobServiceHolder) data;
                LogFormatter logger =(LogFormatter) extra;
                JobParameters jobParam = (JobParameters) target;

                logger.verbose.log("AppMeasurementJobService processed last upload request.");

                ((JobServiceHost) jobParams.service).finishJob(jobParam, false);
                break;
            default:
                BundleClient client = (BundleClient) data;
                Bundle bundle2 = (Bundle) extra;
                ResultCallback callback = (ResultCallback) target;

                // The RPC result or its IOException always completes the callback's task, so
                // waiters are never left pending.
                try {
                    Bundle response = client.rpc.send(bundle2);
                    callback.task.setResult(response);
                    break;
                } catch (IOException e) {
                    callback.task.setException(e);
                    break;
                }
        }
    }

    // takes the arguments in data, extra, target order; the last parameter only tells the constructors apart
    public ServiceTask(Object data, Object extra, Object target, int type, b.ConstructorMarker marker) {
        this.type = type;
        this.data = data;
        this.extra = extra;
        this.target = target;
    }
}
