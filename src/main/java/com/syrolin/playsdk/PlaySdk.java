package com.syrolin.playsdk;

import android.content.Context;
import android.media.MediaPlayer;

import com.syrolin.playsdk.network.VolleyProvider;
import com.syrolin.playsdk.uidesign.tracking.CardTracker;

/**
 * The in-cab media SDK's state for the app: the cab's Wi-Fi password as last changed, the player for the
 * device's own songs, the card tracker and the network queue the SDK's requests go on.
 */
public final class PlaySdk {

    private static PlaySdk instance;

    private String wifiPassword;
    private MediaPlayer mediaPlayer;
    private CardTracker cardTracker;
    private boolean staging;
    private boolean trackingDisabled;
    private String authToken;

    private PlaySdk() {
    }

    public static synchronized PlaySdk getInstance() {
        if (instance == null) {
            instance = new PlaySdk();
        }
        return instance;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    /** The player of the device's own songs, made on first use. */
    public synchronized MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    public synchronized CardTracker getCardTracker(Context context) {
        if (cardTracker == null) {
            cardTracker = new CardTracker(context);
        }
        return cardTracker;
    }

    public VolleyProvider getRequestManager(Context context) {
        return VolleyProvider.getInstance(context);
    }

    public VolleyProvider getNetworkProvider(Context context) {
        return VolleyProvider.getInstance(context);
    }

    public boolean isStaging() {
        return staging;
    }

    public boolean isTrackingDisabled() {
        return trackingDisabled;
    }

    public String getAuthToken() {
        return authToken;
    }
}
