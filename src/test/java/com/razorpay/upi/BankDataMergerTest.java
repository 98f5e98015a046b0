/*
 * Calls BankDataMerger.onSuccess directly with an empty bank list and with a null one, each time
 * holding one parsed account, and records what reaches the callback. A success adds the list size
 * and a failure adds -1, so two 1s mean both cases returned the account.
 */
package com.razorpay.upi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.google.gson.Gson;
import com.razorpay.upi.model.BankList;
import com.razorpay.upi.networklayer.BankListApi;
import com.razorpay.upi.networklayer.BankListApiManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Retrofit;

/** UPI SDK accounts: a bank list that comes back empty, or with no body, still returns the accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BankDataMergerTest {

    @Test
    public void emptyOrMissingBankListStillReturnsTheAccounts() {
        // One account with a masked number, IFSC and VPA address, parsed with Gson just as a
        // response body would be.
        UpiAccount account = new Gson().fromJson("{\"account_number\":\"XXXX1234\",\"ifsc\":\"UTIB0000001\","
                + "\"vpa\":{\"address\":\"9876500033@bank\"}}", UpiAccount.class);
        List<Integer> returned = new ArrayList<>();
        // The callback records result sizes in order, with -1 standing for a failure.
        Callback<List<UpiAccount>> callback = new Callback<List<UpiAccount>>() {
            public void onSuccess(List<UpiAccount> result) { returned.add(result.size()); }
            public void onFailure(Error error) { returned.add(-1); }
        };
        // Retrofit points at the loopback address only so the merger can be built with a real
        // BankListApiManager.
        BankListApiManager api = new BankListApiManager(
                new Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(BankListApi.class));

        // The case of a body with an empty data array.
        new BankDataMerger(api, new ArrayList<>(List.of(account)), callback)
                .onSuccess(new Gson().fromJson("{\"data\":[]}", BankList.class));
        // The case of a missing body, passed as null.
        new BankDataMerger(api, new ArrayList<>(List.of(account)), callback).onSuccess(null);

        // [1, 1] in this order: the empty case and the null case each returned the single account
        // as a success.
        assertEquals(List.of(1, 1), returned);
    }
}
