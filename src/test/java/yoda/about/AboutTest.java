/*
 * Drives the About page from the main screen's side menu for a signed-in user, with one backend
 * started for the whole class. The test waits until the fragment has a view and reads all its text
 * to check the version line and the terms label. It then checks that no layout placeholder text is
 * left on screen. The helper opens clicks the row beside each legal label and returns the "url"
 * extra of the activity it starts; the expected URLs are built from backend.url().
 */
package yoda.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.fromMenu;
import static standin.StandIn.openMain;
import static standin.StandIn.shown;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** About from the side menu: the page shows the app's version; each legal row opens the stand-in's page that its
 * label names (the profile's links). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class AboutTest {

    /**
     * Static, so every test in the class shares one backend; it is set in startBackend before any
     * test runs.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        StandIn.signIn(backend, "9876556789", "Meera Iyer");
        FragmentActivity main = openMain();
        fromMenu(main, R.id.nav_about);
        // Both checks are needed because the fragment can be found before its view exists, and
        // requireView below throws without a view.
        waitFor(() -> shown(main, AboutFragment.class) != null && shown(main, AboutFragment.class).getView() != null);
        // Fills the {version_number} slot of the string resource with the version the page is
        // expected to show.
        String version = main.getString(R.string.version_with_number).replace("{version_number}", "7.3.4");
        String page = texts(shown(main, AboutFragment.class).requireView());
        assertTrue(page, page.contains(version) && page.contains(main.getString(R.string.terms_of_service)));
        // (?m) makes ^ and $ match per line, so the check fails only when one of these names is a
        // whole line on its own.
        assertFalse(page, java.util.regex.Pattern.compile("(?m)^(Toolbar title|Toolbar subtitle|Toolbar footer|Toolbar action text)$").matcher(page).find());
        ViewGroup about = (ViewGroup) shown(main, AboutFragment.class).requireView();
        // The path is appended to backend.url() exactly as written, with no separator added.
        assertEquals(backend.url() + "legal/terms", opens(main, about, main.getString(R.string.terms_of_service)));
        assertEquals(backend.url() + "legal/privacy", opens(main, about, main.getString(R.string.privacy_policy_text)));
    }

    /** Taps the row that the label names (the view before it): the URL of the page it opens. */
    private static String opens(FragmentActivity main, ViewGroup page, String label) {
        // Starts at 1 because the clicked row is the child just before the label, and index 0 has
        // no child before it.
        for (int i = 1; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof TextView && label.contentEquals(((TextView) page.getChildAt(i)).getText())) {
                page.getChildAt(i - 1).performClick();
                // getNextStartedActivity takes the intent off Robolectric's queue, so the second
                // call in the test reads only the activity its own click started.
                return shadowOf(main).getNextStartedActivity().getStringExtra("url");
            }
        }
        // Null when no TextView child has the label, which makes the assertEquals in the test
        // fail.
        return null;
    }
}
