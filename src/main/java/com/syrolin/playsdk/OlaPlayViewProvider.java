/*
 * Connects the PlaySdk singleton to a card view. It registers system receivers for connectivity,
 * phone calls and Bluetooth, and listens for playback, sync and radio events. Each event updates
 * shared flags on PlaySdk and is forwarded to a CardView. A card request runs from handleCardData
 * through startCardRequest into the Volley queue, and two weakly held listeners report the outcome
 * back through onCardRequestFailed or straight to the view. createCardProvider must run before
 * handleCardData, because no card is shown until a view exists. The onStart, onStop and onDestroy
 * callbacks decide when receivers and listeners are added, released and reset.
 */
package com.syrolin.playsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrolin.platform.servicediscovery.NetworkChangeReceiver;
import com.syrolin.playsdk.analytics.Analytics;
import com.syrolin.playsdk.analytics.AnalyticsLifecycle;
import com.syrolin.playsdk.listeners.PlaybackListener;
import com.syrolin.playsdk.listeners.RadioEventListener;
import com.syrolin.playsdk.listeners.SyncListener;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.models.CallFeatureParams;
import com.syrolin.playsdk.models.CardParam;
import com.syrolin.playsdk.models.CardResponse;
import com.syrolin.playsdk.models.ContentItem;
import com.syrolin.playsdk.models.MediaItemlistDataResponse;
import com.syrolin.playsdk.models.OlaPlayCardViewType;
import com.syrolin.playsdk.models.PlayCard;
import com.syrolin.playsdk.models.Playlist;
import com.syrolin.playsdk.models.PlaylistsResponse;
import com.syrolin.playsdk.models.SongItem;
import com.syrolin.playsdk.uidesign.BrowseActivity;
import com.syrolin.playsdk.uidesign.cards.CardTracker;
import com.syrolin.playsdk.utils.Constants;
import com.syrolin.playsdk.utils.DeviceInfo;
import com.syrolin.playsdk.utils.DeviceStateHandler;
import com.syrolin.playsdk.utils.EventTracker;
import com.syrolin.playsdk.utils.JsonCommands;
import com.syrolin.playsdk.utils.MediaUtils;
import com.syrolin.playsdk.volley.OlaPlayCardRequest;

import common.device.receiver.bluetooth.BluetoothConnection;
import common.device.receiver.bluetooth.BluetoothConnectionListener;
import common.device.receiver.bluetooth.BluetoothReceiver;
import common.device.receiver.call.CallStateListener;
import common.device.receiver.call.CallStateReceiver;
import common.view.card.provider.CardLifecycle;
import common.view.card.provider.CardObserver;
import common.view.card.provider.CardPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is registered with PlaySdk under several listener interfaces, so each addListener
 * and removeListener call casts this to pick the interface being registered.
 */
public class OlaPlayViewProvider implements PlaybackListener,
        SyncListener, RadioEventListener, CardLifecycle,
        CallStateListener, BluetoothConnectionListener {
    private final static String TAG = OlaPlayViewProvider.class.getSimpleName();
    /**
     * Created lazily by handleCardData or onCardAttached. Its status is kept equal to
     * cardRequestStatus whenever the model exists.
     */
    private PlayCard cardModel;
    /**
     * The most recent request built by startCardRequest. refreshCard re-queues this object, so it
     * stays null until a first card request has been started.
     */
    private OlaPlayCardRequest cardRequest;
    private Context context;
    /**
     * Built once by createCardProvider and reused for every later call. Every event forwarder
     * null-checks it, because events can arrive before any view exists.
     */
    private CardView viewListener;
    private int viewType;
    /**
     * Null until the first request starts. onCardAttached ignores a null value, so a card attached
     * before any request shows nothing.
     */
    private CardRequestStatus cardRequestStatus;
    /**
     * Set to true only by onCardAttached. It gates view updates, so responses arriving earlier
     * update the model but not the view.
     */
    private boolean attached;
    /**
     * Counts failures since the last successful response. CardResponseListener resets it to 0 on
     * success.
     */
    private int failureCount;
    private BluetoothReceiver bluetoothReceiver;
    private CallStateReceiver phoneStateReceiver;
    private boolean phoneStatePermitted;

    /**
     * Non-null exactly while the network receiver and the SDK listeners are registered. onDestroy
     * checks it to avoid unregistering a second time after onStop has already done so.
     */
    private            NetworkChangeReceiver networkReceiver;
    /**
     * Both listeners are created on the first card request and reused by every later request. They
     * hold this provider only weakly.
     */
    private            CardResponseListener            successListener;
    private            CardErrorListener               errorListener;

    /**
     * Resets both singletons before anything else, so that flags or connection state left by an
     * earlier provider do not leak into this one. DeviceInfo is initialised before initialize()
     * calls PlaySdk.init.
     */
    public OlaPlayViewProvider(Context context, boolean hasDebugEnabled) {
        PlaySdk.getInstance().reset();
        BluetoothConnection.getInstance().reset();
        this.context = context;
        PlaySdk.getInstance().setDebugMode(hasDebugEnabled);
        DeviceInfo.init(this.context);
        initialize();
    }

    /**
     * Receivers are registered only when PlaySdk.init reports success. The phone receiver is added
     * only when the READ_PHONE_STATE check returns PERMISSION_GRANTED, and phoneStatePermitted
     * records that outcome for later tracking in startCardRequest. The DeviceStateHandler and
     * CardTracker listeners are added whether or not init succeeded.
     */
    private void initialize() {

        Logger.info(TAG, "OlaPlay init - onCreate.");
        AnalyticsLifecycle.start();

        PlaySdk.getInstance().init(this.context.getApplicationContext(), this);

        if (PlaySdk.getInstance().isInitialized()) {
            registerNetworkListener();

            if (androidx.core.content.b.a(this.context, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED) {
                registerPhoneListener();
                phoneStatePermitted = true;
            } else {
                Logger.info(TAG, "Not registering Phone listener. READ_PHONE_STATE permission not present");
                phoneStatePermitted = false;
            }
        }

        PlaySdk.getInstance().addListener(new DeviceStateHandler());
        PlaySdk.getInstance().addListener(new CardTracker(this.context));
    }

    /**
     * Called only from setCarAndTrip while bluetoothReceiver is null. On API 18 and above, an
     * existing connection is checked first, so a link made before registration is still reported
     * through onDxcConnected or onDxcDisconnected. The receiver then covers ACL connect,
     * disconnect-request and disconnect events, plus adapter state changes.
     */
    private void registerBluetoothListener() {
        if (BluetoothConnection.getInstance().isSupported()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Logger.info(TAG, "Check if BT is already connected to DXC");
                BluetoothConnection.getInstance().checkConnection(this.context, this);
            }

            this.bluetoothReceiver = new BluetoothReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.context.registerReceiver(bluetoothReceiver, intentFilter);
            Logger.info(TAG, "Bluetooth Listener registered");
        } else {
            Logger.info(TAG, "Device doesn't support Bluetooth");
        }
    }

    /**
     * Registering Phone call receiver
     */
    private void registerPhoneListener() {
        // The CallStateReceiver calls back into this provider's CallStateListener methods, which
        // map each call event to handlePhoneStateChange.
        this.phoneStateReceiver = new CallStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.context.registerReceiver(this.phoneStateReceiver, intentFilter);
    }

    /**
     * Adds this provider as sync and radio listener. The network receiver is built from the
     * current PlaySdk messenger and credentials, so PlaySdk must already be initialised. The
     * filter also carries a custom on-demand end action besides connectivity changes.
     */
    private void registerNetworkListener() {
        //Register listeners and a broadcast receiver for connectivity changes and on-demand end events
        PlaySdk.getInstance().addListener((SyncListener) this);
        PlaySdk.getInstance().addListener((RadioEventListener) this);

        networkReceiver = new NetworkChangeReceiver(PlaySdk.getInstance().getMessenger(), PlaySdk.getInstance().getCredentials());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("OLA_ON_DEMAND_END");
        this.context.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Every failure first sets REQUEST_FAILED and then increments the count. The status switches
     * to REQUEST_FAILED_TWICE only once the count exceeds 2: the first and second failures stay
     * REQUEST_FAILED, and the third becomes REQUEST_FAILED_TWICE. The view is told only when a
     * model exists and the card is attached.
     */
    private void onCardRequestFailed() {
        cardRequestStatus = CardRequestStatus.REQUEST_FAILED;

        failureCount++;

        if (failureCount > 2) {
            cardRequestStatus = CardRequestStatus.REQUEST_FAILED_TWICE;
        }

        if (cardModel != null) {
            cardModel.setStatus(cardRequestStatus);
            if (attached && viewListener != null) {
                viewListener.onCardChanged(cardModel);
            }
        }
    }

    /**
     * Unregisters the network receiver, removes all three SDK listener roles and releases PlaySdk.
     * Afterwards isInitialized drives onStart to run init again. networkReceiver is cleared so
     * onDestroy can tell this already happened.
     */
    private void unregisterListeners() {
        this.context.unregisterReceiver(this.networkReceiver);
        this.networkReceiver = null;
        PlaySdk.getInstance().removeListener((RadioEventListener) this);
        PlaySdk.getInstance().removeListener((SyncListener) this);
        PlaySdk.getInstance().removeListener((PlaybackListener) this);
        PlaySdk.getInstance().release();
    }

    /**
     * The field is not cleared here, so setCarAndTrip will not register a new receiver for this
     * provider afterwards.
     */
    private void unregisterBluetoothListener() {
        if (this.bluetoothReceiver != null) {
            this.context.unregisterReceiver(this.bluetoothReceiver);
            Logger.info(TAG, "Bluetooth Listener unregistered");
        }
    }

    private void unregisterPhoneListener() {
        if (phoneStateReceiver != null) {
            this.context.unregisterReceiver(this.phoneStateReceiver);
        }
    }

    /**
     * Re-queues the request object saved by the last startCardRequest, so handleCardData must have
     * run at least once before this. Status moves back to in-progress, and an attached view is
     * shown the loading state.
     */
    public void refreshCard() {

        PlaySdk.getInstance().getVolley(this.context.getApplicationContext())
                .getQueue().add(cardRequest);

        cardRequestStatus = CardRequestStatus.REQUEST_IN_PROGRESS;

        if (cardModel != null) {

            cardModel.setStatus(cardRequestStatus);

            if (attached && viewListener != null) {
                viewListener.onCardChanged(cardModel);
            }
        }
    }

    /**
     * The session id from the playlists response is stored on PlaySdk before the view is told, so
     * the view can read it during onPlaylistsLoaded.
     */
    @Override
    public void onPlaylistsResponse(PlaylistsResponse playlistResponse) {
        PlaySdk.getInstance().setSessionId(playlistResponse.getSessionId());
        if (viewListener != null) {
            viewListener.onPlaylistsLoaded();
        }
    }

    @Override
    public void onStationStarted(Playlist station, int actionSrc) {
        PlaySdk.getInstance().setPlayingMode(Constants.PlayingMode.RADIO.getValue());
        PlaySdk.getInstance().setMediaPlaying(true);
        PlaySdk.getInstance().setPausedByCall(false);
        SongItem songItem = new SongItem();
        songItem.setImageUrl(MediaUtils.resolveUrl(station.getImageUrl()));
        songItem.setName(station.getName());
        songItem.setPlaylistName(station.getPlaylistName());
        if (viewListener != null) {
            viewListener.onStationStarted(songItem, actionSrc);
        }
        PlaySdk.getInstance().getService(this.context).scheduleSync(4000);
    }

    @Override
    public void onStationChanged(Playlist station, int reason, boolean trackError) {
        PlaySdk.getInstance().setPlayingMode(Constants.PlayingMode.RADIO.getValue());
        PlaySdk.getInstance().setMediaPlaying(!trackError);

        SongItem songItem = new SongItem();
        songItem.setImageUrl(MediaUtils.resolveUrl(station.getImageUrl()));
        songItem.setName(station.getName());
        songItem.setPlaylistName(station.getPlaylistName());
        if (viewListener != null) {
            viewListener.onStationChanged(songItem, reason);
        }
    }

    @Override
    public void onPlaybackStarted() {
        if (viewListener != null) {
            viewListener.onMediaStarted();
            PlaySdk.getInstance().setPlaybackActive(true);
        }
        PlaySdk.getInstance().notifyReady();
    }

    @Override
    public void onPauseAction() {
        PlaySdk.getInstance().setMediaPlaying(false);

        if (PlaySdk.getInstance().isStoppedByCall()
                && PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue()) {
            PlaySdk.getInstance().setPausedByCall(false);
        }
        Logger.info("phonecall actionPause", "isMediaPlaying " + PlaySdk.getInstance().isMediaPlaying());
        if (viewListener != null) {
            viewListener.onPauseRequested();
        }
        PlaySdk.getInstance().getService(this.context).scheduleSync(1000);
    }

    @Override
    public void onPlaybackStopped() {
        PlaySdk.getInstance().setMediaPlaying(false);
        PlaySdk.getInstance().setPausedByCall(false);
        if (viewListener != null) {
            viewListener.onMediaStopped();
        }
    }

    @Override
    public void onPlaybackPaused() {
        if (viewListener != null) {
            viewListener.onMediaPaused();
        }
    }

    @Override
    public void onPlaybackResumed() {
        if (viewListener != null) {
            viewListener.onMediaResumed();
        }
    }

    @Override
    public void next() {
        PlaySdk.getInstance().sendPlayerAction("default_next");
    }

    @Override
    public void previous() {
        PlaySdk.getInstance().sendPlayerAction("default_previous");
    }

    @Override
    public void onPlayerSync(String payload) {
        if (PlaySdk.getInstance().getService(this.context).isActive()) {
            return;
        }
        PlaySdk.getInstance().setStopRequested(false);
        PlaySdk.getInstance().setMediaPlaying(true);
        Logger.info("phonecall", " action sync " + "isMediaPlaying " + PlaySdk.getInstance().isMediaPlaying());
        if (viewListener != null) {
            viewListener.onPlayerSync(payload);
        }
    }

    @Override
    public void onPlaylistEnded() {

    }

    @Override
    public void onPlaybackIdle() {
    }

    @Override
    public void onPositionChanged(String payload) {
        if (viewListener != null) {
            viewListener.onPositionUpdate(payload);
        }
    }

    /**
     * Both the stop-request reset and the playbackActive reset happen only when a view exists.
     * Without a view, playbackActive keeps its last value.
     */
    @Override
    public void onPlaybackEnded() {
        if (viewListener != null) {
            PlaySdk.getInstance().setStopRequested(false);
            viewListener.onConnectionLost();
            PlaySdk.getInstance().setPlaybackActive(false);
        }
    }

    @Override
    public void onStatusMessage(String payload) {
    }

    @Override
    public void onSyncMessage(String payload) {
    }

    @Override
    public void onErrorMessage(String payload) {
    }

    @Override
    public void onStopAction() {
        PlaySdk.getInstance().setStopRequested((true));
        PlaySdk.getInstance().setMediaPlaying(false);
        if (viewListener != null) {
            viewListener.onCallEnded();
        }

        PlaySdk.getInstance().getService(this.context).scheduleSync(1000);
    }

    /**
     * Starts the card network request with the given parameters.
     *
     * @param cardParam parameters to be sent to the server
     */
    private void startCardRequest(CardParam cardParam) {
        if (cardModel != null) {
            cardModel.setSource("network_card");
            cardModel.setStatus(CardRequestStatus.REQUEST_IN_PROGRESS);
        }

        cardRequestStatus = CardRequestStatus.REQUEST_IN_PROGRESS;

        PlaySdk.getInstance().setUserId(cardParam.getUserId());
        PlaySdk.getInstance().setTripOto(cardParam.getTripOto());
        PlaySdk.getInstance().setCarNumber(cardParam.getCarNumber());
        PlaySdk.getInstance().setDeviceName(cardParam.getDeviceName());
        PlaySdk.getInstance().setVehicleType(cardParam.getVehicleType());
        PlaySdk.getInstance().setAppName(cardParam.getAppName());


        if (errorListener == null) {
            errorListener = new CardErrorListener(this);
        }

        if (successListener == null) {
            successListener = new CardResponseListener(this);
        }

        cardRequest = new OlaPlayCardRequest(viewType, cardParam, successListener, errorListener);
        cardRequest.setShouldCache(true);
        cardRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1));

        Analytics.log("cards_api_flow", "INITIATED", null);

        PlaySdk.getInstance().getVolley(
                context.getApplicationContext())
                .getQueue().add(cardRequest);

        PlaySdk.getInstance().getService(context.getApplicationContext()).refresh();

        String phoneStateParam = (phoneStatePermitted) ? "REGISTRATION_SUCCESS" : "REGISTRATION_FAIL";
        EventTracker.track("CALL_FEATURE", new CallFeatureParams.Builder()
                .setUserId(PlaySdk.getInstance().getUserId())
                .setPhoneState(phoneStateParam)
                .setSessionId(PlaySdk.getInstance().getSessionId())
                .setStartTime(AnalyticsLifecycle.getStartTime())
                .setSource("byod_android").build());
    }

    @Override
    public void onCallReceived(Context context) {
        if (PlaySdk.getInstance().isOnCall()) {
            handlePhoneStateChange("STOP", "CALL_RECEIVED");
        } else {
            handlePhoneStateChange("PAUSE", "CALL_RECEIVED");
        }
    }

    @Override
    public void onCallFinished(Context context) {
        if (PlaySdk.getInstance().isOnCall()) {
            handlePhoneStateChange("PLAY", "CALL_FINISHED");
        } else {
            handlePhoneStateChange("RESUME", "CALL_FINISHED");
        }
    }

    @Override
    public void onIncomingCall(Context context) {
        if (PlaySdk.getInstance().isOnCall()) {
            handlePhoneStateChange("STOP", "CALL_INCOMING");
        } else {
            handlePhoneStateChange("PAUSE", "CALL_INCOMING");
        }
    }

    @Override
    public void onCallDisconnected(Context context) {
        if (PlaySdk.getInstance().isOnCall()) {
            handlePhoneStateChange("PLAY", "CALL_DISCONNECT");
        } else {
            handlePhoneStateChange("RESUME", "CALL_DISCONNECT");
        }
    }

    /**
     * The values run 0 to 3 in declaration order and are exposed through getValue.
     * REQUEST_FAILED_TWICE is set by onCardRequestFailed, and REQUEST_SUCCESS only by
     * CardResponseListener.
     */
    public static enum CardRequestStatus {
        REQUEST_IN_PROGRESS(0), REQUEST_FAILED(1), REQUEST_SUCCESS(2),
        REQUEST_FAILED_TWICE(3);
        private int value;

        CardRequestStatus(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public void onCardAttached() {
        attached = true;
        if (cardRequestStatus != null) {
            switch (cardRequestStatus) {
                case REQUEST_IN_PROGRESS:
                case REQUEST_FAILED:
                case REQUEST_FAILED_TWICE:
                    if (cardModel == null) {
                        cardModel = new PlayCard("network_card",
                                viewType, OlaPlayCardViewType.NETWORK);
                    }
                    cardModel.setStatus(cardRequestStatus);
                    if (viewListener != null) {
                        viewListener.onCardChanged(cardModel);
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        AnalyticsLifecycle.start();
        Logger.info(TAG, "TrackRideActivity onStart.");

        if (!PlaySdk.getInstance().isInitialized()) {
            Logger.info(TAG, "OlaPLay init - onStart.");
            PlaySdk.getInstance().init(this.context.getApplicationContext(), this);
            if (PlaySdk.getInstance().isInitialized()) {
                registerNetworkListener();
                if (phoneStateReceiver == null && androidx.core.content.b.a(this.context, "android.permission.READ_PHONE_STATE")
                        == PackageManager.PERMISSION_GRANTED) {
                    registerPhoneListener();
                    phoneStatePermitted = true;
                }
            }
        } else {
            PlaySdk.getInstance().addListener((PlaybackListener) this);
            PlaySdk.getInstance().addListener((SyncListener) this);
            PlaySdk.getInstance().addListener((RadioEventListener) this);
        }
        PlaySdk.getInstance().getService(this.context).startPlayback();
    }

    @Override
    public void onStop() {
        Logger.info(TAG, "TrackRideActivity Stopped.");
        AnalyticsLifecycle.stop();
        PlaySdk.getInstance().getService(this.context).stopPlayback();

        //Listeners stay registered while playback is active or the browse screen is visible.
        if (PlaySdk.getInstance().isInitialized()) {
            if (!PlaySdk.getInstance().isPlaybackActive() && !BrowseActivity.isVisible) {
                unregisterListeners();
            }
        }
    }

    @Override
    public void onDestroy() {

        PlaySdk.getInstance().clearContext(context);
        PlaySdk.getInstance().unbindService();
        Logger.info(TAG, "Activity Destroyed. De-initialize context");

        AnalyticsLifecycle.stop();

        // onStop already unregistered when playback was inactive and the browse screen hidden, so
        // this covers whatever is still registered.
        if (this.networkReceiver != null) {
            unregisterListeners();
        }

        unregisterPhoneListener();
        unregisterBluetoothListener();

        PlaySdk.getInstance().getService(this.context).unbind();
        PlaySdk.getInstance().getVolley(
                this.context.getApplicationContext())
                .getQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        PlaySdk.getInstance().reset();
        BluetoothConnection.getInstance().reset();
        this.context = null;
    }

    /**
     * This method registers this provider with the given {@link CardObserver}
     * and returns the {@link CardView} created for it.
     *
     * @param viewType the view type of the card
     * @param context  the observer of the card
     *
     * @see CardLifecycle
     */
    public CardPresenter createCardProvider(int viewType, CardObserver context) {
        context.setLifecycle(this);
        if (this.viewListener == null) {
            this.viewType = viewType;
            this.viewListener = new CardView(context, this.context, this);
        }
        if (this.attached) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onCardAttached();
                }
            });
        }
        return viewListener;
    }

    /**
     * This method shows the network card and starts the card request
     * with the given parameters.
     *
     * @param cardParam {@link CardParam}
     */
    public void handleCardData(CardParam cardParam) {
        if (cardParam == null) {
            return;
        }

        if (TextUtils.isEmpty(cardParam.getBookingId())) {
            return;
        }

        if (viewListener == null) {
            return;
        }

        if (cardModel == null) {
            cardModel = new PlayCard("network_card", viewType, OlaPlayCardViewType.NETWORK);
        }

        if (attached) {
            viewListener.onCardLoading();
            viewListener.onCardChanged(cardModel);
        }

        startCardRequest(cardParam);
    }

    @Override
    public void onSongCompleted(int sessionType, SongItem songItem) {
    }

    /**
     * This method is used to set the session id and the playing mode.
     *
     * @param playingMode playing mode
     * @param sessionId   session id
     */
    public void setSessionConfig(int playingMode, String sessionId) {
        PlaySdk.getInstance().setSessionId(sessionId);
        PlaySdk.getInstance().setPlayingModeValue(playingMode);
    }

    /**
     * The car number goes to BluetoothConnection and the trip id to PlaySdk. The Bluetooth
     * receiver is registered on the first call only, while bluetoothReceiver is still null.
     */
    public void setCarAndTrip(String carNumber, String tripId) {
        PlaySdk.getInstance().setTripId(tripId);
        BluetoothConnection.getInstance().setCarNumber(carNumber);

        Logger.info(TAG, "Car Number-> " + carNumber + " Trip OTO-> " + tripId);

        if(bluetoothReceiver == null) {
            registerBluetoothListener();
        }
    }

    @Override
    public void onDxcConnected() {
        Logger.info(TAG, "BT connected to DXC");
        BluetoothConnection.getInstance().setConnected(true);
        if (viewListener != null) {
            viewListener.onDxcStateChanged();
        }
    }

    @Override
    public void onDxcDisconnected() {
        Logger.info(TAG, "BT disconnected from DXC");
        BluetoothConnection.getInstance().setConnected(false);
        if (viewListener != null) {
            viewListener.onDxcStateChanged();
        }
    }

    @Override
    public void onSongDataReceived(JSONObject songData) {
        if (songData.has("songItemData")) {
            try {
                JSONObject objSongItem = songData.getJSONObject("songItemData");

                String songTitle = "";
                if (objSongItem.has("name")) {
                    songTitle = objSongItem.getString("name");
                }
                String artUrl = "";
                if (objSongItem.has("imgurl")) {
                    artUrl = MediaUtils.resolveUrl(objSongItem.getString("imgurl"));
                }
                String mediaUrl = "";
                if (objSongItem.has("url")) {
                    mediaUrl = MediaUtils.resolveUrl(objSongItem.getString("url"));
                }
                String playlistName = "";
                if (objSongItem.has("playlist_name")) {
                    playlistName = objSongItem.getString("playlist_name");
                }
                String appName = "";
                if (objSongItem.has("app_name")) {
                    appName = objSongItem.getString("app_name");
                }

                SongItem songItem = new SongItem();
                songItem.setUrl(mediaUrl);
                songItem.setImageUrl(artUrl);
                songItem.setName(songTitle);
                songItem.setPlaylistName(playlistName);
                songItem.setAppName(appName);

                PlaySdk.getInstance().setStopRequested(false);
                if (songData.has("session_type")) {
                    String sessionType = songData.getString("session_type");
                    Constants.PlayingMode playingMode = Constants.PlayingMode.NONE;
                    if ("session_music".equalsIgnoreCase(sessionType)) {
                        playingMode = Constants.PlayingMode.AUDIO;
                    } else if ("session_videos".equalsIgnoreCase(sessionType)) {
                        playingMode = Constants.PlayingMode.VIDEO;
                        //An action_stop command marks a stop request.
                        if (objSongItem.has("command")) {
                            // Only a video session with command action_stop sets the stop request
                            // back to true after it was cleared above.
                            if ("action_stop".equalsIgnoreCase(objSongItem.getString("command"))) {
                                PlaySdk.getInstance().setStopRequested(true);
                            }
                        }

                    } else if ("session_fm".equalsIgnoreCase(sessionType)) {
                        playingMode = Constants.PlayingMode.RADIO;
                    }
                    PlaySdk.getInstance().setPlayingMode(playingMode.getValue());
                }

                if (viewListener != null) {
                    viewListener.onSongItemReceived(songItem);
                }

            } catch (JSONException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * The index is read before the new items are stored, so it refers to the previously selected
     * item.
     */
    @Override
    public void onMediaItemsReceived(MediaItemlistDataResponse mediaItemlistDataResponse) {

        // The response's items are stored first, and the index and the emptiness check use them.
        // An index past the end
        // restarts at 0; for example, index 5 with 3 items plays item 0.
        int index = PlaySdk.getInstance().getCurrentItem().getIndex();

        PlaySdk.getInstance().setContentItems(mediaItemlistDataResponse.getItems());
        ArrayList<ContentItem> listItem = PlaySdk.getInstance().getContentItems();

        // Play selected item
        if (listItem != null && listItem.size() > 0) {
            if (index >= listItem.size()) {
                index = 0;
            }

            // The player is reset before the view is told the index, so the view starts from a
            // cleared player. A pending stop request is cleared only when the playing mode is
            // NONE. Any exception is logged, and the items are still stored afterwards.
            PlaySdk.getInstance().resetPlayer();

            try {
                if ((PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.NONE.getValue())) {
                    PlaySdk.getInstance().setStopRequested(false);
                }

                if (viewListener != null) {
                    viewListener.onSongIndexChanged(index);
                }
            } catch (Exception e) {
                Logger.info(TAG, e.getMessage(), e);
            }

            PlaySdk.getInstance().setContentItems(mediaItemlistDataResponse.getItems());
        } else {

            // An empty or null item list only triggers onEmptyCatalogue. The index and the player
            // are left as they were.
            if (viewListener != null) {
                viewListener.onEmptyCatalogue();
            }
        }
    }

    /**
     * The isMediaPlaying parameter carries each caller's notify decision, not the SDK flag. When
     * it is true, the command goes through the messenger and a sync is scheduled with a 1000
     * delay. In both branches an event is sent only when the card has media.
     */
    private void reportPlaybackState(PlayCard playCard, JSONObject jsonObject,
                                     boolean isMediaPlaying, String callTag) {
        if (isMediaPlaying) {
            PlaySdk.getInstance().getMessenger().send("OlaPlayService", jsonObject, 0);
            PlaySdk.getInstance().getService(this.context).scheduleSync(1000);

            if (playCard != null && playCard.getMedia() != null) {
                PlaySdk.getInstance().getService(this.context).sendEvent(
                        playCard.getMedia().getId(),
                        playCard.getMedia().getTitle(),
                        playCard.getType(), callTag);
            }
        } else if (playCard != null && playCard.getMedia() != null) {
            PlaySdk.getInstance().getService(this.context).sendEvent(
                    playCard.getMedia().getId(),
                    playCard.getMedia().getTitle(),
                    playCard.getType(), callTag);
        }
    }

    /**
     * Maps a call action to flag changes and a service command. PLAY restarts only media that
     * isStoppedByCall marks, and STOP notifies the service only if media was playing. PAUSE and
     * RESUME report through reportPlaybackState. The view's onPauseRequested runs after every
     * action, including an unknown one.
     */
    private void handlePhoneStateChange(String callAction, String callTag) {
        PlayCard playCard = PlaySdk.getInstance().getService(this.context).getCurrentCard();
        boolean notifyService = true;
        boolean resumePlayback = false;

        switch (callAction) {
            case "PLAY": {

                if (PlaySdk.getInstance().isMediaPlaying()) {
                    PlaySdk.getInstance().setPausedByCall(false);
                    Logger.info("PHONE_STATE", "Radio is already playing, when phone call disconnected.");
                } else {
                    if (PlaySdk.getInstance().isStoppedByCall()) {
                        PlaySdk.getInstance().setMediaPlaying(true);
                        Logger.info("PHONE_STATE", "Play radio, it was stopped due to call.");
                        resumePlayback = true;
                    } else {
                        Logger.info("PHONE_STATE", "if radio was stopped before phone call. It should not play on phone disconnect");
                    }
                }
                // playCard is called whatever the state, with resumePlayback true only when the
                // media was stopped by the call.
                PlaySdk.getInstance().getService(context).playCard(playCard, resumePlayback, callTag);
                break;
            }
            case "STOP": {
                // Media that was already stopped before the call is not marked paused-by-call, so
                // the later PLAY leaves it stopped.
                if (PlaySdk.getInstance().isMediaPlaying()) {
                    PlaySdk.getInstance().setMediaPlaying(false);
                    PlaySdk.getInstance().setPausedByCall(true);
                    Logger.info("PHONE_STATE", "if radio was playing, stop radio when phone call came.");
                } else {
                    Logger.info("PHONE_STATE", "Radio is already stopped, when phone call came.");
                    notifyService = false;
                }
                PlaySdk.getInstance().getService(context).stopCard(playCard, notifyService, callTag);
                break;
            }
            case "PAUSE": {
                if (PlaySdk.getInstance().isMediaPlaying()) {
                    // If media is playing when CALL_RECEIVED arrives, the user restarted it after
                    // an earlier incoming-call pause, so it is not paused again. For example,
                    // CALL_INCOMING pauses the media and the user presses play; CALL_RECEIVED then
                    // only sends the event and sends no pause command.
                    if ("CALL_RECEIVED".equals(callTag)) {
                        Logger.info("PHONE_STATE", "Audio/Video was again played by user after incoming call paused the media.");
                        notifyService = false;
                    } else {
                        PlaySdk.getInstance().setMediaPlaying(false);
                        PlaySdk.getInstance().setPausedByCall(true);
                        Logger.info("PHONE_STATE", "Pause audio/video, due to phone call.");
                    }
                    reportPlaybackState(playCard, JsonCommands.pauseCommand(),
                            notifyService, callTag);
                } else {
                    reportPlaybackState(playCard, JsonCommands.pauseCommand(), false, callTag);
                    Logger.info("PHONE_STATE", "Audio/Video is already paused.");
                }
                break;
            }
            case "RESUME": {
                // Media already playing only has its paused-by-call flag cleared, and the resume
                // command is not sent.
                if (PlaySdk.getInstance().isMediaPlaying()) {
                    PlaySdk.getInstance().setPausedByCall(false);
                    reportPlaybackState(playCard, JsonCommands.resumeCommand(), false, callTag);
                    Logger.info("PHONE_STATE", "Audio/Video is already playing, when phone call disconnected");
                } else {
                    // Only media that isStoppedByCall marks is resumed. Media the user stopped
                    // before the call stays stopped, and the service gets the event without a
                    // command.
                    if (PlaySdk.getInstance().isStoppedByCall()) {
                        PlaySdk.getInstance().setMediaPlaying(true);
                        PlaySdk.getInstance().setPausedByCall(false);
                        Logger.info("PHONE_STATE", "Audio/Video was stopped due to call, play audio/video.");
                    } else {
                        Logger.info("PHONE_STATE", "Audio/Video was stopped by user before phone call ended");
                        notifyService = false;
                    }
                    reportPlaybackState(playCard, JsonCommands.resumeCommand(),
                            notifyService, callTag);
                }
                break;
            }
            default:
                break;
        }

        if (viewListener != null) {
            viewListener.onPauseRequested();
        }
    }

    /**
     * Holds the provider weakly, so a queued request does not keep a destroyed provider alive.
     * Errors arriving after collection are dropped without analytics.
     */
    private static class CardErrorListener implements Response.ErrorListener {

        private final WeakReference<OlaPlayViewProvider> providerRef;

        CardErrorListener(OlaPlayViewProvider provider) {
            providerRef = new WeakReference<>(provider);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (providerRef.get() == null) {
                return;
            }

            Logger.error(TAG, "OlaPlay Request Failed - " + error.getMessage());
            providerRef.get().onCardRequestFailed();

            Analytics.log("cards_api_flow", "FAILURE", error.getMessage());
        }
    }

    /**
     * Analytics is logged before the provider check, so outcomes are recorded even when the
     * provider is gone. A null response is counted as a failure but leaves the provider status
     * unchanged. A non-SUCCESS status goes through onCardRequestFailed.
     */
    private static class CardResponseListener implements Response.Listener<CardResponse> {

        private final WeakReference<OlaPlayViewProvider> providerRef;

        CardResponseListener(OlaPlayViewProvider provider) {
            providerRef = new WeakReference<>(provider);
        }

        @Override
        public void onResponse(CardResponse response) {

            if (response == null) {

                Analytics.log("cards_api_flow", "FAILURE", "response object null");

            } else if ("SUCCESS".equalsIgnoreCase(response.getStatus())) {

                Analytics.log("cards_api_flow", "SUCCESS", null);

                if (providerRef.get() == null) {
                    return;
                }

                // On success the order id is cleared, and the session type is stored only when the
                // config exists and the type is positive. The status becomes REQUEST_SUCCESS, and
                // the failure count resets to 0.
                PlaySdk.getInstance().setOrderId(null);

                if(response.getConfig() != null && response.getConfig().getSessionType() > 0) {
                    PlaySdk.getInstance().setSessionType(response.getConfig().getSessionType());
                }

                providerRef.get().cardRequestStatus = CardRequestStatus.REQUEST_SUCCESS;
                providerRef.get().failureCount = 0;

                // Cards reach the view only while attached. Otherwise onCardAttached later sees
                // REQUEST_SUCCESS and does not redraw.
                if (providerRef.get().attached &&
                        providerRef.get().viewListener != null) {

                    providerRef.get().viewListener.onCardResponse(response.getCards(),
                            response.getConfig());

                }
            } else {
                Analytics.log("cards_api_flow", "FAILURE", "onResponse " + response.getStatus());
                if (providerRef.get() == null) {
                    return;
                }
                Logger.info(TAG, "OlaPlay Request Status - " + response.getStatus());
                providerRef.get().onCardRequestFailed();
            }
        }
    }
}
