/*
 * Signs a user in on the StandIn backend, opens the P2P screen with the extras the wallet's P2P
 * tile passes, and submits a payee number with the Done action. It then appends the digits of 6000
 * one at a time to the amount field. The amount must keep only its first three digits, and the
 * screen's text must include the limit message.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.idle;
import static standin.StandIn.texts;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Send money takes whole rupees up to ₹5000: a digit that takes the amount past it is dropped and the limit is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SendMoneyLimitTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void amountsOverTheLimitAreCut() throws InterruptedException {
        StandIn.signIn(backend, "9876500071", "Kiran Shah");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), P2PActivity.class)
                .putExtra("type", RechargeTypeEnum.TYPE_P2P).putExtra("kyc_shown", true);
        // setup() takes the activity through create, start and resume, so its views exist for the
        // findViewById calls below.
        Activity p2p = Robolectric.buildActivity(P2PActivity.class, intent).setup().get();
        idle();
        EditText phone = p2p.findViewById(R.id.phoneInput);
        phone.setText("9876500072");
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        EditText amount = p2p.findViewById(R.id.amountInput);
        // Typed a digit at a time after the rupee sign: the fourth digit takes it past ₹5000.
        for (char digit : "6000".toCharArray()) amount.append(String.valueOf(digit));
        // Trace: "₹ 6", "₹ 60" and "₹ 600" are all within the limit. The last "0" would make 6000,
        // which is over 5000, so the text stays "₹ 600".
        assertEquals("₹ 600", amount.getText().toString());
        assertTrue(texts(p2p.getWindow().getDecorView()).contains("You can send up to ₹5000 at a time"));
    }
}
