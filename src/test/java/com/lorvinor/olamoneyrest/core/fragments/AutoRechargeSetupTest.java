/*
 * Checks the auto-recharge setup fragment when it opens with amounts in paise. The card section
 * subtitle must be visible at once, and opening the target amount must show 400 rupees. The
 * fragment is added to a themed AppCompat host with commitNow, and the main looper is run before
 * its views are read.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.WalletSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Wallet auto-recharge set-up opened with a target (in paise): the card step asks for a card, and editing shows the target in rupees. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoRechargeSetupTest {

    @Test
    public void storedTargetOpensAtTheCardStep() {
        // The session is started without signing in; only what the setup screen shows is checked.
        WalletSession.start(ApplicationProvider.getApplicationContext());
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = host.setup().get();
        // As the switch's TURN ON sends it: threshold 200 and target 400 rupees.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AutoRechargeSetupFragment.newInstance(20000, 40000, 0, null, 0))
                .commitNow();
        // Lets work the fragment posted at start run before its views are read.
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.card_section_subtitle).getVisibility());

        // Tapping the header opens the target for editing and fills the amount input.
        activity.findViewById(ViewIds.target_amount_header).performClick();
        String shown = ((TextView) activity.findViewById(ViewIds.amountInput)).getText().toString();
        // Non-digits are stripped, so "₹400" becomes "400", but "₹400.00" would become "40000" and
        // fail; 40000 paise divided by 100 is 400, with no paise shown.
        assertEquals("400", shown.replaceAll("\\D", ""));
    }
}
