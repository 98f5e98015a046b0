package com.lorvinor.customer.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.content.Intent;
import android.view.View;
import com.lorvinor.customer.R;
import com.lorvinor.customer.share.ui.activities.ChooseSharePassActivity;
import com.lorvinor.customer.share.ui.activities.SharePassPurchasedActivity;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** Share pass: the packages screen, opened over the main screen as the pass home opens it, lists the stand-in's packages for the city;
 * buying the one picked shows the pass bought, and the stand-in keeps it (a second is refused while it lasts). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SharePassBuyTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void buysTheFirstPackage() throws Exception {
        NewMainActivity main = StandIn.homeTabs(backend, "9811122233", "Meera");
        Intent intent = new Intent(main, ChooseSharePassActivity.class)
                .putExtra("pass_entry_source", "pass profile");
        ChooseSharePassActivity choose = Robolectric.buildActivity(ChooseSharePassActivity.class, intent).setup().get();
        View buy = choose.findViewById(R.id.pay_now);
        // Both parts must hold together, so the reads below see the loaded packages and not only
        // the button.
        waitFor(() -> buy.getVisibility() == View.VISIBLE && texts(choose.getWindow().getDecorView()).contains("10 rides"));
        String shown = texts(choose.getWindow().getDecorView());
        // Passing the screen text as the message prints everything shown when any of the three is
        // missing.
        assertTrue(shown, shown.contains("Up to 8 km") && shown.contains("Up to 15 km") && shown.contains("360"));

        // getNextStartedActivity removes each intent it returns, so the loop empties the main
        // screen's queue; the empty body is intended.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens the main screen started before
        }
        buy.performClick();
        // peek leaves the intent queued, so the get on the next line still returns it.
        waitFor(() -> shadowOf(choose).peekNextStartedActivity() != null);
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(SharePassPurchasedActivity.class.getName(), next.getComponent().getClassName());
        SharePassPurchasedActivity bought = Robolectric.buildActivity(SharePassPurchasedActivity.class, next).setup().get();
        String texts = texts(bought.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Your share pass is ready") && texts.contains("10 of 10 rides left"));

        ChooseSharePassActivity again = Robolectric.buildActivity(ChooseSharePassActivity.class, intent).setup().get();
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("Buy the next one once it ends"));
        assertFalse(again.findViewById(R.id.pay_now).isEnabled());
    }
}
