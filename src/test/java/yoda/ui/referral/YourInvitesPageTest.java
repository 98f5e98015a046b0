/*
 * Seeds the backend with one user whose referral code twenty friends apply, then opens
 * refer-and-earn from the menu and goes on to the invites list. Scrolling that list down is meant
 * to load the next page. An observer mirrors each insert and removal the adapter announces into a
 * copy of its items. If any notification carries the wrong start or count, the copy drifts from
 * the adapter's list and the final equality check fails. The single-element arrays let the waitFor
 * lambdas hand back the fragments they find.
 */
package yoda.ui.referral;

import static org.junit.Assert.assertEquals;
import static standin.StandIn.fromMenu;
import static standin.StandIn.idle;
import static standin.StandIn.openMain;
import static standin.StandIn.shown;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** "Your invites" with a full first page: scrolled down, it loads the next page, and the list is told of each row
 * (the progress row, the new invites) at the place where the adapter has it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class YourInvitesPageTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void theNextPageIsInsertedWhereItLands() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876534570", "Meera Iyer");
        // The code is read from the signed-in user's vouchers, so the friends below apply the real
        // code and the invite screen can be recognised by showing it.
        String code = StandIn.call(backend, user, "GET", "v4/coupon/user_vouchers", null).get("referral_code").getAsString();
        for (int i = 0; i < 20; i++) {
            // Each friend gets a distinct ten-digit number: i = 0 gives "9876534610" and i = 19
            // gives "9876534629".
            Accounts.User friend = backend.accounts.create("98765346" + (10 + i));
            friend.name = "Friend " + i;
            StandIn.call(backend, friend, "POST", "v4/user/apply_referral_code", "{\"referral_code\":\"" + code + "\"}");
        }
        FragmentActivity main = openMain();
        fromMenu(main, R.id.nav_refer_earn);
        Fragment[] page = new Fragment[1];
        // The lambda both finds the fragment and stores it in page[0]. The wait ends only once the
        // fragment's view exists and shows the code, so the click below reaches a loaded screen.
        waitFor(() -> (page[0] = shown(main, InviteReferralFragment.class)) != null && page[0].getView() != null
                && texts(page[0].requireView()).contains(code));
        idle();
        page[0].requireView().findViewById(R.id.action_see_all).performClick();
        YourInvitesFragment[] invites = new YourInvitesFragment[1];
        waitFor(() -> (invites[0] = shown(main, YourInvitesFragment.class)) != null && invites[0].getView() != null);
        YourInviteeReferralAdapter adapter = invites[0].getInviteeAdapter();
        // The copy starts from the items already present before the observer is registered, so it
        // mirrors only the changes that come later.
        List<Object> told = new ArrayList<>(adapter.getItems());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Copies the announced rows from the adapter's current list into the same place in
                // the copy. A start or count that does not match where the rows really are puts
                // the wrong items there or throws IndexOutOfBoundsException.
                told.addAll(start, adapter.getItems().subList(start, start + count));
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told.subList(start, start + count).clear();
            }
        });
        // Scrolling to position 19 brings the end of the first twenty rows into view, which is
        // what should start the next page's load.
        invites[0].getFragmentYourInvitesBinding().referralList.scrollToPosition(19);
        // The wait ends only when the adapter's list has reached 40 items.
        waitFor(() -> adapter.getItems().size() == 40);
        // The lists are equal only if every insert and removal was reported at the position where
        // the adapter actually made it.
        assertEquals(adapter.getItems(), told);
    }
}
