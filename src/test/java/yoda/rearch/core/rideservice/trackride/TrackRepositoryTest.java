package yoda.rearch.core.rideservice.trackride;

import static org.junit.Assert.assertEquals;

import com.lorvinor.customer.start.ShadowSoLoader;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ride voice note: an audio file that is there but cannot be read ends the upload as a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class TrackRepositoryTest {

    @Test
    public void anAudioFileThatCannotBeReadEndsTheUploadAsAFailure() throws Exception {
        File unreadable = Files.createTempDirectory("voice_note").toFile();
        assertEquals("FAILURE", new TrackRepository()
                .uploadVoiceFile("http://localhost/upload", unreadable.getPath(), "voice_upload").getValue().state);
    }
}
