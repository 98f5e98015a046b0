package com.syrolin.playsdk;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.syrolin.platform.servicediscovery.DiscoveryManager;
import com.syrolin.playsdk.listeners.MusicListener;
import com.syrolin.playsdk.listeners.PlaybackListener;
import com.syrolin.playsdk.listeners.PlaylistListener;
import com.syrolin.playsdk.listeners.RadioEventListener;
import com.syrolin.playsdk.listeners.RadioListener;
import com.syrolin.playsdk.listeners.SyncListener;
import com.syrolin.playsdk.models.ContentRating;
import com.syrolin.playsdk.models.LikedRadio;
import com.syrolin.playsdk.models.PlayCard;
import com.syrolin.playsdk.models.Playlist;
import com.syrolin.playsdk.models.Song2;
import com.syrolin.playsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.syrolin.playsdk.models.ContentItem;
import com.syrolin.playsdk.models.NowPlaying;
import com.syrolin.playsdk.models.RadioStation;
import com.syrolin.playsdk.network.VolleyProvider;
import com.syrolin.playsdk.uidesign.tracking.CardTracker;

/**
 * The in-cab media SDK's state for the app: the cab's Wi-Fi password as last changed, the player for the
 * device's own songs, the card tracker and the network queue the SDK's requests go on; and what the cab's
 * services told the background receiver: the media service's address, the playlist and sync items, the
 * services offered, the FM stations, what plays (group and mode), whether a trip runs and whether the phone is
 * on the cab's Wi-Fi. For the browse screen: what the cab's player plays (mode, item, position, volume),
 * the catalogue's playlists, songs and stations, the rider's likes, the listeners of the player and the
 * catalogue, and the bridge and receiver of the cab's services. The app's context is kept from the first call
 * that gives one.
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
    private Context appContext;
    private ServiceBridge serviceBridge;
    private PlayerReceiver playerReceiver;
    private SessionPreferences sessionPreferences;
    private final PlaybackSettings playbackSettings = new PlaybackSettings();
    private PlayCard playerState;
    private boolean mediaPlaying;
    private boolean playbackEnded;
    private boolean autoTransition;
    private boolean autoResume;
    private boolean volumeSyncEnabled = true;
    private boolean videoControlLocked;
    private boolean dxcConnected;
    private String lastAction;
    private int startPosition;
    private int currentPosition;
    private int radioIndex;
    private String listenSessionId;
    private String radioSessionId;
    private String crn;
    private List<Song2> songs = new ArrayList<Song2>();
    private List<Playlist> playlists = new ArrayList<Playlist>();
    private List<Playlist> stations = new ArrayList<Playlist>();
    private List<ContentItem> playlistContent = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> mediaItems = new ArrayList<ContentItem>();
    private final List<ContentRating> likedSongs = new CopyOnWriteArrayList<ContentRating>();
    private final List<LikedRadio> likedRadios = new CopyOnWriteArrayList<LikedRadio>();
    private final List<PlaybackListener> playbackListeners = new CopyOnWriteArrayList<PlaybackListener>();
    private final List<SyncListener> syncListeners = new CopyOnWriteArrayList<SyncListener>();
    private final List<RadioEventListener> radioListeners = new CopyOnWriteArrayList<RadioEventListener>();
    private MusicListener musicListener;
    private PlaylistListener playlistListener;
    private RadioListener radioListener;
    private int playMode;
    private String category;
    private NowPlaying nowPlaying;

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
        remember(context);
        if (cardTracker == null) {
            cardTracker = new CardTracker(context);
        }
        return cardTracker;
    }

    public VolleyProvider getRequestManager(Context context) {
        remember(context);
        return VolleyProvider.getInstance(context);
    }

    public VolleyProvider getNetworkProvider(Context context) {
        remember(context);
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
        if (serviceAddress != null) {
            listenToPlayer();
            for (PlaybackListener listener : playbackListeners) {
                listener.onDxcConnected();
            }
        }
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

    /** The cab's FM stations; they are the radio tab's stations, and the radio listener is told. */
    public void setFmStations(ArrayList<RadioStation> fmStations) {
        this.fmStations = fmStations;
        List<Playlist> list = new ArrayList<Playlist>();
        if (fmStations != null) {
            for (RadioStation station : fmStations) {
                Playlist playlist = new Playlist();
                playlist.setId(station.getId());
                playlist.setName(station.getName());
                playlist.setFrequency(station.getFrequency());
                list.add(playlist);
            }
        }
        stations = list;
        if (radioListener != null) {
            radioListener.onStationsLoaded(list);
        }
    }

    public void onTripStarted() {
        tripActive = true;
        listenSessionId = UUID.randomUUID().toString();
        radioSessionId = UUID.randomUUID().toString();
    }

    /** The ride ended: the cab's playlists, stations and what played are dropped, and local playback stops. */
    public synchronized void onTripStopped() {
        tripActive = false;
        playlistItems = null;
        syncItems = null;
        playlistName = null;
        lastPlayedPlaylist = null;
        fmStations = null;
        stations = new ArrayList<Playlist>();
        mediaItems = new ArrayList<ContentItem>();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void onWifiConnected() {
        wifiConnected = true;
        for (PlaybackListener listener : playbackListeners) {
            listener.onWifiConnected();
        }
    }

    /** Off the cab's Wi-Fi its media service is out of reach. */
    public void onWifiDisconnected() {
        wifiConnected = false;
        serviceAddress = null;
        for (PlaybackListener listener : playbackListeners) {
            listener.onWifiDisconnected();
            listener.onConnectionLost();
        }
    }

    /** Keeps the app's context, from the first call that gives one. */
    private synchronized void remember(Context context) {
        if (appContext != null || context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        listenToPlayer();
    }

    /**
     * Once the app's context is known and the cab's media service is found, the player receiver listens to the
     * cab's media and FM services.
     */
    private synchronized void listenToPlayer() {
        if (playerListening || appContext == null || serviceAddress == null) {
            return;
        }
        playerListening = true;
        DiscoveryManager discovery = DiscoveryManager.getInstance(appContext);
        discovery.registerListener(ServiceBridge.MEDIA_SERVICE, getPlayerReceiver(appContext));
        discovery.registerListener(ServiceBridge.FM_SERVICE, getPlayerReceiver(appContext));
    }

    private boolean playerListening;

    public synchronized Context getAppContext() {
        return appContext;
    }

    /** Connected to the cab's media service. */
    public boolean isConnected() {
        return serviceAddress != null;
    }

    public synchronized ServiceBridge getServiceBridge() {
        if (serviceBridge == null) {
            serviceBridge = new ServiceBridge();
        }
        return serviceBridge;
    }

    public synchronized PlayerReceiver getPlayerReceiver(Context context) {
        if (playerReceiver == null) {
            playerReceiver = new PlayerReceiver(this);
        }
        remember(context);
        return playerReceiver;
    }

    public synchronized SessionPreferences getSessionPreferences() {
        if (sessionPreferences == null) {
            sessionPreferences = new SessionPreferences(appContext);
        }
        return sessionPreferences;
    }

    public PlaybackSettings getPlaybackSettings() {
        return playbackSettings;
    }

    /** The player card the screens show; made empty the first time. */
    public synchronized PlayCard getPlayerState() {
        if (playerState == null) {
            playerState = new PlayCard();
        }
        return playerState;
    }

    public synchronized void setPlayerState(PlayCard playerState) {
        this.playerState = playerState;
    }

    /** How the player screen plays an item: 1 plays it at once, 2 shows it ready to play. */
    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /** The category the rider opened on the player screen: "Music" plays its items, others list them. */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public NowPlaying getNowPlaying() {
        return nowPlaying;
    }

    public void setNowPlaying(NowPlaying nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    /** The cab's FM stations, in the order the cab sent them. */
    public ArrayList<RadioStation> getRadioStations() {
        return fmStations == null ? new ArrayList<RadioStation>() : fmStations;
    }

    public int getPlayingMode() {
        return playingMode;
    }

    public boolean isMediaPlaying() {
        return mediaPlaying;
    }

    public void setMediaPlaying(boolean mediaPlaying) {
        this.mediaPlaying = mediaPlaying;
    }

    public void setPlaybackEnded(boolean playbackEnded) {
        this.playbackEnded = playbackEnded;
    }

    public void setAutoTransition(boolean autoTransition) {
        this.autoTransition = autoTransition;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setLastAction(String lastAction) {
        this.lastAction = lastAction;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public boolean isVolumeSyncEnabled() {
        return volumeSyncEnabled;
    }

    public void setVolumeSyncEnabled(boolean volumeSyncEnabled) {
        this.volumeSyncEnabled = volumeSyncEnabled;
    }

    public boolean isVideoControlLocked() {
        return videoControlLocked;
    }

    void setVideoControlLocked(boolean videoControlLocked) {
        this.videoControlLocked = videoControlLocked;
    }

    public void setDxcConnected(boolean dxcConnected) {
        this.dxcConnected = dxcConnected;
    }

    /** Asks the cab's media service what it plays; the answer comes as action_sync. */
    public void requestSync() {
        JSONObject command = new JSONObject();
        try {
            command.put("command", "action_sync");
        } catch (JSONException e) {
            Logger.error("PlaySdk", e.getMessage());
        }
        getServiceBridge().sendCommand(ServiceBridge.MEDIA_SERVICE, command, 0);
    }

    /** A call on the phone (or in the car through it) is going on. */
    public boolean isPhoneCallActive() {
        Context context = getAppContext();
        if (context == null) {
            return false;
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && (audio.getMode() == AudioManager.MODE_IN_CALL
                || audio.getMode() == AudioManager.MODE_IN_COMMUNICATION);
    }

    public String getListenSessionId() {
        if (listenSessionId == null) {
            listenSessionId = UUID.randomUUID().toString();
        }
        return listenSessionId;
    }

    public String getRadioSessionId() {
        if (radioSessionId == null) {
            radioSessionId = UUID.randomUUID().toString();
        }
        return radioSessionId;
    }

    public int getRadioIndex() {
        return radioIndex;
    }

    public void setRadioIndex(int radioIndex) {
        this.radioIndex = radioIndex;
    }

    public List<Song2> getSongs() {
        return songs;
    }

    public void setSongs(List<Song2> songs) {
        this.songs = songs == null ? new ArrayList<Song2>() : songs;
    }

    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists == null ? new ArrayList<Playlist>() : playlists;
    }

    /** The music categories: the cab's playlists. */
    public List<Playlist> getMusicCategories() {
        return playlists;
    }

    public List<Playlist> getStations() {
        return stations;
    }

    /** The stations the radio plays, in the radio tab's order. */
    public List<Playlist> getRadioPlaylists() {
        return stations;
    }

    public ArrayList<ContentItem> getPlaylistItems() {
        return playlistItems == null ? new ArrayList<ContentItem>() : playlistItems;
    }

    public List<ContentItem> getPlaylistContent() {
        return playlistContent;
    }

    public void setPlaylistContent(List<ContentItem> playlistContent) {
        this.playlistContent = playlistContent == null ? new ArrayList<ContentItem>() : playlistContent;
    }

    /** The items the cab plays, in play order. */
    public ArrayList<ContentItem> getMediaItems() {
        return mediaItems;
    }

    @SuppressWarnings("unchecked")
    public void setMediaItemList(List items) {
        mediaItems = items == null ? new ArrayList<ContentItem>() : new ArrayList<ContentItem>((List<ContentItem>) items);
    }

    /** The play queue becomes the playlist the cab last sent. */
    public void refreshMediaQueue() {
        if (playlistItems != null) {
            mediaItems = new ArrayList<ContentItem>(playlistItems);
        }
    }

    public void addPlaybackListener(PlaybackListener listener) {
        if (!playbackListeners.contains(listener)) {
            playbackListeners.add(listener);
        }
    }

    public void removePlaybackListener(PlaybackListener listener) {
        playbackListeners.remove(listener);
    }

    List<PlaybackListener> getPlaybackListeners() {
        return playbackListeners;
    }

    public void addSyncListener(SyncListener listener) {
        if (!syncListeners.contains(listener)) {
            syncListeners.add(listener);
        }
    }

    public void removeSyncListener(SyncListener listener) {
        syncListeners.remove(listener);
    }

    List<SyncListener> getSyncListeners() {
        return syncListeners;
    }

    public void addRadioListener(RadioEventListener listener) {
        if (!radioListeners.contains(listener)) {
            radioListeners.add(listener);
        }
    }

    public void removeRadioListener(RadioEventListener listener) {
        radioListeners.remove(listener);
    }

    public List<RadioEventListener> getRadioListeners() {
        return radioListeners;
    }

    public void setMusicListener(MusicListener musicListener) {
        this.musicListener = musicListener;
    }

    MusicListener getMusicListener() {
        return musicListener;
    }

    public void setPlaylistListener(PlaylistListener playlistListener) {
        this.playlistListener = playlistListener;
    }

    PlaylistListener getPlaylistListener() {
        return playlistListener;
    }

    public void setRadioListener(RadioListener radioListener) {
        this.radioListener = radioListener;
    }

    public void likeSong(ContentRating rating) {
        rate(rating);
    }

    public void unlikeSong(ContentRating rating) {
        rate(rating);
    }

    /** Keeps the rider's rating of the song (one a song) and sends it to the cab's media service. */
    private void rate(ContentRating rating) {
        for (ContentRating kept : likedSongs) {
            if (kept.getContentId() != null && kept.getContentId().equalsIgnoreCase(rating.getContentId())) {
                likedSongs.remove(kept);
            }
        }
        likedSongs.add(rating);
        JSONObject command = new JSONObject();
        try {
            command.put("command", "songRating");
            command.put("content_type", rating.getContentType());
            command.put("content_id", rating.getContentId());
            command.put("rating", rating.getRating());
        } catch (JSONException e) {
            Logger.error("PlaySdk", e.getMessage());
        }
        getServiceBridge().sendCommand(ServiceBridge.MEDIA_SERVICE, command, 0);
    }

    public List<ContentRating> getLikedSongs() {
        return likedSongs;
    }

    /** Keeps the rider's rating of a playlist or station (1 liked). */
    public void ratePlaylist(String id, String rating) {
        for (LikedRadio kept : likedRadios) {
            if (kept.getRadioId().equalsIgnoreCase(id)) {
                likedRadios.remove(kept);
            }
        }
        likedRadios.add(new LikedRadio(id, rating));
    }

    public List<LikedRadio> getLikedRadios() {
        return likedRadios;
    }

    /** 4 while the ride runs, as the booking states count; 0 before. */
    public int getBookingStatus() {
        return tripActive ? 4 : 0;
    }

    public String getRideStatus() {
        return tripActive ? "IN_PROGRESS" : "NOT_STARTED";
    }

    /** The app's version name, which the card notify call carries; null before the SDK knows the app. */
    public String getAppVersion() {
        Context context = getAppContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public String getOs() {
        return "android";
    }

    /** The ride's reference the catalogue requests carry; none is known to the SDK here. */
    public String getCrn() {
        return crn;
    }
}
