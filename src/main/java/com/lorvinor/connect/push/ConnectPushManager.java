package com.lorvinor.connect.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvinor.batcher.Batcher;
import com.lorvinor.connect.push.interfaces.PushActionHandler;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.connect.wrapper.BaseSDK;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.networkinterface.NetworkResultCallback;
import com.lorvinor.networkinterface.NetworkService;
import com.lorvinor.networkinterface.model.PushStatusModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that registers the FCM token with the backend and posts push events to the ack URL.
 * initialize and initWithNetwork must both run first, since they set the URLs, prefs and network
 * client.
 */
@SuppressWarnings("checkstyle:MultipleVariableDeclarations")
public class ConnectPushManager extends BaseSDK {

    private static final String TAG = ConnectPushManager.class.getSimpleName();
    /**
     * Static and set once. initialize keeps the first non-null value, so later calls with other
     * maps do not change them.
     */
    private static String ackUrl = null;
    private static String registrationUrl = null;
    private static ConnectPushManager instance = null;
    SharedPreferences prefs;
    Map<String, String> extraParams = new HashMap<>();
    private Context context;
    private PushActionHandler pushListener;
    private ChannelConfig channelConfig;
    private NetworkService serverClient;
    /**
     * A network failure leaves the stored flag false, so the next initWithNetwork resends the
     * saved request.
     */
    NetworkCallback registrationCallback = new NetworkCallback() {
        @Override
        public void onFailure(Throwable throwable, String responseID) {
            OLog.debug("Connect GCMRE onFailure %s", String.valueOf(responseID));
        }

        @Override
        public void onSuccess(Object response, String responseID) {
            OLog.debug("Connect GCMRE OnSuccess %s", String.valueOf(responseID));
            // Defaults to FAILURE, so a body that is not JSON or has no status counts as a failed
            // registration.
            String status = "FAILURE";
            try {
                String responseData = response.toString();
                JSONObject mRes = new JSONObject(responseData);
                status = mRes.getString("status");
                OLog.debug("Connect v3/user/update_registration resonse status = %s", status);
            } catch (JSONException e) {
                OLog.debug("Connect v3/user/update_registration failed");
            }
            if (status.equals("SUCCESS")) {
                OLog.debug("Connect v3/user/update_registration success");
                /** Mark the registration as completed */
                setBackendRegistered(true);
            } else {
                OLog.debug("Connect v3/user/update_registration failed");
                setBackendRegistered(false);
            }
        }
    };

    private ConnectPushManager() {
    }

    /**
     * Resends the saved request when a token is stored but the backend never confirmed it. Nothing
     * is sent if no request body was saved.
     */
    private void retryRegistrationIfNeeded() {
        boolean regStatus = prefs.getBoolean("gcm_reg_with_backend", false);
        String regId = prefs.getString("registration_id", "");
        /** Check the registration finished status */
        if (!regStatus && !TextUtils.isEmpty(regId)) {
            String requestData = prefs.getString("request_data", "");
            if (!TextUtils.isEmpty(requestData)) {
                Bundle bundle = new Bundle();
                bundle.putString("source", "checkGcmRegIdStatus");
                FirebaseAnalytics.getInstance(context).logEvent("update_registration", bundle);
                sendRegistrationRequest(requestData);
            }
        }
    }

    public static synchronized ConnectPushManager getInstance() {
        if (null == instance) {
            synchronized (ConnectPushManager.class) {
                if (null == instance) {
                    instance = new ConnectPushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Post an event to ACK URL
     *
     * @param requestId   Request ID of the message
     * @param event       Message event, e.g. open or dismissed
     * @param timeStamp   Time stamp at which this event occurred
     */
    private void sendEvent(String requestId, String event, String timeStamp) {
        sendBookingEvent(requestId, null, event, timeStamp);
    }

    /**
     * Post an event to ACK URL
     *
     * @param requestId   Request ID of the message
     * @param bookingId   Booking ID
     * @param event       Message event, e.g. open or dismissed
     * @param timeStamp   Time stamp at which this event occurred
     */

    private void sendBookingEvent(String requestId, String bookingId, String event, String timeStamp) {
        postPushEvent(requestId, bookingId, event, timeStamp, null);
    }

    /**
     * This method notifies server about push notification status
     *
     * @param requestId     -  request id
     * @param bookingId     -  booking id, can be null
     * @param event         -  event of the notification
     * @param timeStamp     -  time the event occurred
     * @param channelSource -  Source of the notification
     */
    @SuppressWarnings("PMD.ExcessiveMethodLength")
    private void postPushEvent(String requestId, String bookingId, String event, String timeStamp, String channelSource) {
        /** Do nothing if ack URL is empty */
        if (!Utils.isStringNotEmpty(ackUrl)) {
            return;
        }
        // bookingId is added only when non-empty. provider and channel are always gcm and push.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("requestId", requestId);
        if (Utils.isStringNotEmpty(bookingId)) {
            dataMap.put("booking_id", bookingId);
        }
        dataMap.put("event", event);
        dataMap.put("timestamp", timeStamp);
        dataMap.put("provider", "gcm");
        dataMap.put("channel", "push");
        /** Sets the channel source value "NA" if it is null,empty or "" */
        dataMap.put("channel_source", Utils.isStringNotEmpty(channelSource) ? channelSource : "NA");
        Batcher.newBuilder()
                .setMethod(Batcher.HttpMethod.POST)
                .setUrl(ackUrl)
                .setMapData(dataMap)
                .send();
    }

    private void saveRegistrationId(String registrationId) {
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        // apply() updates the in-memory prefs at once and writes to disk in the background.
        editor.apply();
    }

    private void saveRequestData(String requestData) {
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        editor.putString("request_data", requestData);
        editor.apply();
    }

    /** Keeps a track if the registration request was successful or not. Reset everytime there
     * is a new reg result
     *
     * @param registered - boolean value if registered in the backedn or not
     */
    private void setBackendRegistered(boolean registered) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("gcm_reg_with_backend", registered);
        editor.apply();
    }

    /**
     * Always a PUT to registrationUrl with the fixed response id requestID. The client gets only a
     * WeakReference, and the callback field keeps it reachable.
     */
    private void sendRegistrationRequest(String data) {
        String url = registrationUrl;
        serverClient.createServerRequest(new WeakReference<NetworkCallback>(registrationCallback),
                "PUT", url,
                data.getBytes(), "requestID");
    }

    @Override
    public void onInit() {
        // commit() writes synchronously, so the token, request data and backend flag are all gone
        // when this returns.
        prefs.edit().clear().commit();
    }

    @Override
    public void initialize(Context context, Map<String, String> keyUrlMap) {
        String uri = keyUrlMap.get("connect_push_ack");
        if (TextUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("Connect Push urls cannot be empty. Add "
                    + "connect_push_ack" + " to keyUrlMap");
        }
        // The ack URL is checked and stored first, so a map missing only the registration key
        // still sets ackUrl before the throw.
        ackUrl = (ackUrl == null) ? uri : ackUrl;
        OLog.debug(TAG, "ACK_URL " + ackUrl);

        uri = keyUrlMap.get("connect_push_registration");
        if (TextUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("Connect Push urls cannot be empty. Add "
                    + "connect_push_registration" + " to keyUrlMap");
        }
        registrationUrl = (registrationUrl == null) ? uri : registrationUrl;
        OLog.debug(TAG, "REGISTRATION_URL " + registrationUrl);
    }

    @Override
    public void initWithNetwork(Context context, NetworkService serverClient) {
        this.serverClient = serverClient;
        this.context = context;
        // prefs must be set before the retry below, which reads the stored registration state.
        prefs = context.getSharedPreferences("ConnectFcmPrefFile", Context.MODE_PRIVATE);
        retryRegistrationIfNeeded();
    }

    /**
     * Method to notify the backend if the user dismissed the notification
     *
     * @param requestId the request id
     * @param bookingId the booking id if booking id else null
     */
    public void trackDismissed(String requestId, String bookingId) {
        sendBookingEvent(requestId, bookingId, "dismissed",
                String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Method to notify backend that a push notification has been opened
     *
     * @param requestId request id
     */
    public void trackOpened(String requestId) {
        sendEvent(requestId, "open",
                String.valueOf(System.currentTimeMillis()));
    }

    public void trackDelivered(String requestId, String channelSource) {
        postPushEvent(requestId, null, "delivered",
                String.valueOf(System.currentTimeMillis()), channelSource);
    }

    public PushActionHandler getPushListener() {
        return pushListener;
    }

    public ChannelConfig getChannelConfig() {
        return channelConfig;
    }

    public String getRegistrationId() {
        // Returns null before any registerDevice call, or after onInit has cleared the prefs.
        return prefs.getString("registration_id", null);
    }

    public void fetchInAppImage(WeakReference<NetworkResultCallback> callback, int width, int height, String imageUrl, String imageId) {
        serverClient.getInAppImage(callback, width, height, imageUrl, imageId);
    }

    public void notifyPushStatus(PushStatusModel pushStatusModel) {
        serverClient.notifyPushStatus(pushStatusModel);
    }

    public void setPushListener(PushActionHandler pushListener) {
        this.pushListener = pushListener;
    }

    public void applyChannelConfig(@NonNull ChannelConfig.Builder configBuilder) {
        // build() also creates the system channels. If the builder is incomplete it throws, and
        // the previous config stays in place.
        this.channelConfig = configBuilder.build();
    }

    /**
     * Initiate device registration with the backend
     *
     * @param regID      FCM registration ID
     * @param simIsoC    Sim ISO country code
     * @param enrollData Enrollment data provided by the client
     */
    @SuppressWarnings("checkstyle:RegexpSinglelineJava")
    public void registerDevice(String regID, String simIsoC, Map<String, String> enrollData) {
        // The token is saved and the flag cleared before sending, so a failed or interrupted
        // request is retried on the next initWithNetwork.
        saveRegistrationId(regID);
        setBackendRegistered(false);
        Bundle bundle = new Bundle();
        // src is used only for analytics. It is removed from the caller's map so it is not sent to
        // the backend.
        if (enrollData != null && enrollData.containsKey("src")) {
            bundle.putString("source", enrollData.get("src"));
            enrollData.remove("src");
        }
        FirebaseAnalytics.getInstance(context).logEvent("update_registration", bundle);

        Map<String, Object> dataMap = new HashMap<>();

        /** Add all the extra params */
        if (extraParams != null) {
            dataMap.putAll(extraParams);
        }
        /** Add all the enrollment data provided by the client */
        if (enrollData != null) {
            dataMap.putAll(enrollData);
        }
        // Put last, so the token and country override same-named keys from extraParams or
        // enrollData. enrollData likewise overrides extraParams.
        dataMap.put("registration_id", regID);
        dataMap.put("sim_iso_country", simIsoC);

        String request = new JSONObject(dataMap).toString();
        /**
         * Store the request data.
         * It will be needed in case the registration is retried.
         */
        saveRequestData(request);
        sendRegistrationRequest(request);
    }
}
