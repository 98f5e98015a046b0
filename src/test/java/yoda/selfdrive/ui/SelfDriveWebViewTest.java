/*
 * Builds the self-drive page from an intent with a url extra, then has the page's web-to-native
 * bridge make a search call. It checks that the search screen is started, then hands that screen a
 * cancelled result with no data and expects the page to stay open.
 */
package yoda.selfdrive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The self-drive page: its search request opens the search screen and answers with the place chosen there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SelfDriveWebViewTest {

    @Test
    public void backingOutOfSearchKeepsThePageOpen() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SelfDriveWebViewActivity.class)
                .putExtra("url", "");
        SelfDriveWebViewActivity page = Robolectric.buildActivity(SelfDriveWebViewActivity.class, intent).setup().get();
        // The call names the search module, the onSearch callback and an empty JSON object as its
        // payload.
        page.onWebToNative("search", "onSearch", "{}");
        // Runs any main-looper work the bridge call posted, so the started intent can be read.
        ShadowLooper.idleMainLooper();
        Intent search = shadowOf(page).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // A cancelled result with null data is the back-out case, and the page must not finish on
        // it.
        shadowOf(page).receiveResult(search, Activity.RESULT_CANCELED, null);
        assertFalse(page.isFinishing());
    }
}
