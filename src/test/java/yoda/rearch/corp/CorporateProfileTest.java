package yoda.rearch.corp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;

/** Corporate rides: a company rider's categories screen shows the ride profile (Personal); switching it to corporate
 * asks the ride reason (required: Save stays off until one is picked) and takes an expense code from the company's
 * list; the switch sheet shows both, Done makes the ride a Business one, and its booking carries the reason and code
 * (the stand-in logs each corporate booking as it keeps it) on to track ride. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class CorporateProfileTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void switchToCorporateWithReasonAndCode() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9812345671", "Asha");
        user.email = "asha@acme.example";
        StandIn.locate(12.9716, 77.5946);
        NewMainActivity main = StandIn.openMain();
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowDialog.getLatestDialog().findViewById(R.id.allow_permission).performClick();

        StandIn.pickDrop(main);
        waitFor(() -> profile(main) != null);
        assertEquals("Personal", profile(main).getText().toString());

        profile(main).performClick();
        waitFor(() -> main.findViewById(R.id.corp_switch) != null && main.findViewById(R.id.corp_switch).isShown());
        StandIn.noneShown(main.getWindow().getDecorView(), "Change profile mode option", "Default payment type");
        main.findViewById(R.id.corp_switch).performClick();
        waitFor(() -> StandIn.top(main) instanceof CorpReasonsFragment && StandIn.top(main).getView() != null);
        View reasons = StandIn.top(main).getView();
        assertTrue(texts(reasons), texts(reasons).contains("Client meeting\n\nAirport\n\nOffice commute"));
        assertFalse(texts(reasons), java.util.regex.Pattern.compile("(?m)^(Code edit)$").matcher(texts(reasons)).find());
        assertFalse(reasons.findViewById(R.id.save_reason).isEnabled());
        find(reasons, "Airport").performClick();
        idle();
        assertTrue(reasons.findViewById(R.id.save_reason).isEnabled());
        reasons.findViewById(R.id.code_edit_text).performClick();
        waitFor(() -> find(reasons, "CLIENT-" + user.id) != null);
        find(reasons, "CLIENT-" + user.id).performClick();
        idle();
        reasons.findViewById(R.id.save_reason).performClick();
        waitFor(() -> main.findViewById(R.id.corp_switch) != null && main.findViewById(R.id.corp_switch).isShown()
                && texts((View) main.findViewById(R.id.corp_switch).getParent()).contains("CLIENT-" + user.id + "\n: Airport"));

        main.findViewById(R.id.done_cta).performClick();
        waitFor(() -> "Business".contentEquals(profile(main).getText()));

        idle();
        ViewGroup panels = main.findViewById(R.id.blocker_frame);
        panels.getChildAt(panels.getChildCount() - 1).findViewById(R.id.ctaButton).performClick();
        waitFor(() -> StandIn.top(main) instanceof TrackRideFragment);
        String log = StandIn.log.toString();
        assertTrue(log, log.matches("(?s).*corporate booking \\w+: ride reason Airport, expense code CLIENT-" + user.id + "\n.*"));
    }

    /** The ride profile of the booking panel on top of the categories screen, or null while none shows. */
    private static TextView profile(NewMainActivity main) {
        ViewGroup panels = main.findViewById(R.id.blocker_frame);
        if (panels == null || panels.getChildCount() == 0) return null;
        TextView profile = panels.getChildAt(panels.getChildCount() - 1).findViewById(R.id.profile);
        return profile != null && profile.isShown() ? profile : null;
    }
}
