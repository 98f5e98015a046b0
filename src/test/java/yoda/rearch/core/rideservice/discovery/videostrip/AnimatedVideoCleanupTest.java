/*
 * Puts two files in the video cache directory, one 8 days old and one 1 day old, and runs the
 * cleanup with no delete threshold configured. The test expects only the older file to be removed.
 */
package yoda.rearch.core.rideservice.discovery.videostrip;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import com.google.firebase.FirebaseApp;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Video strip cache: with no delete threshold configured, the cleanup keeps videos younger than the default 7 days. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimatedVideoCleanupTest {

    @Test
    public void cleanupKeepsAVideoYoungerThanTheDefaultWeek() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        FirebaseApp.initializeApp(context);
        File dir = AnimatedVideoCleanupManager.Companion.resolveCacheDir(context);
        // This passes whether the directory is created now or already exists.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        // One day is 24 * 60 * 60 * 1000 = 86,400,000 ms.
        long day = 24L * 60 * 60 * 1000;
        File old = new File(dir, "old.mp4");
        File recent = new File(dir, "recent.mp4");
        // Eight days back is past the 7-day default, and one day back is within it.
        assertTrue(old.createNewFile() && old.setLastModified(System.currentTimeMillis() - 8 * day));
        assertTrue(recent.createNewFile() && recent.setLastModified(System.currentTimeMillis() - day));

        new AnimatedVideoCleanupManager(context).validateAndCleanup();
        // Polls every 50 ms, up to 100 times (5 s), for the old file to go, then waits 200 ms more
        // so that a late delete of the recent file would also show.
        for (int i = 0; i < 100 && old.exists(); i++) Thread.sleep(50);
        Thread.sleep(200);

        assertTrue(!old.exists() && recent.exists());
    }
}
