/*
 * Opens the payment sheet with two linked accounts and a pay request whose payer is the second
 * one. It then finds the sheet's account list and checks that its adapter marks row 1 as selected.
 * The linked-account list and the pay request are static on the SDK classes. The test fills them
 * before launch, and tearDown empties them.
 */
package com.razorpay.upi.turbo_view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.razorpay.upi.PayRequest;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.turbo_view.adapter.VpaAccountAdapter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** UPI SDK, pay: the payment sheet opens with the pay request's payer account chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpiPaymentDialogViewTest {

    /**
     * The VPA address is "a" plus the number, so 2222 gives a2222@bank; each call builds a new
     * object.
     */
    private static UpiAccount account(String number) {
        return new Gson().fromJson("{\"account_number\":\"" + number + "\",\"ifsc\":\"UTIB0000001\",\"type\":\"bank_account\","
                + "\"bank_name\":\"Axis Bank\",\"bank_logo_url\":\"\",\"vpa\":{\"address\":\"a" + number + "@bank\"}}", UpiAccount.class);
    }

    /**
     * Searches the view tree depth-first and returns the first RecyclerView found, or null if
     * there is none.
     */
    private static RecyclerView recyclerIn(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recyclerIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }


    @After
    public void tearDown() {
        RazorpayTurboUI.payRequest = null;
        RazorpayUpi.linkedAccountsList.clear();
    }

    @Test
    public void payerAccountIsTheChosenRow() {
        RazorpayUpi.linkedAccountsList.clear();
        RazorpayUpi.linkedAccountsList.add(account("1111"));
        RazorpayUpi.linkedAccountsList.add(account("2222"));
        // An empty JSON object gives a PayRequest with every field at its default; only the payer
        // is set afterwards.
        PayRequest request = new Gson().fromJson("{}", PayRequest.class);
        // This account has the same fields as the second list entry but is a separate instance.
        request.setPayerUpiAccount(account("2222"));
        RazorpayTurboUI.payRequest = request;

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BottomSheetTransparentActivity.class)
                .putExtra("custom_view_class_name", "UpiPaymentDialogView");
        Robolectric.buildActivity(BottomSheetTransparentActivity.class, intent).setup().get();

        // The sheet is a dialog, so its views sit under the dialog's window, not the activity's.
        RecyclerView list = recyclerIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 1 is the second linked account, 2222, which is the payer.
        assertEquals(1, ((VpaAccountAdapter) list.getAdapter()).selectedPosition);
    }
}
