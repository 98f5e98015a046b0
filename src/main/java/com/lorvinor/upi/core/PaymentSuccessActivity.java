/*
 * Shows a collect payment's success summary from its Intent extras: merchant, amount rounded up to
 * whole units, gateway transaction id and the current time. Closing the screen, either from the
 * done button or at once when merchant or amount is missing, leads to onDestroy. There, the
 * success result is reported through the callback stored in RestManager, and RestManager is then
 * released.
 */
package com.lorvinor.upi.core;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dortedex.axismerchantsdk.AxisUpi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import com.lorvinor.upi.R;
import com.lorvinor.upi.rest.RestManager;

/**
 * Activity to show the collect success result.
 */
public class PaymentSuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Raw transaction response from the extras, kept for onDestroy to build the success Intent;
     * when it is null, no success is reported.
     */
    private HashMap<String, String> response;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpa_payment_success);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView merchantView = (TextView) findViewById(R.id.merchant_name);
        TextView amountView = (TextView) findViewById(R.id.amount);
        TextView transactionIdView = (TextView) findViewById(R.id.transaction_id);
        TextView timeTextView = (TextView) findViewById(R.id.time_text);
        TextView buttonText = (TextView) findViewById(R.id.done_button);
        setSupportActionBar(toolbar);
        String merchantName = null;
        String amount = null;
        String transactionId = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            response = (HashMap<String, String>) bundle.getSerializable("response_hashmap");
            merchantName = bundle.getString("merchant_name");
            amount = bundle.getString("amount");
            // Shows "---" when there is no response map; a map without gatewayTransactionId gives
            // null.
            transactionId = response == null ? "---" : response.get("gatewayTransactionId");
        }
        if (!TextUtils.isEmpty(merchantName) && !TextUtils.isEmpty(amount)) {
            // An unparseable amount stays 0; otherwise ceil then int cast, so "12.30" shows 13 and
            // "12" shows 12.
            double amountValue = 0;
            try {
                amountValue = Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                //do-nothing
            }
            merchantView.setText(merchantName);
            amountView.setText(String.valueOf((int) Math.ceil(amountValue)));
            transactionIdView.setText(transactionId);
            showTransactionTime(timeTextView);
            buttonText.setOnClickListener(this);
        } else {
            // With no merchant or amount, the screen closes at once; onDestroy still reports
            // success if a response map was present.
            finishWithResponse();
        }
    }

    private void showTransactionTime(TextView view) {
        Calendar calendar = Calendar.getInstance();
        // Formats the device's time when the screen opens, not a time from the response, as day,
        // short English month, two-digit year and 12-hour clock with AM/PM.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM,yy hh:mm a", Locale.ENGLISH);
        view.setText(formatter.format(calendar.getTimeInMillis()));
    }

    @Override
    public void onClick(View view) {
        finishWithResponse();
    }

    /**
     * Closes the screen; onDestroy reports success, once, through the callback held by RestManager.
     */
    private void finishWithResponse() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only a closing screen reports and releases; one recreated on a configuration change is still in use.
        if (isFinishing()) {
            TransactionHandler.Callback callback = RestManager.getInstance().getCallback();
            if (callback != null && response != null) {
                callback.onSuccess(TransactionHandler.Action.COLLECT_TRANSACTION_INITIATE,
                        AxisUpi.getIntentTransactionResponse(response));
            }
            RestManager.getInstance().release();
        }
        super.onDestroy();
    }
}
