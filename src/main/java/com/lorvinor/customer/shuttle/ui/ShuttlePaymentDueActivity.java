/*
 * Shows how much a shuttle rider owes and offers one button whose action depends on the "mode"
 * extra. In "ask_recharge" mode the button opens MainActivity with shuttle and wallet flag extras.
 * Any other mode asks the app component's payment service for a payment. onCreate sets up a tiled
 * edge background, binds views, then reads the extras and wires listeners. The payment result
 * comes back through paymentCallback, which shows a success or error dialog; both dialogs use the
 * same OK-button layout. The screen finishes itself whenever it is stopped and is not already
 * finishing.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shuttle.model.PaymentDueResponse;
import com.lorvinor.customer.ui.MainActivity;
import yoda.analytics.Analytics;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShuttlePaymentDueActivity extends FragmentActivity implements View.OnClickListener {

    private Button rechargeButton;
    private TextView dueAmountText;
    private TextView dueAmountMessage;
    /**
     * Read from the "mode" extra with a default of "", so the equals checks in readArguments and
     * onClick never see null.
     */
    private String mode;
    /**
     * Taken from the application in onCreate; only its payment service is used, in onClick.
     */
    private AppComponent paymentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentManager = ((OlaApp) getApplication()).getAppComponent();
        setContentView(R.layout.fragment_shuttle_payment_due);

        // tiled edge pattern drawable
        Bitmap bitmap = BitmapFactory
                .decodeResource(this.getResources(), 2131233718);

        // Only the X axis repeats, so the bitmap is tiled across the width of the edge view;
        // dithering smooths colour banding on low-depth screens.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        bitmapDrawable.setDither(true);
        findViewById(R.id.payable_amount_edge).setBackgroundDrawable(bitmapDrawable);

        // Order matters: readArguments writes into rechargeButton, dueAmountText and
        // dueAmountMessage, and setListeners registers on rechargeButton, so the views must be
        // bound first.
        bindViews();
        readArguments(getIntent().getExtras());
        setListeners();
    }

    private void bindViews() {
        rechargeButton = (Button) findViewById(R.id.recharge_button);
        dueAmountText = (TextView) findViewById(R.id.due_amount_text);
        dueAmountMessage = (TextView) findViewById(R.id.due_amount_message);
    }

    private void setListeners() {
        rechargeButton.setOnClickListener(this);

        // setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void readArguments(Bundle arguments) {
        // Missing keys fall back to "". The button label changes only for the two known modes; for
        // any other mode the layout's own label stays. For example, pending_amt "120" is shown as
        // the rs_symbol string followed directly by "120".
        mode = arguments.getString("mode", "");
        if (mode.equals("ask_recharge")) {
            rechargeButton.setText(R.string.add_money);
        } else if (mode.equals("pay_now")) {
            rechargeButton.setText(R.string.pay_now);
        }
        dueAmountText.setText(getResources().getString(R.string.rs_symbol) + arguments
                .getString("pending_amt", ""));
        dueAmountMessage.setText(arguments.getString("footer_txt", ""));
    }

    /**
     * Sends one event under the category "Shuttle pay due". Its map uses that same category as the
     * key and the event name as the value, e.g. {"Shuttle pay due": "add money"}.
     */
    private void trackEvent(String event) {
        HashMap<String, String> map = new HashMap<>();
        String category = "Shuttle pay due";
        map.put(category, event);
        Analytics.trackEvent(category, map);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.recharge_button) {
            trackEvent("add money");
            // In ask_recharge mode the screen hands off to MainActivity and finishes, so back does
            // not return here. Every other mode, including "" or an unknown value, requests a
            // payment, and that path records both "add money" and "pay now".
            if (mode.equals("ask_recharge")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("is_shuttle_flow", true);
                intent.putExtra("SHOW_OLA_MONEY", true);
                startActivity(intent);
                finish();
            } else {
                trackEvent("pay now");
                // Only a weak reference goes to the service; the paymentCallback field holds the
                // strong one, so the callback stays reachable as long as this activity is.
                paymentManager.getPaymentService()
                        .requestPayment(new WeakReference<ResultCallback>(paymentCallback));
            }
        }
    }

    // ============================ PAYMENT CALLBACK ============

    // Payment response callback
    private ResultCallback paymentCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object object) {
            // The result can arrive after the activity has begun finishing, for example after
            // onStop called finish, so no dialog is shown on a closing window.
            if (isFinishing()) {
                return;
            }

            PaymentDueResponse paymentDueResponse = (PaymentDueResponse) object;
            // Success needs a non-null response, a status of exactly "SUCCESS", and non-null
            // details. Anything else shows the generic error dialog and records a "Pay now"
            // failure with code 200.
            if (paymentDueResponse != null && paymentDueResponse.getStatus()
                    .equals("SUCCESS")) {
                PaymentDueResponse.PaymentDueDetails resp = paymentDueResponse.getResponse();
                if (resp != null) {
                    // Show success dialog
                    showSuccessDialog(resp.getTitle(), resp.getText());
                } else {
                    // Show failure dialog
                    showErrorDialog(getString(R.string.connection_time_out_error_title),
                            getString(R.string.generic_failure_desc));
                    ShuttleAnalytics.track("Pay now", "NA",
                            200, true, getString(R.string.generic_failure_desc));
                }
            } else {
                // Show failure dialog
                showErrorDialog(getString(R.string.connection_time_out_error_title),
                        getString(R.string.generic_failure_desc));
                ShuttleAnalytics.track("Pay now", "NA", 200,
                        true, getString(R.string.generic_failure_desc));
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Same guard as onSuccess, so a late failure does not open a dialog while the activity
            // is finishing.
            if (isFinishing()) {
                return;
            }
            // log the error
            OLog.log("Payment Response call failed" + throwable.getMessage());
            // Show failure dialog
            showErrorDialog(getString(R.string.connection_time_out_error_title),
                    getString(R.string.generic_failure_desc));
            // Unlike the failures in onSuccess, which report 200, this error code comes from the
            // throwable through ShuttleAnalytics.errorCode.
            ShuttleAnalytics.track("Pay now", "NA",
                    ShuttleAnalytics.errorCode(throwable), true,
                    getString(R.string.generic_failure_desc));
        }
    };

    // ============================ PAYMENT CALLBACK END ============

    @Override protected void onStop() {
        super.onStop();
        // Any stop that is not already a finish, such as the user leaving the app, closes this
        // screen, so it is not brought back later.
        if (!isFinishing()) {
            finish();
        }
    }

    // ============================ Alert dialogs begin ============

    // shows dialog with single ok button

    // pass the header text and message to be displayed on the dialog
    public void showErrorDialog(String header, String message) {

        // Layout inflater to retrieve the dialog views
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the dialog becomes the container once setView is
        // applied.
        View layout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        // setup the alert builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(layout);
        // Get the alert dialog
        final AlertDialog dialog = builder.create();

        // extract the views
        TextView headerTextView = (TextView) layout.findViewById(R.id.item_header);
        TextView messageTextView = (TextView) layout.findViewById(R.id.item_message);

        // update the views
        headerTextView.setText(header);
        messageTextView.setText(message);

        // find the ok button
        layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Back presses and outside touches are ignored, so the OK button is the only way to close
        // the dialog.
        dialog.setCancelable(false);
        // show the dialog
        dialog.show();
    }

    // pass the header text and message to be displayed on the dialog
    public void showSuccessDialog(String header, String message) {

        // Layout inflater to retrieve the dialog views
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built the same way as showErrorDialog; the only difference is what OK does.
        View layout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        // setup the alert builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(layout);
        // Get the alert dialog
        final AlertDialog dialog = builder.create();

        // extract the views
        TextView headerTextView = (TextView) layout.findViewById(R.id.item_header);
        TextView messageTextView = (TextView) layout.findViewById(R.id.item_message);

        // update the views
        headerTextView.setText(header);
        messageTextView.setText(message);

        // find the ok button
        layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Dismisses first, then leaves this screen through back, so a successful payment
                // returns the user to the previous screen.
                ShuttlePaymentDueActivity.this.onBackPressed();
            }
        });

        dialog.setCancelable(false);
        // show the dialog
        dialog.show();
    }

    // ============================ Alert dialogs end ============
}
