// Stand-in for YouTubeBaseActivity of the YouTube Android Player API: the activity that hosts
// YouTubePlayerViews.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
