package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.preference.PreferenceManager;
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

/** The utility bill screen (an electricity recent's): the bill fetched for the number fills the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class UtilityBillDetailsTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
        // This screen fetches on the wallet's v4 path; the stand-in's fetch answers it.
        backend.on("olamoney/v4/servicePayments/utility/fetchUtilityBill", backend.route("mobile/v1/servicePayments/utility/fetchUtilityBill"));
    }

    @Test
    public void theFetchedBillIsShown() throws Exception {
        StandIn.signIn(backend, "9876500065", "Kiran Rao");
        // The wallet, whose dashboard lists the recents, is opened first.
        SendMoneyTest.friendSends(backend, "9876500062", "9876500065", 500);
        StandIn.walletFromMenu("₹500");
        // The biller as the wallet's operator list stores it.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .putString("operators_cache_json", "{\"electricityOperators\":[{\"operator\":\"ELEC01\",\"operatorName\":\"City Power\"}]}")
                .commit();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UtilityActivity.class)
                .putExtra("type", RechargeTypeEnum.TYPE_ELECTRICITY).putExtra("providerName", "ELEC01")
                .putExtra("account_number", "12345678");
        Activity screen = Robolectric.buildActivity(UtilityActivity.class, intent).setup().get();
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("Kiran Rao"));
        // The bill allows no part payment, so its note stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.partial_payment_text).getVisibility());
    }
}
