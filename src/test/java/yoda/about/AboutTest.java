package yoda.about;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.fromMenu;
import static standin.StandIn.openMain;
import static standin.StandIn.shown;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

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

/** About from the side menu: the page shows the app's version. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class AboutTest {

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
        waitFor(() -> shown(main, AboutFragment.class) != null && shown(main, AboutFragment.class).getView() != null);
        String version = main.getString(R.string.version_with_number).replace("{version_number}", "7.3.4");
        String page = texts(shown(main, AboutFragment.class).requireView());
        assertTrue(page, page.contains(version) && page.contains(main.getString(R.string.terms_of_service)));
        assertFalse(page, java.util.regex.Pattern.compile("(?m)^(Toolbar title|Toolbar subtitle|Toolbar footer|Toolbar action text)$").matcher(page).find());
    }
}
