/*
 * Runs the main media screen: a home fragment fills the container, playlist fragments are pushed
 * over it on the back stack under string tags, and one MediaPlayerFragment is kept in the bottom
 * frame. Extras and ride details from the launching Intent feed the home fragment and header, and
 * ConnectionUtil.isConnected() decides orientation, header layout and which optional views exist.
 * Entry points such as playMedia, playRadio, onRadioStationSelected and showMedia build the player
 * fragment on first use and reuse it afterwards. Video runs in VideoActivity; its result code
 * chooses whether to resume the bottom player, report a failure, or switch to a radio station.
 * onBackPressed reads the tag of the top back stack entry to decide between closing a list,
 * closing video playback and finishing the activity.
 */
package com.syrolin.playsdk.uidesign;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrolin.platform.logging.AppLogger;
import com.syrolin.platform.tracking.PlatformTracker;
import com.syrolin.platform.servicediscovery.CredentialManager;
import com.syrolin.platform.servicediscovery.ConnectionUtil;
import com.syrolin.platform.servicediscovery.DiscoveryManager;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.R;
import com.syrolin.playsdk.callbacks.BackHandler;
import com.syrolin.playsdk.callbacks.PlayCallbacks;
import com.syrolin.playsdk.utils.ClientInfo;
import com.syrolin.playsdk.utils.ConfigLoader;
import com.syrolin.playsdk.utils.PlayPrefs;
import com.syrolin.playsdk.utils.Constants.PlayingMode;
import com.syrolin.playsdk.utils.StringUtils;
import com.syrolin.playsdk.models.MediaData;
import com.syrolin.playsdk.models.ContentItem;
import com.syrolin.playsdk.models.MediaItemlistDataResponse;
import com.syrolin.playsdk.models.NowPlaying;
import com.syrolin.playsdk.models.RadioStation;
import com.syrolin.playsdk.uidesign.fragments.FmPlayListFragment;
import com.syrolin.playsdk.uidesign.fragments.HomeFragment;
import com.syrolin.playsdk.uidesign.fragments.MediaPlayerFragment;
import com.syrolin.playsdk.uidesign.fragments.PlayListFragment;
import com.syrolin.playsdk.uidesign.fragments.TopPlayListFragment;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the container and bottom frame fragments and answers PlayCallbacks from them,
 * routing clicks, back presses and playback requests between the home screen, the playlist screens
 * and the bottom player.
 */
public class PlayActivity
        extends BaseActivity
        implements View.OnClickListener, PlayCallbacks {

    /**
     * Set by the first call to finish() so that the second call actually closes the activity.
     */
    private boolean finishRequested = false;

    /**
     * Taken when the activity object is built; every transaction and back stack lookup in this
     * class goes through this one manager.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();

    /**
     * Assigned in onCreate; it stores the last media, the playlist data and whether media is
     * active, so any code that runs before onCreate would find it null.
     */
    protected PlayPrefs playPrefs;

    // brightness
    private float brightness = 0;
    /**
     * Overlay holding the volume bar; a click on the frame itself hides it again.
     */
    public RelativeLayout volumeFrame;
    public SeekBar volumeBar;
    private ImageView volumeMuteView;
    private ImageView brightnessIcon;
    private RelativeLayout brightnessFrame;
    private SeekBar brightnessBar;

    private Toolbar toolbar;
    private TextView timeText;
    private TextView destText;
    private TextView wishText;
    private LinearLayout destinationLayout;

    private RelativeLayout backButtonLayout;

    private ImageView powerIcon;
    private View powerOnOffView;
    private View sliderUpLayout;

    /**
     * A Handler made with no Looper argument binds to the thread that creates it, here the main
     * thread, so posted runnables run on the UI thread after the current callback has returned.
     */
    private Handler handler = new Handler();
    /**
     * Set in onActivityResult and cleared at the end of every onPostResume, so a resume triggered
     * by a returning video screen is honoured once.
     */
    private boolean needsReload = false;
    private RelativeLayout headTextLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads extras with empty string defaults, prepares the home fragment arguments, picks
        // orientation, binds views, starts service discovery, installs the home fragment and, when
        // connected, rebuilds the bottom player from the stored last media.
        super.onCreate(savedInstanceState);

        Calendar calendar = Calendar.getInstance();
        int timeOfTheDay = calendar.get(Calendar.HOUR_OF_DAY);

        setTheme(R.style.WhiteTheme);

        Bundle extras = getIntent().getExtras();
        customerName = "";
        rideEta = "";
        driverName = "";
        // The home fragment is created before setContentView so its arguments can be attached in
        // the connected branch below.
        homeFragment = HomeFragment.newInstance();

        if (extras != null) {
            driverName = extras.getString("DRIVER_NAME", "");
            rideEta = extras.getString("RIDE_ETA", "");
            customerName = extras.getString("CUSTOMER_NAME", "");
        }

        if (ConnectionUtil.isConnected()) {
            String driverRiding = "Riding with " + driverName;
            String passengerName = "Hi " + customerName + ",";

            if (!ConnectionUtil.isConnected()) {
                destText.setText("Enjoy your ride");
            }

            // The arguments bundle carries text that is already formatted: for driver "Sam" it
            // holds "Riding with Sam", and the ETA slot always holds the fixed "Enjoy your ride"
            // rather than the extra.
            Bundle b = new Bundle();
            if (!TextUtils.isEmpty(driverName)) {
                // Driver and customer names go to CredentialManager so that showEta can rebuild
                // the same greeting later without the Intent.
                CredentialManager.getInstance(getApplicationContext()).setDriverName(driverName);
                b.putString("DRIVER_NAME", driverRiding);
            }
            if (!TextUtils.isEmpty("Enjoy your ride")) {
                b.putString("RIDE_ETA", "Enjoy your ride");
            }
            if (!TextUtils.isEmpty(customerName)) {
                b.putString("CUSTOMER_NAME", passengerName);
                CredentialManager.getInstance(getApplicationContext()).setCustomerName(customerName);
            }


            homeFragment.setArguments(b);
        }

        // Connected layouts are portrait and the others landscape; the request is made before
        // setContentView.
        if (ConnectionUtil.isConnected()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_home);
        playPrefs = PlayPrefs.getInstance(getApplicationContext());
        // Must run after setContentView because it looks up the blur image and bottom layout.
        initBlurView();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        headTextLayout = (RelativeLayout) findViewById(R.id.head_text_layout);
        destText = (TextView) findViewById(R.id.dest_text);
        wishText = (TextView) findViewById(R.id.wish_text);
        timeText = (TextView) findViewById(R.id.time_text);
        destinationLayout = (LinearLayout) findViewById(R.id.destination_layout);
        sliderUpLayout = (View) findViewById(R.id.slider_up_layout);

        backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
        backButtonLayout.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back_button);
        powerIcon = (ImageView) findViewById(R.id.power_icon);
        powerIcon.setOnClickListener(this);
        powerOnOffView = (View) findViewById(R.id.power_on_off_view);
        powerOnOffView.setOnClickListener(this);

        volumeFrame = (RelativeLayout) findViewById(R.id.volume_frame);
        volumeFrame.setOnClickListener(this);
        volumeMuteView = (ImageView) findViewById(R.id.volume_mute);
        volumeMuteView.setOnClickListener(this);
        volumeBar = (SeekBar) findViewById(R.id.volume_bar_panel);

        // betaImage is looked up only when not connected, and setBetaVisible touches it only in
        // that same case.
        if (!ConnectionUtil.isConnected()) {
            betaImage = (ImageView) findViewById(R.id.img_beta);
        }

        brightnessIcon = (ImageView) findViewById(R.id.brightness_icon);
        if (ConnectionUtil.isConnected()) {
            brightnessIcon.setVisibility(View.GONE);
        } else {
            brightnessIcon.setOnClickListener(this);
            brightnessFrame = (RelativeLayout) findViewById(R.id.brightness_frame);
            brightnessFrame.setOnClickListener(this);
            brightnessBar = (SeekBar) findViewById(R.id.brightness_bar_panel);
            brightnessBar.setOnSeekBarChangeListener(brightnessListener);
            try {
                // The system setting is on a 0 to 255 scale; if it cannot be read, brightness
                // stays 0 and the bar starts at 0.
                brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Converts the 0 to 255 setting to a 0 to 100 bar position, for example 128 * 100 /
            // 255 = 50 after integer truncation.
            brightnessBar.setProgress((int) (brightness * 100 / 255));
        }
        updateHeader();
        // The loaded configuration is handed straight to the discovery call that follows.
        JSONObject json = ConfigLoader.loadConfig(getApplicationContext(),
                "services",
                "dummy",
                null);

        DiscoveryManager.getInstance(getApplicationContext()).discover(
                "OlaPlayService",
                json,
                0);

        if (!ConnectionUtil.isConnected()) {
            backButton.setImageResource(R.drawable.ic_action_navigation_arrow_back_dark);
        }

        // Home is the first back stack entry, tagged "HOME_FRAGMENT"; onBackPressed finishes the
        // activity when it reaches this tag.
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        fTransaction.replace(R.id.container, homeFragment, "HOME_FRAGMENT");
        fTransaction.addToBackStack("HOME_FRAGMENT");
        fTransaction.commit();

        // back button is shown on the home page only when connected
        if (ConnectionUtil.isConnected()) {
            setBetaVisible(false);
            backButton.setVisibility(View.VISIBLE);
        } else {
            setBetaVisible(true);
            backButton.setVisibility(View.GONE);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Launch last playing media, if available
        if (ConnectionUtil.isConnected()) {
            // Restores playback only when a last media record exists and the player fragment has
            // not been built yet, so the check on playerFragment stops a second bottom player
            // being created.
            JSONObject jsonObject = playPrefs.getLastMedia();
            AppLogger.debug("PlayDebug", "Mediadata Common - " + playState.getMediaType() + " " + jsonObject);
            if (jsonObject != null) {
                // For audio the position comes from "item_pos" when present and otherwise stays 0.
                int index = 0;
                try {
                    if (jsonObject.has("item_pos")) {
                        index = jsonObject.getInt("item_pos");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (playState.getMediaType() == PlayingMode.AUDIO.getValue()) {

                    if ((playerFragment == null)) {
                        MediaData mediaData = new MediaData();
                        try {
                            // A missing key stops the remaining setters, so the MediaData may be
                            // only partly filled, but the player fragment is still built with it.
                            mediaData.setContentUrl(StringUtils.formatUrl(jsonObject.getString("url")));
                            mediaData.setThumbnailUrl(StringUtils.formatUrl(jsonObject.getString("imgurl")));
                            mediaData.setName(jsonObject.getString("name"));
                            AppLogger.debug("PlayDebug", "Mediadata " + jsonObject.getString("name") + " " + jsonObject.getString("imgurl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        playerFragment = new MediaPlayerFragment.Builder()
                                .position(index)
                                .media(mediaData)
                                .playMode(PlaySdk.getInstance().getPlayMode())
                                .build();
                        showBottomFragment();
                    }

                } else if (playState.getMediaType() == PlayingMode.RADIO.getValue()) {
                    // For radio, "pos" overrides the index; if it is absent the index keeps the
                    // "item_pos" value or 0, and that value selects the station from PlaySdk's
                    // list.
                    try {
                        index = jsonObject.getInt("pos");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RadioStation radioStation = PlaySdk.getInstance().getRadioStations().get(index);
                    if ((playerFragment == null)) {
                        AppLogger.debug("PlayDebug", "Mediadata Radio - Index " + PlaySdk.getInstance().getRadioIndex() + " " + radioStation.getId() + " " + radioStation.getName());
                        playerFragment = new MediaPlayerFragment.Builder()
                                .position(index)
                                .station(radioStation)
                                .playMode(PlaySdk.getInstance().getPlayMode()).build();
                        showBottomFragment();
                    }

                }

            }

        }
    }

    /**
     * Moves the volume bar to the given level; SeekBar clamps values outside 0 to its max.
     */
    public void setVolumeLevel(int vol) {
        volumeBar.setProgress(vol);
        int index = volumeBar.getProgress();
    }

    @Override
    public void showEta(String eta) {
        super.showEta(eta);

        String etaTimeText = null;
        if (eta.equalsIgnoreCase("0")) {
            etaTimeText = "Enjoy your ride";
        } else {
            if (eta.equalsIgnoreCase("1")) {
                etaTimeText = eta + " min to your destination";
            } else {
                etaTimeText = eta + " mins to your destination";
            }

        }

        // Names are read back from CredentialManager, where onCreate stored them, so the greeting
        // matches the one sent in the home fragment arguments.
        String driverName = CredentialManager.getInstance(getApplicationContext()).getDriverName();
        String driverRiding = "Riding with " + driverName;

        String userName = "Hi " + CredentialManager.getInstance(getApplicationContext()).getCustomerName() + ",";
        destText.setText(etaTimeText);

        homeFragment.updateRideInfo(etaTimeText, driverRiding, userName);
    }

    @Override
    public void refreshHome() {
        super.refreshHome();
        homeFragment.refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.volume_frame) {
            volumeFrame.setVisibility(View.GONE);
        } else if (v.getId() == R.id.volume_mute) {
            // Muting goes through the bottom player, so this click expects playerFragment to be
            // set.
            playerFragment.toggleMute();
        } else if (v.getId() == R.id.power_icon) {
            powerOnOffView.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.power_on_off_view) {
            powerOnOffView.setVisibility(View.GONE);

        } else if (v.getId() == R.id.back_button_layout) {
            onBackPressed();
        } else if (v.getId() == R.id.brightness_icon) {
            brightnessFrame.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.brightness_frame) {
            brightnessFrame.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true only when the top back stack entry carries the tag HOME_FRAGMENT, compared
     * without case. With an empty back stack it returns false.
     */
    private boolean hasHomeOnStack() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            if ("HOME_FRAGMENT"
                    .equalsIgnoreCase(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName())) {
                return true;
            }

        }
        return false;
    }


    /**
     * Puts the current playerFragment into the bottom frame without a back stack entry, so back
     * presses never pop the player. commitAllowingStateLoss lets this run from posted runnables
     * after the state has been saved, where a plain commit would throw IllegalStateException; the
     * isFinishing check skips the transaction for a closing activity.
     */
    public void showBottomFragment() {

        if (PlayActivity.this.isFinishing()) {
            return;
        }

        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        fTransaction.replace(R.id.bottom_frame, playerFragment, "BOTTOM_FRAGMENT");
        fTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showPlayList() {
        setBetaVisible(false);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.ic_action_navigation_arrow_back_dark);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!ConnectionUtil.isConnected()) {
            destText.setVisibility(View.INVISIBLE);
            destinationLayout.setVisibility(View.INVISIBLE);
        }
        wishText.setVisibility(View.INVISIBLE);
        timeText.setVisibility(View.INVISIBLE);
        FragmentTransaction fTransaction = fragmentManager
                .beginTransaction();
        fTransaction.setCustomAnimations(R.anim.slide_right_to_left_1,
                R.anim.slide_right_to_left_2, R.anim.slide_left_to_right_1,
                R.anim.slide_left_to_right_2);
        // Each list screen gets a fresh fragment instance; the tag used for replace and for the
        // back stack entry is the same so onBackPressed can match it.
        fTransaction.replace(R.id.container, PlayListFragment.newInstance(),
                "OLA_PLAY_LIST");
        fTransaction.addToBackStack("OLA_PLAY_LIST");
        fTransaction.commit();
    }

    @Override
    public void onPlayListLoaded(MediaItemlistDataResponse data) {
        if ("Music".equalsIgnoreCase(PlaySdk.getInstance().getCategory())) {
            ArrayList<ContentItem> list = PlaySdk.getInstance().getMediaItems();
            try {
                // Reports a visit for the first item, whose id must parse as an int; an empty list
                // or a non-numeric id throws, which the catch below logs, and nothing is played.
                PlatformTracker.getInstance(this).trackVisit(Integer.parseInt(list.get(0).getId()),
                        "CONTENT",
                        ClientInfo.getInstance(this).getClientId(),
                        ClientInfo.getInstance(this).getDeviceId());
                // Inside this branch the category is already "Music", so the audio mode is set and
                // the item is played in the bottom player with source "playlist".
                if ("Music".equalsIgnoreCase(PlaySdk.getInstance().getCategory())) {
                    PlaySdk.getInstance().setPlayingMode(PlayingMode.AUDIO.getValue());
                } else {
                    PlaySdk.getInstance().setPlayingMode(PlayingMode.VIDEO.getValue());
                }
                MediaData mediaData = new MediaData();
                mediaData.setContentUrl(StringUtils.formatUrl(list.get(0).getLocalPath()));
                mediaData.setThumbnailUrl(StringUtils.formatUrl(list.get(0).getImage()));
                mediaData.setName(list.get(0).getName());
                // The playlist content is stored before playback starts so the player can read the
                // rest of the list from PlayPrefs.
                playPrefs.setPlaylistData(data.getContent());

                if ("Music".equalsIgnoreCase(PlaySdk.getInstance().getCategory())) {
                    playMedia(0, mediaData, "playlist");
                } else {
                    launchVideo(0, mediaData, 1);
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else {
            setBetaVisible(false);
            backButton.setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (!ConnectionUtil.isConnected()) {
                destText.setVisibility(View.INVISIBLE);
                destinationLayout.setVisibility(View.INVISIBLE);
            }

            setBetaVisible(false);
            backButton.setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            wishText.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
            FragmentTransaction fTransaction = fragmentManager
                    .beginTransaction();
            fTransaction.setCustomAnimations(R.anim.slide_right_to_left_1,
                    R.anim.slide_right_to_left_2, R.anim.slide_left_to_right_1,
                    R.anim.slide_left_to_right_2);
            // The top playlist fragment receives the whole response and is pushed under
            // "TOP_PLAY_LIST", which onBackPressed handles separately from the other two list
            // tags.
            fTransaction.replace(R.id.container, TopPlayListFragment.newInstance(data),
                    "TOP_PLAY_LIST");
            fTransaction.addToBackStack("TOP_PLAY_LIST");
            fTransaction.commit();
        }
    }

    /**
     * Same header switch as showPlayList, but the FM list fragment is built with the thumbnail URL
     * and pushed under "OLA_FM_PLAY_LIST".
     */
    public void showFmPlayList(String thumbnailUrl) {
        setBetaVisible(false);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.ic_action_navigation_arrow_back_dark);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!ConnectionUtil.isConnected()) {
            destText.setVisibility(View.INVISIBLE);
            destinationLayout.setVisibility(View.INVISIBLE);
        }

        wishText.setVisibility(View.INVISIBLE);
        timeText.setVisibility(View.INVISIBLE);
        FragmentTransaction fTransaction = fragmentManager
                .beginTransaction();
        fTransaction.setCustomAnimations(R.anim.slide_right_to_left_1,
                R.anim.slide_right_to_left_2, R.anim.slide_left_to_right_1,
                R.anim.slide_left_to_right_2);
        fTransaction.replace(R.id.container,
                FmPlayListFragment.newInstance(thumbnailUrl), "OLA_FM_PLAY_LIST");
        fTransaction.addToBackStack("OLA_FM_PLAY_LIST");
        fTransaction.commit();
    }

    /**
     * With an empty back stack the press is ignored entirely. Otherwise the bottom fragment gets the first
     * chance to consume it, before any tag-based handling.
     */
    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // The tag is read before any handling; it is the tag given to addToBackStack by
            // whichever method pushed the top screen.
            String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            if (bottomFragmentHandledBack()) {
                return;
            }
            // At home the press closes the screen unless a video session is marked, in which case
            // it only resets the media type and closes the bottom player, or pops if there is no
            // player.
            if (tag.equalsIgnoreCase("HOME_FRAGMENT")) {
                if (playPrefs.isMediaActive()) {
                    removeBottomFragment();
                }
                //Close the video if home is reached via video
                if (playState.getMediaType() == PlayingMode.VIDEO.getValue()) {
                    playState.setMediaType(PlayingMode.NONE.getValue());
                    if (!closeBottomFragment()) {
                        fragmentManager.popBackStack();
                    }
                } else {
                    finish();
                }

            } else if (tag.equalsIgnoreCase("OLA_FM_PLAY_LIST")
                    || tag.equalsIgnoreCase("OLA_PLAY_LIST")) {
                // The list fragment is told about the back press first, then the home header is
                // restored, the list is popped and the stored playlist is cleared.
                Fragment frag = fragmentManager.findFragmentById(R.id.container);
                if (frag != null && frag instanceof BackHandler) {
                    ((BackHandler) frag).handleBack();
                }
                setBetaVisible(true);
                backButton.setVisibility(View.GONE);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                updateHeader();

                fragmentManager.popBackStack();
                playPrefs.resetPlaylist();
            } else if (tag.equalsIgnoreCase("TOP_PLAY_LIST")) {
                Fragment frag = fragmentManager.findFragmentById(R.id.container);
                if (frag != null && frag instanceof BackHandler) {
                    ((BackHandler) frag).handleBack();
                }
                // The header reset runs only when hasHomeOnStack sees the home tag on top at this
                // moment, which is before the pop below.
                if (hasHomeOnStack()) {
                    setBetaVisible(true);
                    backButton.setVisibility(View.GONE);
                    setWishText("");
                }
                fragmentManager.popBackStack();
            }
        }
    }


    /**
     * Returns true only when the bottom frame holds a MediaPlayerFragment, after asking it to
     * close; onBackPressed pops the back stack when this returns false.
     */
    public boolean closeBottomFragment() {
        boolean closed = false;
        Fragment frag = fragmentManager.findFragmentById(R.id.bottom_frame);
        if (frag != null && frag instanceof MediaPlayerFragment) {
            closed = true;
            ((MediaPlayerFragment) frag).close();

        }
        return closed;

    }

    @Override
    public void removeBottomFragment() {
        Fragment frag = fragmentManager.findFragmentById(R.id.bottom_frame);
        if (frag != null) {
            fragmentManager.beginTransaction().remove(frag).commit();
            artView = null;
            playerFragment = null;
            sliderUpLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBottomStatus(String action) {
        if (action != null && playerFragment != null && playerFragment.isAdded()) {
            playerFragment.updateStatus(action);
        }
    }

    /**
     * Returns the bottom fragment's own answer to the back press, or false when there is no
     * fragment or it does not implement BackHandler.
     */
    private boolean bottomFragmentHandledBack() {
        Fragment frag = fragmentManager.findFragmentById(R.id.bottom_frame);
        boolean handled = false;
        if (frag != null && frag instanceof BackHandler) {
            handled = ((BackHandler) frag).handleBack();
        }
        return handled;
    }

    /**
     * Initializes the blur view.
     */
    private void initBlurView() {
        blurImage = (ImageView) findViewById(R.id.blurring_imageview);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);

        if (ConnectionUtil.isConnected()) {
            blurImage.setImageResource(R.drawable.blurbg);
        }
    }

    @TargetApi(17)
    private Bitmap blurBitmap(Bitmap bmp, float radius) {
        Bitmap out = Bitmap.createBitmap(bmp);

        RenderScript rs = RenderScript.create(this);
        Allocation input = Allocation.createFromBitmap(rs, bmp);
        Allocation output = Allocation.createFromBitmap(rs, out);

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(output);

        output.copyTo(out);

        rs.destroy();
        return out;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (playPrefs.isMediaActive() && needsReload && !resumeRefresh) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resumePlayback();
                }
            });

        }
        needsReload = false;
    }

    /**
     * The first call only sets finishRequested and passes the activity to
     * ActivityCompat.finishAfterTransition, which calls finish() again once the exit transition has
     * run; that second call, with the flag set, closes the screen.
     */
    @Override
    public void finish() {
        if (finishRequested) {
            if (callbackHandler != null) {
            }
            super.finish();
        } else {
            finishRequested = true;
            androidx.core.app.ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        AppLogger.debug("PlayActivity", "==================== : " + id);
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code for VideoActivity; onActivityResult acts only on results carrying this code.
     */
    private static final int PLAY_REQUEST = 100;
    /**
     * Plain value kept for callers through getPosition and setPosition; this class does not read
     * it itself.
     */
    private int position;
    private String driverName;
    private String rideEta;
    private String customerName;
    private ImageView betaImage;

    private RelativeLayout bottomLayout;
    private ImageView blurImage;
    private ImageView artView;
    private HomeFragment homeFragment;


    @Override
    public void playRadio(int pos, RadioStation rs) {

        playState.setPlayMode(1);

        if (playerFragment == null) {

            playerFragment = new MediaPlayerFragment.Builder()
                    .position(pos)
                    .station(rs)
                    .playMode(1)
                    .build();
            showBottomFragment();
        } else {
            playerFragment.setPlayMode(1);
            playerFragment.playRadio(pos, rs);
        }

    }

    public void playMedia(int pos, MediaData item, String from) {
        // A null item is ignored; otherwise the first call builds the bottom player with the
        // source label and later calls reuse it.
        if (item == null) {
            return;
        }

        playState.setPlayMode(1);

        if (playerFragment == null) {

            playerFragment = new MediaPlayerFragment.Builder()
                    .position(pos)
                    .media(item)
                    .playMode(1)
                    .source(from)
                    .build();
            showBottomFragment();
        } else {
            playerFragment.setPlayMode(1);
            playerFragment.playMedia(pos, item, from);
        }
    }


    @Override
    public void onRadioStationSelected(String data) {
        try {
            PlaySdk.getInstance().setPlayingMode(PlayingMode.RADIO.getValue());
            JSONObject json = new JSONObject(data);
            int position = json.getInt("pos");
            RadioStation rs = PlaySdk.getInstance().getRadioStations().get(position);
            playPrefs.setLastMedia(json);
            PlaySdk.getInstance().setRadioIndex(position);

            if (playerFragment == null) {

                // Play mode 2 is set only when a new player is created; an existing player just
                // switches station and keeps its mode.
                playState.setPlayMode(2);

                playerFragment = new MediaPlayerFragment.Builder().position(position).station(rs).playMode(2).build();
                showBottomFragment();
            } else {
                playerFragment.switchStation(position, rs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStatusChanged(String data) {
        if (null != playerFragment) {
            try {
                JSONObject json = new JSONObject(data);
                playerFragment.refreshPlayStatus();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Publishes the item as now playing, removes the bottom player so audio and video do not
     * overlap, and starts VideoActivity for a result under PLAY_REQUEST with the position, media
     * and mode as extras.
     */
    public void launchVideo(int position, MediaData data, int type) {

        NowPlaying nowPlaying = new NowPlaying();
        nowPlaying.imageURL = data.getThumbnailUrl();
        nowPlaying.title = data.getName();
        nowPlaying.subTitle = data.getAlbumName();
        nowPlaying.buttonText = "NOW PLAYING";
        PlaySdk.getInstance().setNowPlaying(nowPlaying);

        removeBottomFragment();
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("POSITION", position);
        intent.putExtra("MEDIA_DATA", data);
        intent.putExtra("PLAY_MODE", type);
        startActivityForResult(intent, PLAY_REQUEST);

    }

    /**
     * Always builds a new player, replacing any existing one, that starts at the saved time with
     * the saved media type; it is used after restorePlaybackState has filled the current fields.
     */
    public void resumeMedia(int currentIndex, MediaData currentMedia, long currentTime, int currentType) {
        playerFragment = new MediaPlayerFragment.Builder()
                .position(currentIndex)
                .media(currentMedia)
                .startTime(currentTime)
                .mediaType(currentType)
                .build();
        showBottomFragment();
    }

    /**
     * Marks the state as showing media, then builds a play mode 2 player for a null player or asks
     * the existing one to show the item; a null item is ignored.
     */
    public void showMedia(int index,
                          final MediaData item) {


        if (item == null) {
            return;
        }

        playState.setShowingMedia(true);

        if (playerFragment == null) {
            playerFragment = new MediaPlayerFragment.Builder()
                    .position(index)
                    .media(item)
                    .playMode(2)
                    .build();
            showBottomFragment();
        } else {
            playerFragment.showMedia(index, item);
        }

    }

    @Override
    public void pauseBottomPlayer() {
        if (playerFragment != null) {
            playerFragment.pause();
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Shows the given text in the greeting line and, when not connected, hides the destination
     * views that share that space.
     */
    public void setWishText(String text) {
        wishText.setText(text);
        wishText.setVisibility(View.VISIBLE);
        if (!ConnectionUtil.isConnected()) {
            destText.setVisibility(View.INVISIBLE);
            destinationLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets the header for the home screen: connected layouts show the app name and back button
     * with no clock, the others clear the greeting and show the current time and the destination
     * views.
     */
    public void updateHeader() {
        if (ConnectionUtil.isConnected()) {
            wishText.setVisibility(View.VISIBLE);
            wishText.setText(getString(R.string.play_app_name));
        } else {
            wishText.setText("");
        }

        toolbar.setBackgroundColor(getResources().getColor(R.color.layout_color));
        if (ConnectionUtil.isConnected()) {
            setBetaVisible(false);
            backButton.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.INVISIBLE);
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(StringUtils.getCurrentTimeText());
            destText.setVisibility(View.VISIBLE);
            destinationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True between onPause and the next onResume.
     */
    private boolean paused;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }


    /**
     * Set to true by onActivityResult when a successful video result has already resumed playback,
     * so onPostResume does not resume a second time.
     */
    private boolean resumeRefresh;


    @Override
    public void resumePlayback() {
        restorePlaybackState();
        if (playQueue != null && !playQueue.isEmpty()) {
            if (playPrefs.isMediaActive() && !"action_pause".equals(playPrefs.getPlayerAction())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resumeMedia(currentIndex, currentMedia, currentTime, currentType);
                    }
                });
            } else {

                showMedia(currentIndex, currentMedia);
            }
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Every result sets needsReload and clears resumeRefresh first, so onPostResume resumes
        // playback unless the branch below has already done so.
        super.onActivityResult(requestCode, resultCode, data);
        needsReload = true;
        resumeRefresh = false;

        switch (requestCode) {
            case PLAY_REQUEST:

                // 200 resumes playback now, 201 hands off to handleVideoFailure, and 202 reads a
                // "FREQUENCY" string from the extras and passes it to onRadioStationSelected one
                // second later.
                if (resultCode == 200) {
                    resumeRefresh = true;
                    resumePlayback();
                } else if (resultCode == 201) {
                    handleVideoFailure();
                } else if (resultCode == 202) {
                    final Bundle bundle = data.getExtras();

                    if (bundle != null) {
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRadioStationSelected(bundle.getString("FREQUENCY"));
                            }
                        }, 1000);

                    }

                }
                break;
        }
    }

    @Override
    public void seekToPosition(String data) {
        if (data != null) {
            try {
                final JSONObject json = new JSONObject(data);
                if (playerFragment != null && playerFragment.isAdded()) {
                    playerFragment.seekTo(json.getDouble("pos"));
                }
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public void restartPlayback() {
        super.restartPlayback();
        launchVideo(currentIndex, currentMedia, 2);
    }

    public ImageView backButton;

    /**
     * Reapplies the layout colour to the toolbar; a call before onCreate binds it does nothing.
     */
    public void applyToolbarColor() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.layout_color));
        }
    }

    //SEEKBAR for brightness
    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar
            .OnSeekBarChangeListener() {

        // Writes the chosen level to the system setting on release: a window level of 0.5 becomes
        // (int)(0.5 * 255) = 127. Writing system settings needs the write settings permission.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //global variable for brightness used here to store the user's brightness setting
            int brightnessValue = (int) (brightness * 255);
            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // progress in percent becomes the window brightness between 0 and 1
            brightness = progress / (float) 100;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = brightness;
            getWindow().setAttributes(lp);
        }
    };

    /**
     * Acts only when not connected, matching onCreate, where betaImage is looked up only in that
     * case; when connected the call does nothing.
     */
    public void setBetaVisible(boolean isVisible) {
        if (!ConnectionUtil.isConnected()) {
            if (isVisible) {
                betaImage.setVisibility(View.VISIBLE);
            } else {
                betaImage.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Blurs the album art once it is laid out: it removes itself first so it runs only once, reads
     * the drawing cache as a bitmap and shows a radius 9 blur in the background image. Returning
     * true lets the current frame draw, and artView must be set when it fires.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    artView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // Get the bitmap
                    artView.buildDrawingCache();
                    Bitmap cacheBitmap = artView.getDrawingCache();

                    // Do processing here
                    float radius = 9f;
                    Bitmap blurredBitmap = blurBitmap(cacheBitmap, radius);
                    if (blurredBitmap != null) {
                        blurImage.setImageBitmap(blurredBitmap);
                        blurImage.invalidate();
                    }
                    return true;
                }
            };

}
