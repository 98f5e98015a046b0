/*
 * Registers one plain-text share target with Robolectric's package manager, giving it a label that
 * is a SpannedString. It then asks ShareAppsRepository for its share apps and checks the name
 * under which that target is listed.
 */
package yoda.ui.referral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.SpannedString;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.lang.ref.WeakReference;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The share sheet's apps: an installed share target whose label is styled text is listed under that label. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ShareAppsRepositoryTest {

    @Test
    public void aStyledLabelIsListed() {
        Context context = ApplicationProvider.getApplicationContext();
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.Share";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "org.example.notes";
        notes.isDefault = true;
        // The label is not a String. assertEquals below calls "Notes".equals on the app name,
        // which is false for a SpannedString, so the test passes only if the repository turns the
        // label into plain text.
        notes.nonLocalizedLabel = new SpannedString("Notes");
        // The shadow package manager hands this entry back only for queries whose intent matches
        // this one, so the action and the MIME type both have to be what the repository asks for.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);

        // getValue is read at once, with no looper idling, so the list must already be set when
        // getShareApps returns. A null value would fail with a NullPointerException on the next
        // line.
        List<InstalledApp> apps = new ShareAppsRepository(new WeakReference<>(context)).getShareApps().getValue();
        // The Notes target is expected at index 1, not index 0.
        assertEquals("Notes", apps.get(1).getAppName());
    }
}
