/*
 * Checks that prefetched bank accounts come back sorted by the banks' numeric priority, not by the
 * order the banks answer. The test starts a prefetch for two banks, then feeds each bank's result
 * through the manager's private fetch callback, which it reaches by reflection. It then reads the
 * accounts-with-PIN list that the success callback delivers. The manager is a shared singleton, so
 * its data is reset after each test.
 */
package com.razorpay.upi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import com.google.gson.Gson;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Prefetched accounts come back in the banks' priority order, priority 2 before priority 10. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefetchManagerTest {

    /**
     * Runs after each test so prefetched data held by the singleton does not carry into later
     * tests.
     */
    @After
    public void reset() {
        PrefetchManager.INSTANCE.resetData();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void accountsSortedByNumericPriority() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Priorities are strings, and as text "10" sorts before "2", so the expected order holds
        // only if they are compared as numbers.
        PrefetchData data = new Gson().fromJson("{\"banks\":[{\"priority\":\"10\",\"iin\":\"B10\",\"display_name\":\"Ten\"},"
                + "{\"priority\":\"2\",\"iin\":\"B2\",\"display_name\":\"Two\"}]}", PrefetchData.class);
        List<String> order = new ArrayList<>();
        PrefetchManager.prefetchAndLinkAccounts(data, false, activity, new Callback<AllAccounts>() {
            public void onSuccess(AllAccounts result) {
                // Clearing first keeps only the most recent list if success is delivered more than
                // once.
                order.clear();
                for (Object account : result.getAccountsWithPinSet()) order.add(((BankAccount) account).getAccountNumber());
            }
            public void onFailure(Error error) { order.add(error.getErrorCode()); }
        });
        // The banks answer in the order asked, through the SDK's fetch callback.
        Constructor<?> fetched = Class.forName("com.razorpay.upi.PrefetchManager$FetchBankCallback")
                .getDeclaredConstructor(Activity.class, int.class, int.class);
        // The callback's constructor is not accessible from here, so access is forced before it is
        // called.
        fetched.setAccessible(true);
        // B10 answers first with index 0 and B2 answers second with index 1, so the arrival order
        // is the reverse of the expected result.
        for (String bank : new String[] {"B10", "B2"}) {
            ArrayList<BankAccount> items = new ArrayList<>();
            items.add(new BankAccount("ba_" + bank, "IFSC0001", null, "XXXX" + bank, "Kiran", null,
                    new Bank(bank, "", bank, false, null)));
            ((Callback<BankAccounts>) fetched.newInstance(activity, bank.equals("B10") ? 0 : 1, 0))
                    .onSuccess(new BankAccounts(items));
        }
        // Account numbers are "XXXX" plus the bank id, so this asserts that B2 (priority 2) comes
        // before B10 (priority 10); a failure code in the list would also fail it.
        assertEquals(List.of("XXXXB2", "XXXXB10"), order);
    }
}
