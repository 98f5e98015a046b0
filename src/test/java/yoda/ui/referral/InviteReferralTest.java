/*
 * Opens "Refer and earn" from the side menu and checks that the invite page shows the rider's own
 * referral code and that "See all" lists a friend who used it. Before the UI opens, the test reads
 * the code and applies it for a second account through direct authorised HTTP calls made with the
 * private call helper. The page's code view is located by walking the views near
 * referral_code_view for a text with a known prefix. The full text is then compared with the code
 * the backend returned.
 */
package yoda.ui.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.fromMenu;
import static standin.StandIn.idle;
import static standin.StandIn.openMain;
import static standin.StandIn.shown;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** Referral from the side menu: "Refer and earn" opens the invite page with the rider's own code from the stand-in;
 * a friend has joined with that code, and "See all" lists the friend among the invites. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class InviteReferralTest {

    /**
     * Shared by the test and by the call helper, which reads its URL and account tokens.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void referAndEarnShowsTheCodeAndTheInvites() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876534567", "Neha Singh");
        // A second account is created straight in the backend's store; it is never signed in on
        // the device.
        Accounts.User friend = backend.accounts.create("9876534568");
        friend.name = "Arjun Rao";
        // An empty query still adds a trailing "?" to the URL, since call always joins path and
        // query with one.
        String code = (String) call("v4/coupon/user_vouchers", user, "").get("referral_code");
        // The friend applies the code before main is opened, so the invites list is expected to
        // include the friend when it loads.
        assertEquals("SUCCESS", call("v4/user/apply_referral_code", friend, "referral_code=" + code).get("status"));
        FragmentActivity main = openMain();
        fromMenu(main, R.id.nav_refer_earn);
        Fragment[] page = new Fragment[1];
        TextView[] shownCode = new TextView[1];
        // The wait ends only when the page has a view and a text near the code view starts with
        // the expected prefix. The full code is compared at 485.
        waitFor(() -> (page[0] = shown(main, InviteReferralFragment.class)) != null && page[0].getView() != null
                && (shownCode[0] = codeView(page[0].requireView())) != null && shownCode[0].getText().toString().startsWith("NEHA"));
        assertEquals(code, shownCode[0].getText().toString());
        String invite = texts(page[0].requireView());
        // The section title must appear as a complete line, and the literal "Your invites header"
        // must not appear anywhere on the page.
        assertTrue(invite, invite.contains("Your invites\n") && !invite.contains("Your invites header"));

        // Pending work runs before "See all" is clicked.
        idle();
        page[0].requireView().findViewById(R.id.action_see_all).performClick();
        Fragment[] invites = new Fragment[1];
        waitFor(() -> (invites[0] = shown(main, YourInvitesFragment.class)) != null && invites[0].getView() != null
                && texts(invites[0].requireView()).contains("Arjun Rao"));
    }

    /**
     * Searches the parent of referral_code_view, not the view itself, for the code text. It
     * returns null if that view is not laid out yet, so the caller's poll keeps going.
     */
    private static TextView codeView(View page) {
        View shareCode = page.findViewById(R.id.referral_code_view);
        View parent = shareCode == null ? null : (View) shareCode.getParent();
        return parent == null ? null : find(parent, "NEHA");
    }

    /**
     * A depth-first search that returns the first TextView, in child order, whose text starts with
     * the prefix. For a parent holding a label and then the code text, the label is tested first
     * and skipped if its text does not match.
     */
    private static TextView find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A call to the stand-in made by another device with the user's session (a friend's phone). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> call(String path, Accounts.User user, String query) throws Exception {
        // The query is appended after "?" as given, with no encoding, so callers pass ready-made
        // key=value text.
        HttpURLConnection call = (HttpURLConnection) new URL(backend.url() + path + "?" + query).openConnection();
        call.setRequestProperty("Authorization", "Bearer " + backend.accounts.token(user));
        // Statuses below 400 are read from the input stream and others from the error stream, so a
        // refusal is still parsed into a map rather than thrown.
        try (InputStreamReader in = new InputStreamReader(
                call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Map.class);
        }
    }
}
