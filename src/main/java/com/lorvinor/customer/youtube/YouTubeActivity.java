/*
 * Plays one YouTube video inside this screen and logs a "video played" analytics event when the
 * user leaves. onCreate reads the video id from the launching intent, records the start time and
 * starts player initialization with this activity as the listener. On success the player is kept
 * and the video is cued. On failure the video opens in an external viewer and this screen closes.
 * Both exits, back press and the cross button, call reportPlayback before finishing.
 */
package com.lorvinor.customer.youtube;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.utils.StringUtils;
import yoda.analytics.Analytics;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * An activity that plays a video using the YouTubePlayerView
 */
public class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, View.OnClickListener {

    private YouTubePlayer player;
    private long startTimeMillis;
    private String videoId;

    private void reportPlayback() {
        // Elapsed wall-clock time since onCreate, including loading and pauses; leaving 90 500 ms
        // after creation reports a playtime of 90 once truncated to seconds.
        long playtime = Calendar.getInstance().getTimeInMillis() - startTimeMillis;
        HashMap<String, String> urlPair = new HashMap<>();
        urlPair.put("url", videoId);
        urlPair.put("nw_type", StringUtils.getNetworkType(this));
        if (player != null) {
            // Duration is truncated to whole seconds, so a 125 900 ms video reports 125.
            urlPair.put("total duration",
                    String.valueOf(TimeUnit.MILLISECONDS.toSeconds(player.getDurationMillis())));
        } else {
            urlPair.put("total duration", "N/A");
        }
        // Without a player, both timing fields are N/A even though the elapsed time is known.
        if (player != null) {
            urlPair.put("playtime",
                    String.valueOf(TimeUnit.MILLISECONDS.toSeconds(playtime)));
        } else {
            urlPair.put("playtime", "N/A");
        }
        Analytics.trackEvent("video played", urlPair);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A null player leaves the field unset, so reportPlayback will write N/A.
        if (null == youTubePlayer) return;
        this.player = youTubePlayer;

        if (!wasRestored) {
            // cueVideo loads the video without starting it; a restored player keeps its own state,
            // so it is not cued again.
            youTubePlayer.cueVideo(videoId);
        }

        youTubePlayer.setFullscreen(false);
    }

    @Override
    public void onBackPressed() {
        reportPlayback();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cross) {
            reportPlayback();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.youtube_layout);
        startTimeMillis = Calendar.getInstance().getTimeInMillis();
        Intent intent = getIntent();
        if (intent != null) {
            // videoId stays null if the intent or the extra is missing, and is then used as it is.
            videoId = intent.getStringExtra("VIDEO_ID");
        }
        // Initializing video player with developer key
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubePlayerView.initialize(getString(R.string.google_api_key), this);

        findViewById(R.id.cross).setOnClickListener(this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // YouTube error
        // Creates intent for viewing the video outside the player.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
        finish();
    }
}
