/*
 * Builds a bank list adapter over three banks and drives its filter directly, calling
 * performFiltering and then publishResults as the filter framework would. A query that matches the
 * start of one name in a different case must leave only that bank. That first pass must also
 * report one load start through the listener. An empty query must bring all three banks back.
 */
package com.razorpay.upi.turbo_view.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.razorpay.upi.Bank;
import com.razorpay.upi.turbo_view.BankListListener;
import com.razorpay.upi.turbo_view.model.ModelBank;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** UPI SDK, link a bank: the bank search keeps names that start with the query, any case; an empty query shows all. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BankFilterTest {

    /**
     * Counts onLoadStart calls that the adapter makes through the listener.
     */
    private int loads;

    @Test
    public void searchMatchesNamePrefixIgnoringCase() {
        ArrayList<ModelBank> banks = new ArrayList<>();
        // "First State" contains "State" but does not start with it, which shows that matching is
        // by prefix only.
        for (String name : new String[] {"State Bank", "First State", "Axis"}) {
            banks.add(new ModelBank(new Bank(name, null, name, true, null)));
        }
        BankListAdapter adapter = new BankListAdapter(banks, new BankListListener() {
            public void onBanksLoaded(List<ModelBank> list) { }
            public void onLoadStart() { loads++; }
            public void onBankSelected(ModelBank bank, Boolean isPopular) { }
            public void onError(com.razorpay.upi.Error error) { }
        });
        BankFilter filter = (BankFilter) adapter.getFilter();

        // "sTA" differs in case from the "Sta" in "State Bank".
        filter.publishResults("sTA", filter.performFiltering("sTA"));
        assertEquals(1, adapter.getItemCount());
        assertEquals("State Bank", adapter.filteredBanks.get(0).getName());
        // The first filter pass reports exactly one load start.
        assertEquals(1, loads);

        // An empty query restores the full list of three banks.
        filter.publishResults("", filter.performFiltering(""));
        assertEquals(3, adapter.getItemCount());
    }
}
