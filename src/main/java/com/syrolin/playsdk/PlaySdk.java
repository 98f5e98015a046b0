package com.syrolin.playsdk;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;

import com.syrolin.playsdk.models.ContentItem;
import com.syrolin.playsdk.models.RadioStation;
import com.syrolin.playsdk.network.VolleyProvider;
import com.syrolin.playsdk.uidesign.tracking.CardTracker;

/**
 * The in-cab media SDK's state for the app: the cab's Wi-Fi password as last changed, the player for the
 * device's own songs, the card tracker and the network queue the SDK's requests go on; and what the cab's
 * services told the background receiver: the media service's address, the playlist and sync items, the
 * services offered, the FM stations, what plays (group and mode), whether a trip runs and whether the phone is
 * on the cab's Wi-Fi.
 */
public final class PlaySdk {

    private static PlaySdk instance;

    private String wifiPassword;
    private MediaPlayer mediaPlayer;
    private CardTracker cardTracker;
    private boolean staging;
    private boolean trackingDisabled;
    private String authToken;
    private String serviceAddress;
    private ArrayList<ContentItem> playlistItems;
    private ArrayList<ContentItem> syncItems;
    private String playlistName;
    private ArrayList<String> services;
    private String serviceStatus;
    private String lastPlayedPlaylist;
    private String groupName;
    private int playingMode;
    private ArrayList<RadioStation> fmStations;
    private boolean tripActive;
    private boolean wifiConnected;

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

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public void setPlaylistItems(ArrayList<ContentItem> playlistItems) {
        this.playlistItems = playlistItems;
    }

    public void setSyncItems(ArrayList<ContentItem> syncItems) {
        this.syncItems = syncItems;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setServices(ArrayList<String> services) {
        this.services = services;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setLastPlayedPlaylist(String lastPlayedPlaylist) {
        this.lastPlayedPlaylist = lastPlayedPlaylist;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPlayingMode(int playingMode) {
        this.playingMode = playingMode;
    }

    public void setFmStations(ArrayList<RadioStation> fmStations) {
        this.fmStations = fmStations;
    }

    public void onTripStarted() {
        tripActive = true;
    }

    /** The ride ended: the cab's playlists, stations and what played are dropped, and local playback stops. */
    public synchronized void onTripStopped() {
        tripActive = false;
        playlistItems = null;
        syncItems = null;
        playlistName = null;
        lastPlayedPlaylist = null;
        fmStations = null;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void onWifiConnected() {
        wifiConnected = true;
    }

    /** Off the cab's Wi-Fi its media service is out of reach. */
    public void onWifiDisconnected() {
        wifiConnected = false;
        serviceAddress = null;
    }
}
