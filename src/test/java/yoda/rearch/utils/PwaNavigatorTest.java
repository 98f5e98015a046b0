/*
 * Sets the session to expire one second ahead and opens a web page through PwaNavigator, with a
 * callback that sets a flag. It then signals a token refresh through the auth manager. The first
 * refresh must run the callback. A second refresh, after the flag is cleared, must not run it, so
 * the callback is held for one refresh only.
 */
package yoda.rearch.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A web page opened while the session is expiring waits for the token refresh, then opens once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PwaNavigatorTest {

    @Test
    public void expiringSessionOpensThePageOnceRefreshed() {
        OlaApp app = ApplicationProvider.getApplicationContext();
        AuthManagerImpl manager = app.getAuthManager();
        manager.getStore().setSessionExpiry(System.currentTimeMillis() + 1000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set a value the test can read, since captured locals
        // must be effectively final.
        boolean[] opened = {false};

        PwaNavigator.openPwaWithTokenCheck(activity, "web_deeplink", () -> { opened[0] = true; });
        manager.notifySuccess();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(opened[0]);

        opened[0] = false;
        manager.notifySuccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a later refresh opens the page again", opened[0]);
    }
}
