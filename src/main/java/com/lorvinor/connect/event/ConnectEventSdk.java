/*
 * Builds analytics events as JSON and hands them to the Batcher for upload. initialize must run
 * first to set the static event URL. initWithNetwork then reads the app version and creates the
 * medium-priority config manager from the Retrofit stored by setRetrofit. sendEvent strips control
 * keys from the attributes, lower-cases the rest, attaches name, timestamp and version, and posts
 * the JSON to eventUrl or to a per-call URL. Events named in the config are also posted
 * immediately to a separate medium-priority URL.
 */
package com.lorvinor.connect.event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorvinor.batcher.Batcher;
import com.lorvinor.connect.event.config.MediumPriorityConfigManager;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.connect.wrapper.BaseSDK;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * {@link ConnectEventSdk} is an event collection service.
 *
 * <p> Events are sent through the {@link Batcher} to {@link #eventUrl}, or to the url passed with the event.
 * This value is received at the time of {@link #initialize(Context, Map)}.
 * </p>
 */
public class ConnectEventSdk
        extends BaseSDK {
    private static final String logTag = "a";

    /**
     * Url to which event data is to be sent
     */
    private static String eventUrl;

    /**
     * Track app versions which send data to connect, along with event data.
     */
    private String appVersion;

    /**
     * Singleton instance
     */
    private static ConnectEventSdk instance;

    /**
     * Created in initWithNetwork and left null if the package lookup there fails;
     * isMediumPriorityEvent and sendQueuedEvents both need it.
     */
    private MediumPriorityConfigManager config;

    /**
     * Read from keyUrlMap on every initialize call, unlike eventUrl, and null when the key is
     * absent.
     */
    private String mediumPriorityUrl;

    private Retrofit retrofit;

    /**
     * Singleton private constructor
     */
    private ConnectEventSdk() {
    }

    /**
     * Singleton public getter
     *
     * @return Instance of {@link BaseSDK}
     */
    public static synchronized ConnectEventSdk getInstance() {
        // Creates the instance lazily on the first call; later calls return the same object.
        if (instance == null) {
            synchronized (ConnectEventSdk.class) {
                if (instance == null) {
                    instance = new ConnectEventSdk();
                }
            }
        }
        return instance;
    }

    /**
     * @param attrs Event Attributes, found in APIs or created by calling code.
     * @return {@link Map} of Event attributes with lower-cased keys.
     */
    private Map<String, String> normalizeAttributes(Map<String, String> attrs) {
        // Returns a new map and an empty one for null input; the input itself is not changed. Keys
        // that differ only by case collide: "Id" and "ID" both become "id", and only one value
        // survives. The loop holds the input map's monitor while it iterates, and a null key
        // throws IllegalArgumentException.
        Map<String, String> newAttrs = new HashMap<>();

        if (attrs != null) {
            synchronized (attrs) {
                for (Map.Entry<String, String> entry : attrs.entrySet()) {
                    if (entry.getKey() != null) {
                        newAttrs.put(entry.getKey().toLowerCase(), entry.getValue());
                    } else {
                        throw new IllegalArgumentException("Event Attribute Key should not be null");
                    }
                }
            }
        }
        return newAttrs;
    }

    /**
     * Returns true if the event is configured as a medium priority event.
     */
    private boolean isMediumPriorityEvent(String eventName) {
        // A null name list from the config means no event is treated as medium priority.
        List<String> mediumPriorityEventNames = config.getEventNames();
        if (mediumPriorityEventNames != null) {
            return mediumPriorityEventNames.contains(eventName);
        }
        return false;
    }

    /**
     * Queue Medium priority event
     */
    private void queueMediumPriorityEvent(String eventName, String data) {
        // The event JSON already handed over for the normal URL is posted again, immediately, to
        // mediumPriorityUrl. The Batcher is then told to handle medium-priority events with the
        // configured batch size, and its onReady callback reschedules the config manager.
        if (isMediumPriorityEvent(eventName)) {
            Batcher.Builder builder = Batcher.newBuilder()
                    .setMethod(Batcher.HttpMethod.POST)
                    .setUrl(mediumPriorityUrl)
                    .setData(data);

            builder.setImmediate();
            builder.send();
            Batcher.INSTANCE.handleMediumPriorityEvents(config.getBatchSize(), new Batcher.MediumPriorityCallback() {
                @Override
                public void onReady() {
                    config.reschedule();
                }
            });
        }
    }

    @Override
    public void initialize(Context context, Map<String, String> keyUrlMap) {
        // Only the event URL is required; a missing medium-priority key just leaves
        // mediumPriorityUrl null.
        String url_event = keyUrlMap.get("connect_event_url");
        mediumPriorityUrl = keyUrlMap.get("connect_medium_priority_event_url");

        if (!TextUtils.isEmpty(url_event)) {
            // eventUrl is static and the first non-empty value wins, so a later initialize with a
            // different URL only logs the old one.
            eventUrl = (eventUrl != null) ? eventUrl : url_event;
            OLog.b(logTag, " connect_event_url " + eventUrl);
            OLog.b(logTag, " mediumPriorityUrl " + mediumPriorityUrl);
        } else {
            throw new IllegalArgumentException("Connect event urls cannot be empty. Add connect_event_url to keyUrlMap");
        }
    }

    @Override
    public void initWithNetwork(Context context, NetworkService networkService) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
            // Receives whatever setRetrofit stored before this call, so setRetrofit must be called
            // first for the config manager to get a Retrofit.
            config = new MediumPriorityConfigManager(context, retrofit);

        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure both appVersion and config stay unset, so events carry no ver
            // field.
            e.printStackTrace();
        }
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> attrs, boolean compress, String url) {
        if (!TextUtils.isEmpty(eventName)) {
            boolean isOMEvent = false;
            // The isOmEvent flag is removed from the caller's own map and replaced with
            // om_batch_size; when the flag is true the send is deferred. The key check is
            // case-sensitive, so a key spelled isomevent stays as an ordinary attribute.
            if (attrs != null && attrs.containsKey("isOmEvent")) {
                isOMEvent = Boolean.parseBoolean(attrs.get("isOmEvent"));
                attrs.put("om_batch_size", String.valueOf(Batcher.INSTANCE.getOmBatchSize()));
                attrs.remove("isOmEvent");
            }
            String timestamp = null;
            if (attrs != null && attrs.containsKey("event_occurred_timestamp")) {
                // A caller-supplied occurrence time replaces the send time and is removed so it
                // does not also appear under attrs.
                timestamp = attrs.get("event_occurred_timestamp");
                attrs.remove("event_occurred_timestamp");
            }

            // From here attrs is never null, and an empty map means the JSON gets no attrs key.
            // Example with appVersion unset:
            // {"name":"ride","timestamp":"123","attrs":{"city":"x"}}.
            attrs = normalizeAttributes(attrs);
            try {
                JSONObject eventJson = new JSONObject();

                eventJson.put("name", eventName);

                String currentTime;
                // An empty supplied timestamp falls back to the current time in milliseconds.
                if (timestamp != null && Utils.isStringNotEmpty(timestamp)) {
                    currentTime = timestamp;
                } else {
                    currentTime = String.valueOf(System.currentTimeMillis());
                }
                eventJson.put("timestamp", currentTime);

                if (appVersion != null) {
                    eventJson.put("ver", appVersion);
                }

                if (attrs != null) {
                    if (!attrs.isEmpty()) {
                        eventJson.put("attrs", new JSONObject(attrs));
                    }
                }

                // A non-empty url argument overrides the static eventUrl for this event only.
                Batcher.Builder builder = Batcher.newBuilder()
                        .setMethod(Batcher.HttpMethod.POST)
                        .setUrl(TextUtils.isEmpty(url) ? eventUrl : url)
                        .setData(eventJson.toString())
                        .setDeferred(isOMEvent);

                if (compress) {
                    builder.compress();
                }
                builder.send();
                // Runs after the normal send, so a medium-priority event is handed to the Batcher
                // twice: once for the normal URL and once for the immediate one.
                queueMediumPriorityEvent(eventName, eventJson.toString());
            } catch (JSONException e) {
                // A JSON error drops the event after printing the stack trace, and nothing is
                // sent.
                e.printStackTrace();
            }
        } else {
            // A null or empty event name throws instead of sending.
            throw new IllegalArgumentException("Event Name should not be null");
        }
    }

    /**
     * Only calls config.stop(), so it needs config to have been created by initWithNetwork.
     */
    public void sendQueuedEvents() {
        config.stop();
    }

    /**
     * Asks the config manager to fetch its config, and does nothing before initWithNetwork has
     * created it.
     */
    public void flushBatch() {
        if (config != null) {
            config.fetchConfig();
        }
    }

    /**
     * Must be called before initWithNetwork, which hands this value to the config manager.
     */
    public void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }
}
