/*
 * Tests the account rank store. After all saved accounts are removed, an account added earlier
 * must not come back in the map that init returns. Incrementing the rank of an account with no VPA
 * must add nothing. The manager is a singleton, so its private instance field is nulled by
 * reflection around each test, which makes getInstance build a new one.
 */
package com.razorpay.upi.turbo_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.razorpay.upi.UpiAccount;
import java.lang.reflect.Field;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** UPI SDK, account order: saved accounts are ranked in the stored map; clearing it clears them for good. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UPIAccountRankManagerTest {

    private UPIAccountRankManager manager;

    @Before
    public void setUp() throws Exception {
        // Calling tearDown first also drops any instance left by an earlier test class.
        tearDown();
        manager = UPIAccountRankManager.Companion.getInstance(ApplicationProvider.getApplicationContext());
        // Stored accounts outlive the instance, so they are cleared explicitly before init loads
        // them.
        manager.removeAllSavedAccounts();
        manager.init();
    }

    @After
    public void tearDown() throws Exception {
        Field instance = UPIAccountRankManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static UpiAccount account(String number, String vpa) {
        // A null vpa writes JSON null for the address, which gives an account whose VPA has no
        // address.
        return new Gson().fromJson("{\"account_number\":\"" + number + "\",\"ifsc\":\"UTIB0000001\",\"pinLength\":4,"
                + "\"vpa\":{\"address\":" + (vpa == null ? "null" : "\"" + vpa + "\"") + "}}", UpiAccount.class);
    }

    @Test
    public void clearedAccountsDoNotComeBack() {
        manager.addNewAccount(account("1111", "one@bank"));
        manager.removeAllSavedAccounts();
        manager.addNewAccount(account("2222", "two@bank"));

        // Keys join the account number and IFSC with an underscore, so 2222 and UTIB0000001 give
        // "2222_UTIB0000001".
        HashMap<String, UPIAccountMetaData> saved = manager.init();
        // The key set is the failure message, so a 1111 entry that came back would be visible.
        assertEquals(saved.keySet().toString(), 1, saved.size());
        assertTrue(saved.containsKey("2222_UTIB0000001"));
    }

    @Test
    public void usingAnAccountWithoutVpaChangesNothing() {
        manager.incrementRank(account("3333", null));

        // A new manager on cleared storage starts empty, so any entry here came from the
        // increment.
        assertTrue(manager.init().isEmpty());
    }
}
