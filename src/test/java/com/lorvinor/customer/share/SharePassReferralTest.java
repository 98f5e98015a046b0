package com.lorvinor.customer.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.lorvinor.customer.R;
import com.lorvinor.customer.share.ui.activities.ChooseSharePassActivity;
import com.lorvinor.customer.share.ui.fragments.ReferralVerificationFragment;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** Share pass: a referral code applied on the packages screen and then cleared goes no further; the pass bought after
 * is sent to the stand-in as a plain purchase, not flagged as a referral. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SharePassReferralTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void aClearedReferralCodeIsNotSentWithThePurchase() throws Exception {
        // The purchases as the stand-in gets them: the coupon and the referral flag of each.
        List<Map<String, String>> purchases = Collections.synchronizedList(new ArrayList<>());
        // Taken before the on call below, so the new handler can delegate every request to it.
        Backend.Handler purchase = backend.route("v3/share_pass/purchase");
        backend.on("v3/share_pass/purchase", request -> {
            Map<String, String> sent = new HashMap<>();
            sent.put("package_id", request.param("package_id"));
            sent.put("coupon_code", request.param("coupon_code"));
            sent.put("is_referral_code", request.param("is_referral_code"));
            // The list is a synchronized one because the handler adds to it while the test reads
            // it.
            purchases.add(sent);
            return purchase.handle(request);
        });

        NewMainActivity main = StandIn.homeTabs(backend, "9811122244", "Ravi");
        Intent intent = new Intent(main, ChooseSharePassActivity.class)
                .putExtra("pass_entry_source", "pass profile");
        ChooseSharePassActivity choose = Robolectric.buildActivity(ChooseSharePassActivity.class, intent).setup().get();
        View buy = choose.findViewById(R.id.pay_now);
        TextView action = choose.findViewById(R.id.referral_action_text);
        // A disabled button would make the later click do nothing, so the wait also requires it to
        // be enabled.
        waitFor(() -> buy.getVisibility() == View.VISIBLE && buy.isEnabled()
                && texts(choose.getWindow().getDecorView()).contains("10 rides"));
        // The label is compared trimmed, so surrounding whitespace does not matter.
        assertEquals("Apply here", action.getText().toString().trim());

        // Apply here: the code sheet over the packages; the stand-in takes FRIEND25 as a referral code.
        action.performClick();
        // The lookup below finds the sheet only if the app adds it under its class's simple name.
        String tag = ReferralVerificationFragment.class.getSimpleName();
        waitFor(() -> {
            Fragment sheet = choose.getSupportFragmentManager().findFragmentByTag(tag);
            // The sheet's view must exist as well, because the next lines search inside it.
            return sheet != null && sheet.getView() != null;
        });
        View sheet = choose.getSupportFragmentManager().findFragmentByTag(tag).getView();
        ((EditText) sheet.findViewById(R.id.enter_referral)).setText("FRIEND25");
        sheet.findViewById(R.id.apply).performClick();
        // The missing tag shows that the sheet was dismissed. The label turning to "Clear" shows
        // that the code was accepted.
        waitFor(() -> choose.getSupportFragmentManager().findFragmentByTag(tag) == null
                && "Clear".equals(action.getText().toString().trim()));
        String shown = texts(choose.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Referral code applied"));

        // Clear: the code is dropped, and the screen offers to apply one again.
        action.performClick();
        waitFor(() -> "Apply here".equals(action.getText().toString().trim()) && buy.isEnabled());
        // Applying and clearing the code must not have reached the purchase path.
        assertTrue(purchases.isEmpty());

        buy.performClick();
        // The list was empty before the tap, so its first entry is this purchase.
        waitFor(() -> !purchases.isEmpty());
        Map<String, String> sent = purchases.get(0);
        assertNull("a cleared code was sent with the purchase: " + sent, sent.get("coupon_code"));
        // The flag is compared as the string "false", so a request that carried no flag at all
        // also fails here.
        assertEquals("the purchase went out flagged as a referral after the code was cleared: " + sent,
                "false", sent.get("is_referral_code"));
    }
}
