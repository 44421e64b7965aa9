/*
 * Runs one of several jobs, chosen by an int, over three untyped objects. The jobs are: fetching
 * and logging an install referrer campaign; forwarding a conditional property, event or user
 * attribute to a processor's manager; finishing a job; and sending a bundle request to complete a
 * callback. Each case casts target, data and extra to the types it expects, so a caller must pair
 * the type with matching objects or run throws ClassCastException. The two constructors fill the
 * same fields from different parameter orders.
 */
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

public final class ServiceTask implements Runnable {

    // selects which of the tasks in run() is performed
    public final int type;

    /**
     * What each of these three fields holds depends on type; each case in run casts them
     * differently.
     */
    public final Object extra;
    public final Object data;
    public final Object target;

    /**
     * Parameters arrive in target, data, extra order, which differs from the second constructor.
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
                // For type 0, target is the referrer connection, data the referrer service
                // (possibly null), and extra the connection that is unbound at the end.
                InstallReferrerConnection connection = (InstallReferrerConnection) target;
                ComponentBase reporter = connection.reporter;
                String appPackage = connection.packageName;
                InstallReferrerService referrerService = (InstallReferrerService) data;
                ServiceConnection serviceConnection = (ServiceConnection) extra;

                // The scheduler check runs here before the remote call, and again before the
                // preferences and logging work below.
                reporter.core.getScheduler().checkOnWorkerThread();

                Bundle bundle = null;

                // A null service only logs a warning. The bundle stays null, so the referrer block
                // is skipped but the unbind still runs.
                if(referrerService == null) {
                    reporter.core.getLogger().warning.log("Attempting to use Install Referrer Service while it is not initialized");
                } else {
                    Bundle params = new Bundle();
                    params.putString("package_name", appPackage);

                    try {
                        bundle = referrerService.getInstallReferrer(params);
                        if(bundle == null) {
                            reporter.core.getLogger().error.log("Install Referrer Service returned a null response");
                        }
                    } catch(Exception e2){
                        // Any exception from the remote call is logged by its message and leaves
                        // the bundle null.
                        reporter.core.getLogger().error.logWithOneArg("Exception occurred while retrieving the Install Referrer", e2.getMessage());
                    }
                }

                reporter.core.getScheduler().checkOnWorkerThread();

                // The label lets the ad campaign check leave the whole referrer block early while
                // still reaching the unbind below.
                referrer:
                if(bundle != null) {
                    // Seconds become milliseconds, so 1500 becomes 1500000. A missing key gives 0,
                    // which is treated as an absent timestamp.
                    long installEpochtime = bundle.getLong("install_begin_timestamp_seconds", 0L) * 1000L;
                    if (installEpochtime == 0L) {
                        reporter.core.getLogger().error.log("Service response is missing Install Referrer install timestamp");
                    } else {
                        String installReferrer = bundle.getString("install_referrer");
                        if (installReferrer == null || installReferrer.isEmpty()) {
                            reporter.core.getLogger().error.log("No referrer defined in install referrer response");
                        } else {
                            reporter.core.getLogger().verbose.logWithOneArg("InstallReferrer API result", installReferrer);
                            MeasurementUtils utils = reporter.core.getUtils();
                            // The referrer is prefixed with "?" so Uri.parse treats it as a query:
                            // "a=b" becomes "?a=b". Empty referrers were already rejected above,
                            // so the lone "?" branch is not reached.
                            String query = installReferrer.length() != 0 ? "?".concat(installReferrer) : new String("?");
                            Bundle installBundle = utils.parseReferrer(Uri.parse(query));

                            if (installBundle == null) {
                                reporter.core.getLogger().error.log("No campaign params defined in install referrer result");
                            } else {

                                String medium = installBundle.getString("medium");
                                // Only a medium that is present and is neither "(not set)" nor
                                // "organic", ignoring case, counts as an ad campaign. For example,
                                // "cpc" counts and "Organic" does not.
                                boolean isAdCampaign = medium != null && !"(not set)".equalsIgnoreCase(medium) && !"organic".equalsIgnoreCase(medium);
                                if(isAdCampaign){
                                    // An ad campaign also needs the click time, converted from
                                    // seconds to milliseconds in the same way and stored as
                                    // click_timestamp.
                                    long clickTimestamp = bundle.getLong("referrer_click_timestamp_seconds", 0L) * 1000L;
                                    if(clickTimestamp == 0L) {
                                        reporter.core.getLogger().error.log("Install Referrer is missing click timestamp for ad campaign");
                                        // an ad campaign without a click timestamp is not logged
                                        break referrer;
                                    } else installBundle.putLong("click_timestamp", clickTimestamp);
                                }

                                // The saved install time removes duplicates. A campaign is logged
                                // only when its install time differs from the saved one, and the
                                // saved value is updated before logging.
                                if (installEpochtime != reporter.core.preferences().installReferrerTimestamp.get()) {
                                    reporter.core.preferences().installReferrerTimestamp.set(installEpochtime);

                                    reporter.core.getLogger().verbose.logWithOneArg("Logging Install Referrer campaign from sdk with ", "referrer API");
                                    // The _cis value records the source, and type 2 checks it for
                                    // "referrer API" when deciding whether to filter.
                                    installBundle.putString("_cis", "referrer API");

                                    reporter.core.getMeasurementImpl().logWithOrigin("auto", "_cmp", installBundle);
                                } else reporter.core.getLogger().verbose.log("Campaign has already been logged");
                            }
                        }
                    }
                }



                // This point is reached after success and after each logged error above, as long
                // as a connection was passed in.
                if(serviceConnection != null) {
                    ConnectionTracker.getInstance();
                    reporter.core.context.unbindService(serviceConnection);
                }

                break;
            case 1:
                meta = extra;
                item = data;
                // Types 1 and 3 call prepare on the manager before forwarding. Type 2 does the
                // same after its filter step.
                EventProcessor processor = (EventProcessor) target;
                processor.manager.prepare();
                processor.manager.setConditionalProperty((ConditionalUserProperty) item, (AppMetadata) meta);
                break;
            case 2:

                meta = extra;
                item = data;
                processor = (EventProcessor) target;
                EventParams2 event = (EventParams2) item;
                AppMetadata metadata =(AppMetadata) extra;

                boolean filterCampaign = false;

                // A _cmp event whose _cis source is the referrer broadcast or API is renamed to
                // _cmpx when the app's config enables FILTER_REFERRER_CAMPAIGNS. Its params,
                // origin and timestamp are kept.
                if ("_cmp".equals(event.name)) {
                    EventParams eventParams = event.params;
                    // Null or empty params leave the event unfiltered.
                    if (eventParams != null && eventParams.size() != 0) {

                        String source = event.params.bundle.getString("_cis");
                        boolean fromReferrer = !TextUtils.isEmpty(source) && ("referrer broadcast".equals(source) || "referrer API".equals(source));

                        if (fromReferrer) {
                            AppConfig config = processor.manager.core.config;

                            // The config lookup keys on the metadata's app id, so extra must be
                            // non-null in this branch.
                            String packageName = metadata.appId;
                            if(config.isEnabledFor(packageName, AnalyticsConstants.FILTER_REFERRER_CAMPAIGNS)){
                                filterCampaign = true;
                            }
                        }
                    }
                }
                if (filterCampaign) {
                    processor.manager.getLogger().debug.logWithOneArg("Event has been filtered ", event.toString());
                    event = new EventParams2("_cmpx", event.params, event.origin, event.timestamp);
                }
                processor.manager.prepare();
                processor.manager.logEvent(event, (AppMetadata) meta);
                break;
            case 3:
                meta = extra;
                item = data;
                processor = (EventProcessor) target;
                processor.manager.prepare();
                processor.manager.setUserAttribute((UserAttributeParcel) item, (AppMetadata) meta);
                break;
            case 4:

                // Type 4 uses its own layout: data is the job holder, extra is the logger, and
                // target is the job parameters.
                JobServiceHolder holder = (JobServiceHolder) data;
                LogFormatter logger =(LogFormatter) extra;
                JobParameters jobParameters = (JobParameters) target;

                // After logging, the holder's service is cast to JobServiceHost and finishJob is
                // called with reschedule false.
                logger.verbose.log("AppMeasurementJobService processed last upload request.");

                ((JobServiceHost) holder.service).finishJob(jobParameters, false);
                break;
            // Any other type value is a bundle request: data is the client, extra is the request,
            // and target is the callback whose task is completed.
            default:
                BundleClient client = (BundleClient) data;
                Bundle request = (Bundle) extra;
                ResultCallback callback = (ResultCallback) target;

                try {
                    // On success the response becomes the task's result. An IOException becomes
                    // its exception instead, and other exceptions are not caught here.
                    Bundle response = client.rpc.send(request);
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
