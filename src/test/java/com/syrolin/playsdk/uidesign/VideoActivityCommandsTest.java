/*
 * Runs a video screen, started with one media item, through a stop, then a resume command sent as
 * a JSON message, then a second stop. It then asserts that the screen is finishing. Main-looper
 * work is drained with StandIn.pump around the calls.
 */
package com.syrolin.playsdk.uidesign;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.pump;

import android.app.Application;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.syrolin.playsdk.models.MediaData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cab stops the video, then asks it to resume and stop again before the screen is gone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoActivityCommandsTest {

    @Test
    public void cabCommandsAfterStop() {
        MediaData media = new MediaData();
        media.setName("Road trip");
        media.setContentUrl("http://cab.local/media/road.mp4");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), VideoActivity.class)
                .putExtra("POSITION", 0).putExtra("MEDIA_DATA", media).putExtra("PLAY_MODE", 1);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // pump runs up to 300 due main-looper tasks, so work the screen posted during setup is
        // done before the commands arrive.
        pump();
        video.onMediaStopped();
        // The resume command comes between the two stops, so the second stop finds a screen that
        // was asked to play again.
        video.onMessageReceived("{\"command\":\"action_resume\"}");
        video.onMediaStopped();
        // Runs any work the calls above posted, so a finish done on the looper is seen by the
        // check.
        pump();
        assertTrue(video.isFinishing());
    }
}
