/*
 * Runs a full-screen video screen that plays one item from the SDK's media or playlist list with a
 * local player, and mirrors play, pause, resume, seek, stop and volume changes as JSON commands
 * sent through the discovery manager. onResume builds everything. initPlayer creates the player
 * and its state listener and picks a source from the URL suffix, then preparePlayer has that
 * source build renderers. The renderer-array callback installs those renderers and pairs index 0
 * with the surface view. The shared string lastAction records the action in progress, and the
 * player's state listener reads it to decide which command to send when playbackState changes. A
 * Handler hides the controls, sends volume changes at most once a second and refreshes progress
 * each second, while remote commands from the parent class close the screen with result codes 200
 * to 202.
 */
package com.syrolin.playsdk.uidesign;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.a.e;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.c.j;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.g;
import com.google.android.exoplayer.l;
import com.google.android.exoplayer.n;
import com.google.android.exoplayer.u;
import com.google.android.exoplayer.upstream.c_2;
import com.google.android.exoplayer.util.r;
import com.syrolin.platform.logging.AppLogger;
import com.syrolin.platform.stats.StatsReporter;
import com.syrolin.platform.servicediscovery.ConnectionUtil;
import com.syrolin.platform.servicediscovery.DiscoveryManager;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.R;
import com.syrolin.playsdk.util.CommandBuilder;
import com.syrolin.playsdk.util.HlsSource;
import com.syrolin.playsdk.util.LocationProvider;
import com.syrolin.playsdk.utils.Constants;
import com.syrolin.playsdk.utils.PlayPrefs;
import com.syrolin.playsdk.utils.StringUtils;
import com.syrolin.playsdk.util.UriSource;
import com.syrolin.playsdk.network.VolleyProvider;
import com.syrolin.playsdk.models.MediaData;
import com.syrolin.playsdk.models.ContentItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods implementing these callback interfaces are empty. Only two act: the four-argument
 * size callback, which sets the frame's aspect ratio, and the renderer-array callback, which
 * installs renderers. The player's own state changes go to a separate anonymous listener created
 * in initPlayer.
 */
public class VideoActivity extends PlayActivity implements SurfaceHolder.Callback, View.OnClickListener, j.a_2, ExtractorSampleSource.a_2,
        g.c_2, l.a_2, n.a_2 {

    /**
     * Contract for the source held in mediaSource. preparePlayer calls cancel and then
     * buildRenderers with this activity. HlsSource and UriSource are assigned to a field of this
     * type, so both implement it.
     */
    public interface VideoCallback {
        void cancel();

        void buildRenderers(VideoActivity videoActivity);
    }

    /**
     * Index of the current item in the active list. It stays -1 when the launching intent has no
     * extras, and is moved by skipTrack and onMediaChangeCommand.
     */
    private int position = -1;
    private String mediaName;
    private String mediaUrl;
    /**
     * Holds the item's thumbnail URL, which is sent as a field of every media command.
     */
    private String mediaGroup;
    private String mediaId;
    private String sessionToken;
    private SeekBar progressBar;
    private PlaySdk playlistManager;
    private ArrayList<ContentItem> playlist;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton playButton;
    /**
     * Local play flag. togglePlayback branches on it, the progress tick only updates while it is
     * true, and onPlayCommand sets it.
     */
    private boolean playing;
    private boolean trackChanging;
    private ImageButton volumeButton;
    private RelativeLayout volumeFrame;
    private ImageView muteIcon;
    private SeekBar volumeBar;
    private ImageView brightnessIcon;
    private RelativeLayout brightnessFrame;
    private SeekBar brightnessBar;
    private PlayPrefs volumeStore;
    private DiscoveryManager serviceClient;
    /**
     * When set, the state listener sends one play command the next time state 4 arrives with
     * lastAction at action_play or action_play_immediate. It is cleared after that send, so later
     * state 4 callbacks do not resend play.
     */
    private boolean commandSent = false;

    /**
     * The value 2 selects the playlist items and any other value selects the media items, in every
     * list lookup in this class.
     */
    private int playMode;

    /**
     * True while a message 2 is queued, so a volume drag produces at most one send per second
     * instead of one per step.
     */
    private boolean volumeUpdatePending;
    /**
     * pausePosition and resumePosition are player values divided by 1000, captured on pause and on
     * play. Both are passed together to the stats report.
     */
    private int pausePosition;
    private int resumePosition;
    private int maxVolume;
    private int currentVolume;
    private boolean muted;
    private double volumeFraction;
    /**
     * Names the action in progress. The state listener and seekTo branch on it, and every outgoing
     * command carries it. The values assigned are action_play, action_play_immediate,
     * action_pause, action_resume, action_stop, action_seekto and action_seekto_ready.
     */
    private String lastAction = null;
    /**
     * Position carried in every outgoing command and used by the seek flow. It is -1 at start, and
     * resumePlayback treats -1 as a request to read the player's current value instead.
     */
    private long seekPosition = -1L;
    private AudioManager audioManager;

    private MediaData mediaData;

    /**
     * These fields are final and set from literals, so they are constant variables, which is what
     * lets sendAction use them as switch case labels.
     */
    final int actionPlay = 0;
    final int actionPause = 1;
    final int actionResume = 2;
    final int actionSeekTo = 3;
    final int actionStop = 4;
    final int actionNext = 5;

    private LinearLayout mediaController;
    private LinearLayout backLayout;
    private AspectRatioFrameLayout aspectFrame;
    private FrameLayout videoFrame;
    private SurfaceView surfaceView;

    /**
     * Created with no looper argument, so it runs on the thread that built the activity. It serves
     * three codes: 1 hides the controls, 2 sends the stored volume level, and 3 refreshes the
     * progress bar and then reschedules itself.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Queued by showControls three seconds after the last tap on the video frame.
                case 1:
                    mediaController.setVisibility(View.GONE);
                    backLayout.setVisibility(View.GONE);
                    break;
                // Debounced volume send. Clearing the flag first lets the next drag queue a new
                // message. The play mode picks the target: audio or video mode goes to the play
                // service and any other mode to the FM service, both with the same stored level.
                // Failures are swallowed.
                case 2:
                    volumeUpdatePending = false;
                    int kind = playlistManager.getPlayingMode();
                    if (kind == Constants.PlayingMode.AUDIO.getValue() || kind == Constants.PlayingMode.VIDEO.getValue()) {
                        try {
                            AppLogger.info("sid", "PlayActivity: PLAY_SERVICE getVolumeState " + volumeFraction);
                            JSONObject json = CommandBuilder.buildVolumeCommand(VideoActivity.this, "action_volume_level",
                                    volumeStore.getVolume());
                            serviceClient.sendCommand("OlaPlayService", json, 0);
                        } catch (Exception e) {

                        }
                    }
                    else {
                        try {
                            AppLogger.info("sid", "PlayActivity: FM_SERVICE getVolumeState " + volumeFraction);
                            JSONObject json = CommandBuilder.buildVolumeCommand(VideoActivity.this, "action_volume_level",
                                    volumeStore.getVolume());
                            serviceClient.sendCommand("OlaFMService", json, 0);
                        } catch (Exception e) {

                        }
                    }
                    break;
                // Self-repeating tick. While playing, it copies the player's value into
                // seekPosition and shows player.c() and player.d() divided by 1000 as max and
                // progress, so 95500 shows as 95. The reschedule runs even when the player is null
                // or paused, so the loop ends only through removeMessages(3) or onDestroy.
                case 3:
                    try {
                        if (player != null) {
                            if (playing) {
                                seekPosition = player.d();
                                progressBar.setMax((int) player.c() / 1000);
                                progressBar.setProgress((int) player.d() / 1000);
                                AppLogger.debug("ServicesDiscovery", "ONSYNC : handler : " + player + ", " + (int) player.c() / 1000);
                            }
                        }
                        handler.sendEmptyMessageDelayed(3, 1000);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
            }
        }
    };

    /**
     * Binds the controls, reads the launch extras and the audio stream limits. The player itself
     * is built later, in onResume. The surface view is made in code and inserted at child index 0
     * of the aspect frame, so later children draw over it. Its holder callback is what attaches
     * the surface to the renderer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.BlackTheme);
        setContentView(R.layout.activity_video);

        mediaController = (LinearLayout) findViewById(R.id.media_controller);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        aspectFrame = (AspectRatioFrameLayout) findViewById(R.id.arf_player);

        videoFrame = (FrameLayout) findViewById(R.id.video_frame_layout);
        videoFrame.setOnClickListener(this);

        progressBar = (SeekBar) findViewById(R.id.progress_bar_panel_detail);
        // Despite its field name, brightnessListener turns drags on this progress bar into a seek.
        progressBar.setOnSeekBarChangeListener(brightnessListener);

        prevButton = (ImageButton) findViewById(R.id.prev_detail);
        prevButton.setOnClickListener(this);
        nextButton = (ImageButton) findViewById(R.id.next_detail);
        nextButton.setOnClickListener(this);
        playButton = (ImageButton) findViewById(R.id.btn_play_detail);
        playButton.setOnClickListener(this);

        volumeButton = (ImageButton) findViewById(R.id.track_volume_panel_detail);
        volumeButton.setOnClickListener(this);
        volumeFrame = (RelativeLayout) findViewById(R.id.volume_frame);
        volumeFrame.setOnClickListener(this);
        muteIcon = (ImageView) findViewById(R.id.volume_mute);
        muteIcon.setOnClickListener(this);
        volumeBar = (SeekBar) findViewById(R.id.volume_bar_panel);
        volumeBar.setOnSeekBarChangeListener(volumeListener);

        // Brightness views are bound only when not connected. Otherwise brightnessIcon,
        // brightnessFrame and brightnessBar stay null, so nothing may use them in that case.
        if (!ConnectionUtil.isConnected()) {
            brightnessIcon = (ImageView) findViewById(R.id.brightness_icon);
            brightnessIcon.setOnClickListener(this);
            brightnessFrame = (RelativeLayout) findViewById(R.id.brightness_frame);
            brightnessFrame.setOnClickListener(this);
            brightnessBar = (SeekBar) findViewById(R.id.brightness_bar_panel);
            brightnessBar.setOnSeekBarChangeListener(screenBrightnessListener);

            // The system setting runs from 0 to 255 and is scaled to a percent: a value of 128
            // gives 12800 / 255 = 50.19, shown as 50. If the setting is missing, brightness stays
            // 0 and the bar starts at 0.
            try {
                brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            brightnessBar.setProgress((int) (brightness * 100 / 255));
        }

        volumeStore = PlayPrefs.getInstance(getApplicationContext());
        playlistManager = PlaySdk.getInstance();
        sessionToken = playlistManager.getListenSessionId();
        requestQueue = VolleyProvider.getInstance(getApplicationContext()).getRequestQueue();
        serviceClient = DiscoveryManager.getInstance(getApplicationContext());

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        surfaceView = new SurfaceView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);
        aspectFrame.addView(surfaceView, 0);
        surfaceView.getHolder().addCallback(this);

        // Extras supply the item index, the media data and the play mode. mediaId is read from
        // preferences, not from the media data.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = (extras.getInt("POSITION"));
            mediaData = extras.getParcelable("MEDIA_DATA");
            playMode = extras.getInt("PLAY_MODE");


            if (mediaData != null) {
                mediaUrl = mediaData.getContentUrl();
                mediaId = volumeStore.getMediaId();
                mediaName = mediaData.getName();
                mediaGroup = mediaData.getThumbnailUrl();
                mediaType = Constants.PlayingMode.VIDEO.getValue();
            }
        }

        // lastPosition starts at 0 so the first onResume starts from the beginning. onPause later
        // stores the player's value here for the next resume.
        lastPosition = 0;
        lastAction = "action_play";

        // The stream limits are read once here. onResume and the volume listener both scale by
        // maxVolume.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }


    /**
     * Rebuilds the player on every resume, because onPause drops the player, the surface view and
     * both sources. Order matters. initPlayer must create the player before player.a(lastPosition)
     * and player.a(false) run. Setting commandSent together with lastAction action_play makes the
     * state listener send one play command once state 4 arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.info("sid", "onResume() called");
        // Recreate the surface view when onPause dropped it. Its callback attaches the new surface
        // once the surface exists.
        if(aspectFrame == null){
            aspectFrame = (AspectRatioFrameLayout) findViewById(R.id.arf_player);
        }

        if(surfaceView == null){
            surfaceView = new SurfaceView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            surfaceView.setLayoutParams(params);
            aspectFrame.addView(surfaceView, 0);
            surfaceView.getHolder().addCallback(this);
        }

        lastAction = "action_play";

        // A stored volume of 0 means none was saved yet. The code then takes the current stream
        // volume, or 75% of max when that is also 0, and stores it as a percent. With max 15 and
        // current 0: 15*75/100 = 11, and 11/15 = 0.733 is stored as 73.
        volumeFraction = volumeStore.getVolume();

        if (volumeFraction == 0.0) {
            if (currentVolume == 0) {
                currentVolume = maxVolume * 75 / 100;
            }
            volumeFraction = ((double) currentVolume / maxVolume);
            volumeStore.setVolume((int) (volumeFraction * 100));
        }

        volumeBar.setProgress(volumeStore.getVolume());

        // When a player already exists, a pause command carrying its current player.d() value is
        // sent before initPlayer reuses it.
        if (player != null) {
            player.a();
            seekPosition = player.d();
            sendAction(actionPause);
        }
        AppLogger.debug("ServicesDiscovery", "Play Initiated");
        initPlayer();
        updateNavButtons();
        showControls();
        handler.sendEmptyMessage(3);
        player.a(lastPosition);
        seekPosition = lastPosition;
        commandSent = true;
        player.a(false);
    }

    /**
     * Pauses, keeps the player's value in lastPosition for the next onResume, then calls
     * player.b(). It drops the player, the surface view and both sources, so onResume must build
     * all of them again.
     */
    @Override
    protected void onPause() {
        AppLogger.info("sid", "onPause() called");
        super.onPause();
        pausePlayback();
        if (player != null) {
            lastPosition = player.d();
            player.b();
            player = null;
        }
        surfaceView = null;
        sampleSource = null;
        mediaSource = null;
    }

    /**
     * Exposes the message handler so other code can post the codes 1, 2 and 3 handled above.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Creates the player once, together with its state listener, then picks a source by URL suffix
     * and prepares it. Type 2 (.m3u8) gets an HlsSource and type 3 gets a UriSource. Types 0, 1
     * and 4 assign nothing, so preparePlayer runs with whatever source was set before. An empty
     * URL only shows a toast.
     */
    private void initPlayer() {
        String playUrl = r.a(this, "SampleMediaApp");

        if (player == null) {
            player = g.b_2.a(2);
            // This listener is a small state machine keyed on lastAction. It decides which
            // command, if any, to mirror each time the player reports a playbackState.
            player.a(new g.c_2() {
                @Override
                public void a(boolean playWhenReady, int playbackState) {
                    if (player != null) {
                        AppLogger.debug("ServicesDiscovery", "onPlayerStateChanged:Play Duration " + player.d() + " Play State "
                                + playbackState + "playwhenReady Flag " + playWhenReady);

                        AppLogger.debug("ServicesDiscovery", "onPlayerStateChanged : Play State - " + playbackState + ", playwhenReady " +
                                "Flag - " + playWhenReady + ", Time Stamp : " + new Date());

                        AppLogger.info("yyyy", "onPlayerStateChangedCurrentState " + lastAction
                                + "  SendCommand " + commandSent
                                + " Play State " + playbackState
                                + " playwhenReady " + playWhenReady);

                        // Second step of a seek. seekTo sets action_seekto and calls
                        // player.a(false). The first callback with playWhenReady false then
                        // applies seekPosition and moves lastAction to action_seekto_ready. It
                        // returns early, so no other branch runs for that callback.
                        if ((!playWhenReady) && (lastAction == "action_seekto")) {
                            if (player != null) {
                                player.a(seekPosition);
                            }
                            lastAction = "action_seekto_ready";
                            return;
                        }

                        // In state 3 while playing after a play-immediate, a pause command with
                        // the current value goes out. commandSent is set, so the next state 4
                        // sends play again.
                        if (playbackState == 3) {
                            if (playWhenReady) {
                                if (lastAction == "action_play_immediate") {
                                    if (player != null) {
                                        seekPosition = player.d();
                                    }
                                    sendAction(actionPause);
                                    commandSent = true;
                                }
                            }
                        } else if (playbackState == 4) {
                            // State 4 completes whichever action is pending. A first play is sent
                            // only once per commandSent, a pause sends the fresh value, a resume
                            // becomes a seekTo, and a ready seek sends the seek command.
                            if ((lastAction == "action_play") || (lastAction == "action_play_immediate")) {
                                AppLogger.debug("ServicesDiscovery", "****TIME T2*****" + System.nanoTime() / 1000000);
                                if (commandSent) {
                                    AppLogger.debug("ServicesDiscovery", "SYNC Play");
                                    sendAction(actionPlay);
                                    commandSent = false;
                                }
                            } else if (lastAction == "action_pause") {
                                if (player != null) {
                                    seekPosition = player.d();
                                }
                                sendAction(actionPause);
                            } else if (lastAction == "action_resume") {
                                // With lastAction at action_resume, seekTo takes its last branch,
                                // so a resume re-enters the seek flow with the current value.
                                seekTo(player.d());
                            } else if (lastAction == "action_seekto_ready") {
                                AppLogger.debug("ServicesDiscovery", "****SEEKTO TIME T2*****" + System.nanoTime() / 1000000);
                                AppLogger.debug("ServicesDiscovery", "SYNC Seek");
                                sendAction(actionSeekTo);
                            }
                        } else if (playbackState == 5) {
                            // State 5 while playing after a play-immediate moves to the next item
                            // through actionNext, which clicks the next button.
                            if (lastAction == "action_play_immediate" && playWhenReady) {
                                sendAction(actionNext);
                            }
                        }
                    }
                }

                @Override
                public void o_() {
                    AppLogger.debug("ServicesDiscovery", "onPlayWhenReadyCommitted Play Duration " + player.c());
                }

                @Override
                public void a(ExoPlaybackException e) {
                    AppLogger.debug("ServicesDiscovery", "Player Error  " + e.getCause());
                }
            });
        }

        if (TextUtils.isEmpty(mediaUrl)) {
            Toast.makeText(this, "Video not found", Toast.LENGTH_LONG).show();
        } else {
            int type = detectMediaType(mediaUrl);
            if (type == 2) {
                mediaSource = new HlsSource(this, aspectFrame, mediaUrl, 0);
            } else if (type == 3) {
                mediaSource = new UriSource(this, aspectFrame, Uri.parse(mediaUrl), 0);
            }
            preparePlayer();
        }
    }

    /**
     * Resets renderer state and asks the source to build renderers for this activity. playerState
     * is 2 while building, and the renderer callback sets it to 3, so a later call first runs
     * player.a(). Any exception, including one from a source that was never assigned, finishes the
     * activity.
     */
    public void preparePlayer() {
        if (playerState == 3) {
            player.a();
        }
        try {
            mediaSource.cancel();
            codecCounters = null;
            sampleSource = null;
            playerState = 2;
            mediaSource.buildRenderers(this);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Remote play. It sets action_play_immediate, shows the pause icon, marks playing and calls
     * player.a(true). The state listener uses action_play_immediate to send a pause in state 3 and
     * to advance to the next item in state 5.
     */
    @Override
    public void onPlayCommand() {
        AppLogger.debug("ServicesDiscovery", "Play Immediate");
        lastAction = "action_play_immediate";
        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_pause_white);
        }
        playing = true;
        if (player != null) {
            player.a(true);
        }
    }

    /**
     * Changes only local state and calls player.a(false); no command is sent here. The state
     * listener sends the pause when state 4 arrives with action_pause.
     */
    public void pausePlayback() {
        lastAction = "action_pause";
        if (player != null) {
            AppLogger.debug("ServicesDiscovery", "<<<<PAUSE>>>");
            player.a(false);
        }
    }

    /**
     * A seek of -1 means use the player's current value. The resume command is encoded by
     * sendAction under the name action_play with lastAction action_resume. With no player, nothing
     * is sent.
     */
    public void resumePlayback(long seek) {
        lastAction = "action_resume";
        if (player != null) {
            if (seek == -1) {
                seek = player.d();
            }
            seekPosition = seek;
            AppLogger.debug("ServicesDiscovery", "<<<<RESUME>>> POS" + seek);
            sendAction(actionResume);
        }
    }

    /**
     * Sends the stop command whether or not a player exists, carrying the last recorded
     * seekPosition.
     */
    public void stopPlayback() {
        AppLogger.debug("ServicesDiscovery", "<<<<STOP>>>");
        lastAction = "action_stop";
        if(player != null)
            player.a();
        sendAction(actionStop);
    }

    /**
     * Branches on lastAction. While paused, or after a completed seek, the position is applied
     * locally and player.a(false) is called, with no command sent. Otherwise a pause command
     * carrying the new seekPosition goes out, and the state listener finishes the seek through
     * action_seekto.
     */
    public void seekTo(long seek) {
        AppLogger.debug("ServicesDiscovery", "<<<<SEEKTO>>>" + seek);
        seekPosition = seek;
        if (lastAction == "action_pause") {
            if (player != null) {
                player.a(seekPosition);
                player.a(false);
            }
            return;
        } else if (lastAction == "action_seekto_ready") {
            if (player != null) {
                player.a(seekPosition);
                player.a(false);
            }
            return;
        } else {
            lastAction = "action_seekto";
            sendAction(actionPause);
            if (player != null) {
                player.a(false);
            }
        }
    }

    /**
     * Two independent chains. The first handles controls that always exist. The second handles the
     * brightness views, which are bound only when not connected, and the mute icon, which acts
     * only when not connected.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.volume_frame) {
            volumeFrame.setVisibility(View.GONE);
        } else if (view.getId() == R.id.video_frame_layout) {
            showControls();
        } else if (view.getId() == R.id.track_volume_panel_detail) {
            volumeFrame.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.back_layout) {
            onBackPressed();
        } else if (view.getId() == R.id.prev_detail) {
            skipTrack(position, -1);
        } else if (view.getId() == R.id.next_detail) {
            skipTrack(position, 1);
        } else if (view.getId() == R.id.btn_play_detail) {
            togglePlayback();
        }

        if (view.getId() == R.id.brightness_icon) {
            brightnessFrame.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.brightness_frame) {
            brightnessFrame.setVisibility(View.GONE);
        } else if (view.getId() == R.id.volume_mute) {
            if (!ConnectionUtil.isConnected()) {
                if (!muted) {
                    AppLogger.debug("ServicesDiscovery", "Mute Clicked : Is Muted - true");
                    setMuted(true);
                }
                else {
                    AppLogger.debug("ServicesDiscovery", "Mute Clicked : Is Muted - false");
                    setMuted(false);
                }
            }
        }
    }

    /**
     * Volume bar progress saved before muting and restored on unmute. It is -1 until the first
     * mute, so unmuting first would set the bar to -1 and mark the state unmuted.
     */
    private int savedVolume = -1;

    /**
     * Sends the mute command with level 0.0 or 1.0, always to the play service (unlike message 2,
     * which picks the target by mode), then updates the bar and the icons. Exceptions from
     * building or sending are swallowed, so on failure the view does not change.
     */
    private void setMuted(boolean m) {
        if (m) {
            try {
                savedVolume = volumeBar.getProgress();
                JSONObject json = CommandBuilder.buildVolumeCommand(getApplicationContext(), "action_volume_mute", 0.0);
                AppLogger.debug("ServicesDiscovery", "Command JSON : " + json + ", Time Stamp : " + new Date());
                DiscoveryManager.getInstance(getApplicationContext()).sendCommand("OlaPlayService", json, 0);
                updateVolumeView(0, R.drawable.ic_volume_off_white_24dp);
            } catch (Exception e) {
            }
        } else {
            try {
                JSONObject json = CommandBuilder.buildVolumeCommand(getApplicationContext(), "action_volume_mute", 1.0);
                AppLogger.debug("ServicesDiscovery", "Command JSON : " + json + ", Time Stamp : " + new Date());
                DiscoveryManager.getInstance(getApplicationContext()).sendCommand("OlaPlayService", json, 0);
                updateVolumeView(savedVolume, R.drawable.ic_volume_up_white_24dp);
            } catch (Exception e) {
            }
        }
    }

    /**
     * muted is derived from the value: 0 means muted, and anything else, including -1, means
     * unmuted. The mute icon is changed only when not connected, while the volume button icon is
     * always changed.
     */
    private void updateVolumeView(int value, int imageId) {
        if (value == 0) {
            muted = true;
        } else {
            muted = false;
        }
        volumeBar.setProgress(value);
        if (!ConnectionUtil.isConnected()) {
            muteIcon.setImageResource(imageId);
        }
        volumeButton.setImageResource(imageId);
    }

    /**
     * While a message 2 is pending, further calls do nothing. The handler clears the flag when it
     * sends, which bounds volume sends to one per second during a drag.
     */
    private void scheduleVolumeUpdate() {
        if (!volumeUpdatePending) {
            volumeUpdatePending = true;
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    /**
     * Screen brightness read from system settings on a 0 to 255 scale; it is read only in
     * onCreate.
     */
    private float brightness = 0;
    /**
     * Seeks from the progress bar. Progress is in thousands, so releasing the thumb at 95 seeks to
     * 95000, the inverse of the division by 1000 in message 3. Only user drags update
     * seekPosition, and the seek itself runs once, on release.
     */
    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                seekPosition = (progress * 1000);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTo(seekPosition);
        }
    };

    /**
     * Sets the window brightness to progress as a fraction of the bar's max, so 50 of 100 gives
     * 0.5. The max check keeps the division off zero.
     */
    private SeekBar.OnSeekBarChangeListener screenBrightnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && seekBar.getMax() > 0) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = (float) progress / seekBar.getMax();
                getWindow().setAttributes(lp);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Maps the bar percent to stream steps by integer division. With max 15, a bar at 50% gives
     * 750/100 = 7 steps and a fraction of 0.467, stored back as 46 rather than 50. Each user step
     * schedules a debounced send. On release, the step count is stored and any muted icon is
     * reset.
     */
    private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (maxVolume == -1) {
                    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                }
                currentVolume = maxVolume * progress / 100;
                volumeFraction = (double) currentVolume / maxVolume;
                volumeStore.setVolume((int) (volumeFraction * 100.0));
                scheduleVolumeUpdate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (muted) {
                muted = false;
                volumeButton.setImageResource(R.drawable.ic_volume_up_white_24dp);
            }
            volumeStore.setStreamVolume(currentVolume);
        }
    };

    /**
     * Forcing playing to true makes togglePlayback always take its pause branch, so a remote pause
     * never turns into a resume.
     */
    @Override
    public void onPauseCommand() {
        playing = true;
        togglePlayback();
    }

    /**
     * Pause records the player value divided by 1000, stops the progress loop and pauses. Play
     * records the resume value and, when mediaId is set, reports stats for the current item, then
     * restarts the loop and resumes from the current value. Both ids go through Integer.parseInt,
     * so they must be decimal integer strings, and position must index the active list.
     */
    public void togglePlayback() {
        if (playing) {
            AppLogger.debug("ServicesDiscovery", "Pause Clicked");
            lastAction = "action_pause";
            pausePosition = (int) player.d() / 1000;
            handler.removeMessages(3);
            pausePlayback();
            playButton.setImageResource(R.drawable.ic_play_arrow_white);
            playing = false;
        } else {
            AppLogger.debug("ServicesDiscovery", "Play Clicked");
            resumePosition = (int) player.d() / 1000;
            ArrayList<ContentItem> queueList = playMode == 2 ? playlistManager.getPlaylistItems() : playlistManager.getMediaItems();
            if (!TextUtils.isEmpty(mediaId)) {
                StatsReporter.getInstance(getApplicationContext()).reportPlayback(Integer.parseInt(queueList.get(position).getId()), "video", pausePosition, resumePosition,
                        LocationProvider.getInstance(getApplicationContext()).getLatitude(), LocationProvider.getInstance(getApplicationContext()).getLongitude(), Integer.parseInt(mediaId), position);
            }
            handler.sendEmptyMessage(3);
            resumePlayback(-1);
            playButton.setImageResource(R.drawable.ic_pause_white);
            playing = true;
        }
    }

    /**
     * Stats are reported for the item being left, read from the current playlist at the old position.
     * position changes only after that report.
     */
    private void skipTrack(int p, int off) {
        ArrayList<ContentItem> queueList = PlaySdk.getInstance().getMediaItems();
        if (playMode == 2) {
            playlist = playlistManager.getPlaylistItems();
        } else {
            playlist = playlistManager.getMediaItems();
        }

        // A null or empty list returns before anything changes, including the nav buttons.
        if ((playlist == null) || (playlist.size() == 0)) {
            return;
        }
        // Moves only when the target index lies inside the list. Callers pass position as p, so
        // with 5 items, pressing next at index 4 gives 5 and is ignored. The buttons are refreshed
        // either way.
        if (((p + off) >= 0) && ((p + off) < playlist.size())) {
            trackChanging = true;
            if (!TextUtils.isEmpty(mediaId)) {
                StatsReporter.getInstance(getApplicationContext()).reportPlayback(Integer.parseInt(playlist.get(position).getId()), "video", pausePosition, (int) player.d() / 1000,
                        LocationProvider.getInstance(getApplicationContext()).getLatitude(), LocationProvider.getInstance(getApplicationContext()).getLongitude(), Integer.parseInt(mediaId), position);
            }
            position += off;
            ContentItem mediaItemListData = playlist.get(position);
            // A fresh MediaData is built from the list item. Its local path and image go through
            // formatUrl to become the content and thumbnail URLs.
            mediaData = new MediaData();
            mediaData.setContentUrl(StringUtils.formatUrl(mediaItemListData.getLocalPath()));
            mediaData.setThumbnailUrl(StringUtils.formatUrl(mediaItemListData.getImage()));
            mediaData.setName(mediaItemListData.getName());
            mediaData.setId(mediaItemListData.getId());

            mediaId = volumeStore.getMediaId();
            mediaUrl = mediaData.getContentUrl();
            mediaGroup = mediaData.getThumbnailUrl();
            mediaName = mediaData.getName();

            // Rebuilds the source for the new URL, starts from 0 and restarts the progress loop.
            // With lastAction at action_play, the state listener sends play at state 4 only if
            // commandSent is still set.
            initPlayer();
            lastAction = "action_play";
            player.a(0);
            handler.sendEmptyMessage(3);
        }
        updateNavButtons();
    }

    /**
     * Enables prev and next from the index and the list size. With 3 items, index 0 gives prev off
     * and next on, index 2 gives prev on and next off, and index 1 enables both. A single item at
     * index 0 disables both, and a null list leaves the buttons as they are.
     */
    private void updateNavButtons() {
        int count = 0;
        if (playMode == 2) {
            playlist = playlistManager.getPlaylistItems();
        }
        else {
            playlist = playlistManager.getMediaItems();
        }
        if (playlist == null) {
            return;
        }
        if (playlist != null && playlist.size() > 0) {
            count = playlist.size();
        }
        if (position == 0) {
            prevButton.setEnabled(false);
            nextButton.setEnabled(count > 1);
        } else if (position == (count - 1)) {
            prevButton.setEnabled(true);
            nextButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
        }
    }

    /**
     * Removing any pending message 1 before queueing a new one restarts the three-second hide
     * timer on each tap instead of stacking timers.
     */
    private void showControls() {
        mediaController.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Removing all messages ends the self-repeating message 3 loop, along with any pending hide or
     * volume send, before the player is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.debug("ServicesDiscovery", "Idle Screen Activity. On Destroy:");
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.a();
            player.b();
            player = null;
        }
    }

    public void onError(Exception e) {
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // Do Nothing
    }

    @Override
    public void o_() {
        // Do Nothing
    }

    @Override
    public void a(ExoPlaybackException e) {
        // Do Nothing
    }

    @Override
    public void a(AudioTrack.InitializationException e) {
        // Do Nothing
    }

    @Override
    public void a(AudioTrack.WriteException e) {
        // Do Nothing
    }

    @Override
    public void a(int state, long initializedTimestampMs, long initializationDurationMs) {
        // Do Nothing
    }

    @Override
    public void a(int state, long elapsedMs, int width, int height, e format, long initializationDurationMs, long totalDurationMs) {
        // Do Nothing
    }

    @Override
    public void a(int state, long elapsedMs, int width, int height, e format, long initializationDurationMs, long totalDurationMs, long bytesLoaded, long loadDurationMs) {
        // Do Nothing
    }

    @Override
    public void b(int state, long bytesLoaded) {
        // Do Nothing
    }

    @Override
    public void a(int state, IOException error) {
        // Do Nothing
    }

    @Override
    public void a(int state, e format, int trigger, long positionUs) {
        // Do Nothing
    }

    /**
     * Sets the frame ratio to w times pixelWidthHeightRatio over h, so 1920 by 1080 with a ratio
     * of 1.0 gives 1.78. A height of 0 falls back to 1 so nothing is divided by zero.
     */
    @Override
    public void a(int w, int h, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        aspectFrame.setAspectRatio(h == 0 ? 1 : (w * pixelWidthHeightRatio) / h);
    }

    @Override
    public void a(Surface surface) {
        // Do Nothing
    }

    /**
     * SurfaceHolder.Callback methods
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface and the renderers can arrive in either order. Both paths call
        // updateVideoSurface, and whichever arrives second finds sampleSource and player both set
        // and attaches the surface.
        AppLogger.info("sid", "surfaceCreated " + holder);
        updateVideoSurface(false);
    }

    /**
     * Does nothing until both a renderer and the player exist. The flag chooses player.b over
     * player.a, and since the method is private and every call passes false, player.a is the path
     * used.
     */
    private void updateVideoSurface(boolean blockForSurfacePush) {
        if(sampleSource == null || player == null) {
            return;
        }
        if (blockForSurfacePush) {
            player.b(sampleSource, 1, surfaceView.getHolder().getSurface());
        } else {
            player.a(sampleSource, 1, surfaceView.getHolder().getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppLogger.info("sid", "surfaceChanged " + holder + " " + format + " " + width + " " + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Acts only when a renderer exists, passing null in place of the surface.
        AppLogger.info("sid", "surfaceDestroyed " + holder);
        if(sampleSource != null) {
            player.b(sampleSource, 1, null);
        }
    }

    /**
     * Builds a media command carrying lastAction, the command name and the current item fields,
     * and sends it to the play service. Failures are swallowed. A resume is sent under the name
     * action_play, and actionNext sends nothing: it clicks the next button so that skipTrack does
     * the work.
     */
    private void sendAction(int actionType) {
        switch (actionType) {
            case actionPlay:
                AppLogger.debug("MediaService", "ACTION_PLAY");
                try {
                    JSONObject json = CommandBuilder.buildMediaCommand(this, lastAction, "action_play", mediaName, volumeStore.getAlbum(), mediaUrl,
                            mediaGroup, seekPosition, position, mediaId, sessionToken, mediaType, volumeStore.getPlaylistName(), "playlist");
                    AppLogger.debug("ServicesDiscovery", "Command JSON : " + json + ", Time Stamp : " + new Date());
                    serviceClient.sendCommand("OlaPlayService", json, 0);
                } catch (Exception e) {

                }
                break;
            case actionPause:
                AppLogger.debug("MediaService", "ACTION_PAUSE");
                try {
                    JSONObject json = CommandBuilder.buildMediaCommand(this, lastAction, "action_pause", mediaName, volumeStore.getAlbum(), mediaUrl,
                            mediaGroup, seekPosition, position, mediaId, sessionToken, mediaType, volumeStore.getPlaylistName(), "playlist");
                    AppLogger.debug("ServicesDiscovery", "Command JSON : " + json + ", Time Stamp : " + new Date());
                    serviceClient.sendCommand("OlaPlayService", json, 0);
                } catch (Exception e) {

                }
                break;
            case actionResume:
                AppLogger.debug("MediaService", "ACTION_RESUME");
                try {
                    JSONObject json = CommandBuilder.buildMediaCommand(this, lastAction, "action_play", mediaName, volumeStore.getAlbum(), mediaUrl,
                            mediaGroup, seekPosition, position, mediaId, sessionToken, mediaType, volumeStore.getPlaylistName(), "playlist");
                    AppLogger.debug("ServicesDiscovery", "Command JSON : " + json + ", Time Stamp : " + new Date());
                    serviceClient.sendCommand("OlaPlayService", json, 0);
                } catch (Exception e) {

                }
                break;
            case actionSeekTo:
                AppLogger.debug("MediaService", "ACTION_SEEKTO");
                try {
                    JSONObject json = CommandBuilder.buildMediaCommand(this, lastAction, "action_seekto", mediaName, volumeStore.getAlbum(), mediaUrl,
                            mediaGroup, seekPosition, position, mediaId, sessionToken, mediaType, volumeStore.getPlaylistName(), "playlist");
                    AppLogger.debug("ServicesDiscovery", "Command JSON : " + json + ", Time Stamp : " + new Date());
                    serviceClient.sendCommand("OlaPlayService", json, 0);
                } catch (Exception e) {

                }
                break;
            case actionStop:
                AppLogger.debug("MediaService", "ACTION_STOP");
                try {
                    JSONObject json = CommandBuilder.buildMediaCommand(this, lastAction, "action_stop", mediaName, volumeStore.getAlbum(), mediaUrl,
                            mediaGroup, seekPosition, position, mediaId, sessionToken, mediaType, volumeStore.getPlaylistName(), "playlist");
                    AppLogger.debug("ServicesDiscovery", "Command JSON : " + json + ", Time Stamp : " + new Date());
                    serviceClient.sendCommand("OlaPlayService", json, 0);
                } catch (Exception e) {

                }
                break;
            case actionNext:
                AppLogger.debug("MediaService", "ACTION_NEXT");
                nextButton.performClick();
                break;
        }
    }

    @Override
    public void a(int state, long positionUs) {
        // Do Nothing
    }

    @Override
    public void a(MediaCodecTrackRenderer.DecoderInitializationException e) {
        // Do Nothing
    }

    @Override
    public void a(MediaCodec.CryptoException e) {
        // Do Nothing
    }

    @Override
    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        // Do Nothing
    }

    /**
     * Other Methods
     */

    private c_2 bandwidthMeter;
    private com.android.volley.RequestQueue requestQueue;

    /**
     * Current source, replaced by initPlayer for types 2 and 3 and cleared in onPause.
     */
    private VideoCallback mediaSource;

    /**
     * Created lazily in initPlayer and set to null in onPause, onDestroy and onStopCommand, which
     * is why many methods check it for null first.
     */
    private com.google.android.exoplayer.g player;
    /**
     * Index 0 of the last renderer array, used to attach the video surface. It is null between
     * preparePlayer and the renderer callback, and stays null for types other than 2 and 3.
     */
    private u sampleSource;
    /**
     * 2 while renderers are being built and 3 once they are installed. preparePlayer checks for 3.
     */
    private int playerState;
    private e codecCounters;


    /**
     * Classifies the URL by its suffix with case-sensitive endsWith: .mpd gives 0, .ism 1, .m3u8
     * 2, .mp3 and .m4a 4, and anything else or null gives 3. So a URL ending in .M3U8, or one with
     * a query string after .m3u8, counts as 3.
     */
    private int detectMediaType(String url) {
        int mediaType = 3;
        if (url != null) {
            if (url.endsWith(".mpd")) {
                mediaType = 0;
            } else if (url.endsWith(".ism")) {
                mediaType = 1;
            } else if (url.endsWith(".m3u8")) {
                mediaType = 2;
            } else if (url.endsWith(".mp3")) {
                mediaType = 4;
            } else if (url.endsWith(".m4a")) {
                mediaType = 4;
            }
        }
        return mediaType;
    }

    /**
     * Fills empty entries in the first two slots, so the array must hold at least two. For types 2
     * and 3 it keeps index 0 and the meter and attaches the surface. It then installs all the
     * renderers and sets playerState to 3.
     */
    @Override
    public void a(u[] renderers, c_2 bandwidthMeter) {
        for (int i = 0; i < 2; i++) {
            if (renderers[i] == null) {
                renderers[i] = new com.google.android.exoplayer.f();
            }
        }
        int mediaType = detectMediaType(mediaUrl);

        if (mediaType == 2) {

            sampleSource = renderers[0];
            this.bandwidthMeter = bandwidthMeter;
            updateVideoSurface(false);

        } else if (mediaType == 3) {

            sampleSource = renderers[0];
            this.bandwidthMeter = bandwidthMeter;
            updateVideoSurface(false);
        }
        player.a(renderers);
        playerState = 3;
    }

    /**
     * lastPosition is reset so no later resume returns to this point. The stop command goes out
     * after the default back handling has run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        lastPosition = 0;
        stopPlayback();
    }

    /**
     * Remote stop drops the player and closes with result 200. The other remote exits use 201 for
     * a mode switch and 202, with FREQUENCY, for FM.
     */
    @Override
    public void onStopCommand() {
        super.onStopCommand();
        if (player != null) {
            player.b();
            player = null;
        }
        setResult(200);
        finish();
    }

    /**
     * Switches to pendingPosition and pendingMedia from the parent class. It rebuilds and restarts
     * at 0 only when the new URL is non-empty. Unlike skipTrack, it leaves mediaId and lastAction
     * as they are.
     */
    @Override
    public void onMediaChangeCommand() {
        super.onMediaChangeCommand();
        position = this.pendingPosition;
        mediaData = pendingMedia;

        this.mediaUrl = mediaData.getContentUrl();
        mediaGroup = mediaData.getThumbnailUrl();
        mediaName = mediaData.getName();

        if (!TextUtils.isEmpty(mediaUrl)) {
            initPlayer();
            player.a(0);
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Expects JSON with an integer pos, so {"pos": 30000} seeks to 30000. Malformed JSON, or a
     * missing or non-numeric pos, throws JSONException, which is swallowed, so no seek happens.
     */
    @Override
    public void onSeekCommand(String in) {
        try {
            JSONObject jsonObject = new JSONObject(in);
            int seekTo = jsonObject.getInt("pos");
            seekTo((long) seekTo);

        } catch (JSONException e) {
        }
    }

    /**
     * Pauses locally and returns result 201 to the caller.
     */
    @Override
    public void onModeSwitchCommand() {
        pausePlayback();
        setResult(201);
        finish();
    }

    @Override
    public void onResumeCommand() {
        // Resume video playback
        resumePlayback(-1);
    }

    /**
     * Pauses, then hands the frequency back to the caller under FREQUENCY with result 202.
     */
    @Override
    public void onFmCommand(String frequency) {
        super.onFmCommand(frequency);
        pausePlayback();
        Intent intent = new Intent();
        intent.putExtra("FREQUENCY", frequency);
        setResult(202, intent);
        finish();
    }
}
