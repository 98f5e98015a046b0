/*
 * Drives a bottom player bar for one song, video or radio station. A Builder fills the fields
 * before the fragment is shown, and onCreateView draws the title and button; in play mode 1 it
 * also starts playback at once. Each user action builds a JSON command through command(), which
 * picks a radio or a play command by whether a station is set, and send() routes it to the FM or
 * media service by the same test. The playing flag changes as soon as a command is sent and is
 * corrected later by updateStatus or refreshPlayStatus when the cab reports back. showItem is the
 * one place that redraws the title and button.
 */
package com.syrolin.playsdk.uidesign.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.R;
import com.syrolin.playsdk.callbacks.PlayCallbacks;
import com.syrolin.playsdk.models.MediaData;
import com.syrolin.playsdk.models.RadioStation;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.utils.CommandBuilder;
import com.syrolin.playsdk.utils.Constants;
import com.syrolin.playsdk.utils.PlayPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bottom player of the player screen: the item or station the cab plays, with play/pause and close. Each
 * control goes to the cab's media service (songs and videos) or FM service (stations) as a command; what the
 * cab then does comes back as a status.
 */
public class MediaPlayerFragment extends Fragment {

    private static final String TAG = "MediaPlayerFragment";

    /**
     * Index of the item or station in its list; sent as item_pos in every command built by
     * command().
     */
    private int position;
    private MediaData media;
    /**
     * When set, station wins over media everywhere: commands become radio commands sent to the FM
     * service, and the title shows the station name.
     */
    private RadioStation station;
    /**
     * Only the value 1 is tested: it makes onCreateView and switchStation start playback.
     */
    private int playMode;
    private String source;
    /**
     * Added as pos by start() when above 0; nothing resets it, so later starts through playMedia,
     * playRadio or switchStation carry the same value.
     */
    private long startTime;
    /**
     * Sent as playing_mode in play commands; the Builder's media() and station() overwrite it, so
     * mediaType() must come after them to take effect.
     */
    private int mediaType;
    /**
     * The player's own view of whether the cab plays; it flips as soon as a command is sent and is
     * corrected when the cab's status arrives.
     */
    private boolean playing;
    /**
     * Starts false, so the first toggleMute sends volume 0.0.
     */
    private boolean muted;

    private TextView titleView;
    private ImageButton toggleButton;

    public static class Builder {

        /**
         * Every setter writes straight into this one fragment, and build() returns that same
         * instance, so one Builder yields one fragment.
         */
        private final MediaPlayerFragment fragment = new MediaPlayerFragment();

        public Builder position(int position) {
            fragment.position = position;
            return this;
        }

        public Builder media(MediaData media) {
            fragment.media = media;
            fragment.mediaType = Constants.PlayingMode.AUDIO.getValue();
            return this;
        }

        public Builder station(RadioStation station) {
            fragment.station = station;
            fragment.mediaType = Constants.PlayingMode.RADIO.getValue();
            return this;
        }

        public Builder playMode(int playMode) {
            fragment.playMode = playMode;
            return this;
        }

        public Builder source(String source) {
            fragment.source = source;
            return this;
        }

        public Builder startTime(long startTime) {
            fragment.startTime = startTime;
            return this;
        }

        public Builder mediaType(int mediaType) {
            fragment.mediaType = mediaType;
            return this;
        }

        public MediaPlayerFragment build() {
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_bottom_player, container, false);
        titleView = (TextView) view.findViewById(R.id.play_bottom_title);
        toggleButton = (ImageButton) view.findViewById(R.id.play_bottom_toggle);
        // The listener reads playing at click time, so the button follows the latest status
        // reported by the cab.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    pause();
                } else {
                    resume();
                }
            }
        });
        view.findViewById(R.id.play_bottom_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Draws the title and play icon first; start() then redraws the bar with the pause icon.
        showItem();
        // Play mode 1 plays the item at once; 2 only shows it, ready to play.
        if (playMode == 1) {
            start();
        }
        return view;
    }

    private void showItem() {
        // Before onCreateView there is nothing to draw; the fields still change and show once the
        // view exists.
        if (titleView == null) {
            return;
        }
        if (station != null) {
            titleView.setText(station.getName());
        } else if (media != null) {
            titleView.setText(media.getName());
        }
        toggleButton.setImageResource(playing ? R.drawable.ic_pause_black_small : R.drawable.ic_play_black_small);
    }

    private void send(JSONObject command) {
        // Uses the same station test as command(), so a radio command always goes to the FM
        // service.
        String service = station != null ? "OlaFMService" : "OlaPlayService";
        PlaySdk.getInstance().getServiceBridge().sendCommand(service, command, 0);
    }

    private JSONObject command(String command) {
        if (station != null) {
            // Radio commands carry the SDK's radio session id and no media type.
            return CommandBuilder.buildRadioCommand(command, station.getId(), position, PlaySdk.getInstance().getRadioSessionId());
        }
        // The command name is also sent as the action; with no media, item_id is null, the catalog
        // type is fixed to playlist, and no media info is attached.
        return CommandBuilder.buildPlayCommand(command, command, media == null ? null : media.getId(), position,
                source, mediaType, "playlist", null);
    }

    private void start() {
        JSONObject command = command("action_play");
        // Example: with startTime 0 a plain play is sent; with startTime 45 the same command also
        // carries pos 45.
        if (startTime > 0) {
            put(command, "pos", startTime);
        }
        send(command);
        // Marks the player as playing right away, before the cab confirms it.
        setPlaying(true);
    }

    private void resume() {
        // Unlike start(), no pos is added, even when startTime is set.
        send(command("action_play"));
        setPlaying(true);
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        if (getContext() != null) {
            PlayPrefs prefs = PlayPrefs.getInstance(getContext());
            // Media is marked active on pause as well; only close() clears it.
            prefs.setMediaActive(true);
            prefs.setPlayerAction(playing ? "action_play" : "action_pause");
        }
        showItem();
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void playMedia(int pos, MediaData item, String from) {
        position = pos;
        media = item;
        // Clearing station is what makes command() and send() treat this as a media item.
        station = null;
        source = from;
        mediaType = Constants.PlayingMode.AUDIO.getValue();
        start();
    }

    public void playRadio(int pos, RadioStation rs) {
        position = pos;
        station = rs;
        media = null;
        mediaType = Constants.PlayingMode.RADIO.getValue();
        start();
    }

    /** Another station is tuned; play mode stays as it was. */
    public void switchStation(int pos, RadioStation rs) {
        position = pos;
        station = rs;
        media = null;
        mediaType = Constants.PlayingMode.RADIO.getValue();
        // In any mode other than 1, a paused player only shows the new station and stays paused.
        if (playMode == 1 || playing) {
            start();
        } else {
            showItem();
        }
    }

    /** The item is shown ready to play; nothing is sent. */
    public void showMedia(int index, MediaData item) {
        position = index;
        media = item;
        station = null;
        // A video or other non-radio type is kept; only a radio type is turned back to audio.
        if (mediaType == Constants.PlayingMode.RADIO.getValue()) {
            mediaType = Constants.PlayingMode.AUDIO.getValue();
        }
        // Only the local flag is cleared: no pause command goes to the cab.
        playing = false;
        showItem();
    }

    public void pause() {
        send(command("action_pause"));
        setPlaying(false);
    }

    /** Seconds into the item. */
    public void seekTo(double pos) {
        JSONObject command = command("action_seekto");
        // Example: seekTo(12.5) sends action_seekto with pos 12.5; a NaN makes put log the error,
        // and the command goes out without pos.
        put(command, "pos", pos);
        send(command);
    }

    public void toggleMute() {
        muted = !muted;
        // A bare command with no item fields; send() still picks the FM or media service by
        // whether a station is set.
        JSONObject command = new JSONObject();
        put(command, "command", "action_volume_mute");
        put(command, "volume", muted ? 0.0 : 1.0);
        send(command);
    }

    /** The cab's player state came: the button follows whether the SDK hears it playing. */
    public void refreshPlayStatus() {
        // The SDK's state replaces the local flag, undoing any guess made when a command was sent.
        playing = PlaySdk.getInstance().isMediaPlaying();
        showItem();
    }

    /** What the cab says it did: play, pause, stop, end of item. */
    public void updateStatus(String action) {
        // Actions other than these leave playing as it is, but the bar is still redrawn.
        if ("action_play".equals(action) || "action_resume".equals(action)) {
            playing = true;
        } else if ("action_pause".equals(action) || "action_stop".equals(action) || "action_completed".equals(action)) {
            playing = false;
        }
        showItem();
    }

    /** The player is stopped and taken off the screen. */
    public void close() {
        send(command("action_stop"));
        // Set directly rather than through setPlaying, so the stored player action is left as it
        // was.
        playing = false;
        if (getContext() != null) {
            PlayPrefs.getInstance(getContext()).setMediaActive(false);
        }
        // Only an activity that implements PlayCallbacks removes the fragment; otherwise the bar
        // stays on screen after the stop is sent.
        if (getActivity() instanceof PlayCallbacks) {
            ((PlayCallbacks) getActivity()).removeBottomFragment();
        }
    }
}
