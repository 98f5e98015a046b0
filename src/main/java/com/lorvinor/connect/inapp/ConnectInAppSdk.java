/*
 * Runs in-app campaigns: it fetches campaign rules from a server, stores them in a local database,
 * and shows a campaign when a tracked event matches. initialize must supply the ack and rules
 * URLs. initWithNetwork then opens the database, starts a background handler thread and requests
 * the rules. Events from sendEvent are posted to that thread, which calls onEventReceived to find
 * a matching stored campaign and build a template. The template given to onTemplateReady is then
 * shown as a dialog, passed to the activity, or handled silently, and shown and dismissed events
 * are posted to the ack URL through the Batcher.
 */
package com.lorvinor.connect.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.lorvinor.batcher.Batcher;
import com.lorvinor.connect.inapp.interfaces.ActionHandler;
import com.lorvinor.connect.inapp.interfaces.ResponseCallback;
import com.lorvinor.connect.inapp.interfaces.TemplateListener;
import com.lorvinor.connect.inapp.interfaces.ViewMarker;
import com.lorvinor.connect.inapp.models.Button;
import com.lorvinor.connect.inapp.models.Campaign;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.connect.inapp.models.CampaignResponse;
import com.lorvinor.connect.inapp.models.EventPayload;
import com.lorvinor.connect.inapp.models.Trigger;
import com.lorvinor.connect.inapp.models.Validity;
import com.lorvinor.connect.inapp.templates.InAppInfoFactory;
import com.lorvinor.connect.inapp.templates.InAppTemplate;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.connect.wrapper.BaseSDK;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.networkinterface.NetworkService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * In-app campaign SDK: fetches campaign rules and shows campaigns matching tracked events.
 */

public class ConnectInAppSdk
        extends BaseSDK implements TemplateListener {

    private static final String logTag = "a";

    /**
     * rulesUrl and ackUrl are static and keep the first non-empty value given to initialize.
     */
    private static String rulesUrl;

    private static String ackUrl;

    private static ConnectInAppSdk instance;

    /**
     * Stored by setListener and returned by getListener.
     */
    private ActionHandler listener;

    private InAppRetryHandler handler;

    private InAppDatabaseHelper config;

    /**
     * Held weakly so the SDK does not keep a finished activity alive; dialogs and snack bars need
     * setActivity to have been called.
     */
    private WeakReference<Activity> activityRef;

    private NetworkService networkClient;

    /**
     * Event names that have stored rules, rebuilt after each successful rules fetch. It is null
     * until then, which lets every event reach the database lookup.
     */
    private List<String> eventFilter;

    private Context context;

    /**
     * The most recent dialog; while it is showing, new campaigns are neither triggered nor shown.
     */
    private Dialog dialog;

    private ConnectInAppSdk() {
    }

    public static synchronized ConnectInAppSdk getInstance() {
        if (instance == null) {
            synchronized (ConnectInAppSdk.class) {
                if (instance == null) {
                    instance = new ConnectInAppSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Receives the rules response; a failure schedules a delayed retry on the handler, which calls
     * fetchRules again.
     */
    private NetworkCallback rulesCallback = new NetworkCallback() {

        @Override
        public void onFailure(Throwable failureThrowable, String failureMessage) {
            OLog.b("Connect Inapp onFailure Of RULES API", String.valueOf(failureMessage));
            handler.scheduleRetry();
        }

        @Override
        public void onSuccess(Object object, String successMessage) {
            OLog.b("Connect Inapp OnSuccess Of RULES API", String.valueOf(successMessage));
            String jsonRules = object.toString();
            CampaignResponse response = new Gson().fromJson(jsonRules, CampaignResponse.class);
            boolean isCampaignValid;
            // For each campaign, old rows are deleted first so a refetch replaces them rather than
            // adding duplicates. Each validity slot whose end time is still in the future, even
            // one not yet started, inserts one rule row per trigger: two live slots and three
            // triggers give six rows. A campaign whose slots have all ended loses its rows and
            // gets no new detail.
            for (Campaign campaign : response.getCampaigns()) {
                // Clear all the previous triggers of the campaign.
                config.deleteCampaign(campaign.getCampaignId());
                isCampaignValid = false;
                for (Validity coupon : campaign.getValidity()) {

                    // from and to are parsed as epoch milliseconds to compare with
                    // currentTimeMillis; a non-numeric value throws NumberFormatException.
                    long campStartTimestamp = Long.parseLong(coupon.getFrom());
                    long campEndTimestamp = Long.parseLong(coupon.getTo());

                    // Insert triggers of time slots that have not ended yet.
                    if (System.currentTimeMillis() < campEndTimestamp) {

                        for (Trigger trigger : campaign.getTriggers()) {
                            String json = new Gson().toJson(trigger, Trigger.class);

                            // An empty priority stores 1; otherwise the priority string must parse
                            // as an int.
                            config.insertCampaignRule(campaign.getCampaignId(),
                                    campStartTimestamp,
                                    campEndTimestamp,
                                    trigger.getEvent(),
                                    json,
                                    !TextUtils.isEmpty(campaign.getPriority()) ? Integer.parseInt(campaign.getPriority()) : 1);
                        }
                        isCampaignValid = true;
                    }
                }
                // The detail row is written once per campaign, however many slots are live, with
                // maxNoShows parsed as an int.
                if (isCampaignValid) {
                    String comet = new Gson().toJson(campaign, Campaign.class);
                    config.insertCampaignDetail(campaign.getCampaignId(),
                            campaign.getCampaignName(),
                            response.getRequestId(),
                            comet,
                            Integer.parseInt(campaign.getMaxNoShows()));
                }
            }
            // Expired campaigns are pruned before the filter is rebuilt, so eventFilter lists only
            // events that still have rules in the database.
            config.deleteExpiredCampaigns();
            eventFilter = config.getEventNames();
        }
    };

    /**
     * The ack URL is checked first, so a missing ack key throws before the rules key is read.
     */
    @Override
    public void initialize(Context context, Map<String, String> keyUrlMap) {
        String url_ack = keyUrlMap.get("connect_in_app_ack");
        if (!TextUtils.isEmpty(url_ack)) {
            ackUrl = (ackUrl != null) ? ackUrl : url_ack;
            OLog.b(logTag, "ACK_URL " + ackUrl);
        } else {
            throw new IllegalArgumentException("Connect Inapp urls cannot be empty. Add connect_in_app_ack to keyUrlMap");
        }

        String url_rule = keyUrlMap.get("connect_in_app_rules");
        if (!TextUtils.isEmpty(url_rule)) {
            rulesUrl = (rulesUrl != null) ? rulesUrl : url_rule;
            OLog.b(logTag, "RULES_URL " + rulesUrl);
        } else {
            throw new IllegalArgumentException("Connect Inapp urls cannot be empty. Add connect_in_app_rules to keyUrlMap");
        }
    }

    /**
     * The order matters: the database must be open and the retry handler created before
     * fetchRules. The rules callback writes to the database, and its failure path calls
     * handler.scheduleRetry. Each call starts a new background HandlerThread.
     */
    @Override
    public void initWithNetwork(Context context, NetworkService networkClient) {

        this.context = context;
        this.networkClient = networkClient;
        this.config = new InAppDatabaseHelper(context);
        HandlerThread thread = new HandlerThread(InAppRetryHandler.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.handler = new InAppRetryHandler(thread.getLooper(), this, context);
        this.config.open();
        fetchRules();
    }

    /**
     * compress and url are ignored, and the event is only queued, so matching runs on the
     * handler's background thread. This needs initWithNetwork to have created the handler.
     */
    @Override
    public void sendEvent(String eventName, Map<String, String> attrs, boolean compress, String url) {
        // What 1: an event was triggered
        Message message = handler.obtainMessage(1);
        message.obj = new EventPayload(eventName, attrs);
        handler.sendMessage(message);
    }

    /**
     * Runs on the handler thread. The filter skips database lookups for events without rules, and
     * no campaign is triggered while a dialog is showing. Example: with eventFilter ["booked"], an
     * event named "opened" returns at once.
     */
    public void onEventReceived(EventPayload eventPayload) {
        if (eventFilter == null || eventFilter.contains(eventPayload.getEvent())) {
            String campaignId = config.findMatchingCampaignId(eventPayload);
            if (campaignId != null) {
                CampaignDetail campaignDetail = config.getCampaignDetail(campaignId);
                if (campaignDetail != null) {
                    if (dialog == null || !dialog.isShowing()) {
                        triggerInApp(campaignDetail);
                    }
                }
            }
        }
    }

    /**
     * Returns the registered action handler.
     */
    public ActionHandler getListener() {
        return listener;
    }

    /**
     * Posts {"os":"android"} to rulesUrl. The callback is passed weakly, but the rulesCallback
     * field keeps it reachable as long as this instance lives.
     */
    public void fetchRules() {

        Map<String, String> params = new HashMap<>();
        params.put("os", "android");

        String body = new JSONObject(params).toString();
        networkClient.createServerRequest(new WeakReference<>(rulesCallback), "POST", rulesUrl,
                body.getBytes(), "inAPPRequest");
    }

    private void triggerInApp(final CampaignDetail detail) {
        OLog.b("Connect Inapp triggerInApp","" +detail.getCampaignId());
        String imgUrl = detail.getImageUrl();
        // Passes this SDK as the template's listener; a null template means the campaign is not
        // shown.
        final InAppTemplate factory = InAppInfoFactory.create(detail, networkClient, this);
        if (factory != null) {
            factory.show();
        }
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Does nothing when no activity is set, the activity is gone, or a dialog is showing. If
     * createView returns null, a new dialog is still assigned but never shown, which
     * onTemplateReady detects through isShowing. The cancel listener reports dismissed only on
     * back press or a touch outside, because those are what cancel the dialog.
     */
    public void showDialog(final InAppTemplate template) {
        if (activityRef != null && (dialog == null || !dialog.isShowing())) {
            final Activity activity = activityRef.get();
            if (activity != null) {
                OLog.b("Connect Inapp Showing dialog","");
                dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                final View view = template.createView(dialog);
                if (view != null) {
                    dialog.setContentView(view);
                    dialog.show();
                    // "shown" is sent only once the dialog is displayed.
                    trackCampaignEvent(template.detail, "shown");
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            trackCampaignEvent(template.detail, "dismissed");
                        }
                    });
                }
            }
        }
    }

    public void setListener(ActionHandler listener) {
        this.listener = listener;
    }

    /**
     * Decrements the stored show count of the campaign in the database.
     */
    public void acknowledgeCampaign(String campaignId) {
        config.decrementShowCount(campaignId);
    }

    /**
     * A silent campaign is counted as shown as soon as it arrives, with no dialog and no shown
     * event.
     */
    private void handleSilentCampaign(CampaignDetail detail) {
    if(detail!=null) {
        acknowledgeCampaign(detail.getCampaignId());
        List<Button> buttons = detail.getButtons();
        if (buttons != null && !buttons.isEmpty()) {
            final Button button = buttons.get(0);
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (button != null) {
                                // No action is dispatched for the button of a silent campaign.
                            }
                        }
                    });
                }
            }
        }
    }
    }

    @Override
    public void onTemplateReady(InAppTemplate template) {
        switch (template.getDisplayType()) {
            case DIALOG:
                // The show is counted only when showDialog displays a new dialog, since it can
                // still skip when a dialog is up or no activity is set.
                Dialog previous = dialog;
                showDialog(template);
                if (dialog != previous && dialog.isShowing()) {
                    acknowledgeCampaign(template.detail.getCampaignId());
                }
                break;

            case SNACK_BAR:
                // A snack bar template is passed to the activity only if the activity implements
                // ResponseCallback and the template is a ViewMarker; this path does not
                // acknowledge the campaign.
                if (activityRef != null && template instanceof ViewMarker) {
                    Activity activity = activityRef.get();
                    if (activity != null && activity instanceof ResponseCallback) {
                        ((ResponseCallback) activity).onResponse((ViewMarker) template, template);
                    }
                }
                break;

            case SILENT:
                handleSilentCampaign(template.detail);
                break;
        }
    }

    /**
     * Static, and it reads the static ackUrl, so nothing is sent unless initialize has set it. The
     * channel defaults to "inapp" when the detail has none, and the timestamp is the time of this
     * call.
     */
    public static void trackCampaignEvent(CampaignDetail detail, String event) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("requestId", detail.getRequestId());
        attributes.put("campaign_id", detail.getCampaignId());
        attributes.put("request_type", detail.getRequestType());
        attributes.put("event", event);
        attributes.put("timestamp", String.valueOf(System.currentTimeMillis()));
        attributes.put("provider", "gcm");

        if (TextUtils.isEmpty(detail.channel)) {
            attributes.put("channel", "inapp");
        } else {
            attributes.put("channel", detail.channel);
        }

        if (Utils.isStringNotEmpty(ackUrl)) {
            Batcher.newBuilder()
                    .setMethod(Batcher.HttpMethod.POST)
                    .setUrl(ackUrl)
                    .setMapData(attributes)
                    .send();
        }
    }

    /**
     * Clears the stored campaigns, which needs initWithNetwork to have created config.
     */
    @Override
    public void onInit() {
        config.clearCampaigns();
    }

    /**
     * Drops queued events and any pending rules retry; the handler's backoff delay is not reset.
     */
    public void clearPendingMessages() {
        handler.removeCallbacksAndMessages(null);
    }
}
