/*
 * Opens the player screen with no extras and taps the radio button, then checks that the radio
 * page shows its empty message. It goes back and checks that the radio button is visible again. It
 * then opens the video screen with a position, a named media item and a play mode, taps play,
 * presses back and checks that the screen is finishing. pump runs between steps so that queued
 * work settles before views are read.
 */
package com.syrolin.playsdk;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.pump;
import static standin.StandIn.texts;

import android.content.Intent;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.syrolin.playsdk.models.MediaData;
import com.syrolin.playsdk.uidesign.PlayActivity;
import com.syrolin.playsdk.uidesign.VideoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The media SDK's player screen (nothing in the app opens it: opened bare) goes to its radio page and back home with
 * no cab about; its video screen, opened as the player screen opens it, pauses and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PlayerScreensTest {

    @Test
    public void radioPageAndVideo() {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Lets queued main-thread work finish before the first click.
        pump();
        play.findViewById(R.id.play_radio_button).performClick();
        pump();
        String page = texts(play.getWindow().getDecorView());
        // The page's full text is the failure message.
        assertTrue(page, page.contains("Nothing here yet"));
        play.onBackPressed();
        pump();
        assertTrue(play.findViewById(R.id.play_radio_button).isShown());

        MediaData media = new MediaData();
        media.setName("Road trip");
        media.setContentUrl("http://cab.local/media/road.mp4");
        // The extras are position 0, the media item as MEDIA_DATA and play mode 1, which the video
        // screen reads at launch.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), VideoActivity.class)
                .putExtra("POSITION", 0).putExtra("MEDIA_DATA", media).putExtra("PLAY_MODE", 1);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        pump();
        View controls = video.findViewById(R.id.media_controller);
        assertTrue(controls.isShown());
        // Taps the play control once before leaving.
        video.findViewById(R.id.btn_play_detail).performClick();
        video.onBackPressed();
        pump();
        // isFinishing becomes true once back has led the activity to finish.
        assertTrue(video.isFinishing());
    }
}
