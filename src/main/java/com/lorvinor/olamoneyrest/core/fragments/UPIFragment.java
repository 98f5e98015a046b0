/*
 * Collects a UPI address for a fixed amount and hands it to UpiCollectRequest, acting as that
 * request's UpiCollectView. The amount and promo code arrive through the argument bundle, are read
 * back in onCreateView and shown on the pay button, which is enabled only while the input looks
 * like text@text. Each press of pay builds a fresh UpiCollectRequest from the current input and
 * sends it. The callback methods here are what that request can use to show or hide progress, show
 * errors and start polling. Polling is not done locally but announced as a PollEvent on the
 * default EventBus.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.events.PollEvent;
import com.lorvinor.olamoneyrest.core.facilitators.UpiCollectRequest;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

public class UPIFragment extends Fragment implements View.OnClickListener, UpiCollectRequest.UpiCollectView {
    public static final String TAG = "UPIFragment";
    private Toolbar toolbar;
    private AppCompatEditText amountInput;
    private Button payButton;
    private AppCompatTextView statusText;
    private ProgressDialog progressDialog;

    private float amount;
    private String promoCode;
    private UpiCollectRequest paymentFacilitator;

    /**
     * Enables pay only when the whole input is at least one character, an @, then at least one
     * more character, because String.matches must match the full text; "name@bank" enables the
     * button and "name@" disables it.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            payButton.setEnabled(editable.toString().matches(".+@.+"));
        }
    };

    public UPIFragment() {
        // Empty constructor
    }

    /**
     * Create a new instance of UPIFragment
     *
     * @param amount    Amount passed by parent if any
     * @param promoCode promo code passed by parent if any
     * @return new instance of UPIFragment
     */
    public static UPIFragment newInstance(float amount, String promoCode) {
        // The keys written here must match the ones read back in onCreateView; values go through
        // the argument bundle rather than fields so they are still there when the fragment is
        // recreated.
        Bundle args = new Bundle();
        args.putFloat("amount", amount);
        args.putString("promo_code", promoCode);
        UPIFragment fragment = new UPIFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showProgress() {
        // The null check turns this into a no-op once onDestroyView has cleared the dialog, so a
        // callback arriving after the view is gone does not touch it.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean isViewActive() {
        // Reports true only while the fragment is attached to an activity, letting the caller skip
        // UI work after detach.
        return isAdded();
    }

    @Override
    public void startPolling(String transactionId, long pollingDuration, long pollingInterval) {
        // Hands the transaction id, total duration and interval to whichever EventBus subscriber
        // handles PollEvent; this fragment does no polling itself.
        PollEvent pollEvent = new PollEvent(transactionId, pollingDuration, pollingInterval);
        EventBus.getDefault().post(pollEvent);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showError(String errorMsg) {
        // Shows the message in the status text for 3000 ms through Utils.showTimedMessage.
        Utils.showTimedMessage(statusText, errorMsg, 3000L);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragmentUpi, container, false);
        toolbar = v.findViewById(ViewIds.toolbar);
        amountInput = v.findViewById(ViewIds.vpaInput);
        payButton = v.findViewById(ViewIds.payButton);
        statusText = v.findViewById(ViewIds.errorText);
        // Without arguments, amount stays 0 and promoCode stays null, and those are the values the
        // pay button label and the request receive.
        if (getArguments() != null) {
            Bundle args = getArguments();
            amount = args.getFloat("amount");
            promoCode = args.getString("promo_code");
        }
        // The watcher reads payButton, so payButton must already be bound when the listener is
        // attached.
        amountInput.addTextChangedListener(amountWatcher);
        payButton.setText(getString(StringIds.payAmount, Utils.formatDecimalString(String.valueOf(amount))));
        payButton.setOnClickListener(this);
        // A new dialog is made for each view; it cannot be cancelled by the user, so only
        // hideProgress or onDestroyView dismisses it.
        progressDialog = new ProgressDialog(getContext(), StyleRes.progressDialogTheme);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), ResourceIdTable.progressIndicator));
        progressDialog.setCancelable(false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar becomes the action bar only when the host is an AppCompatActivity; any other
        // host leaves it as a plain view.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) (getActivity())).setSupportActionBar(toolbar);
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the reference is cleared; after this, showProgress and
        // hideProgress do nothing until a new view creates a new dialog.
        hideProgress();
        progressDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.payButton) {
            // A new request is built on every press from the current input text, replacing any
            // earlier one held in paymentFacilitator.
            paymentFacilitator = new UpiCollectRequest(amountInput.getText().toString(), amount, promoCode, this);
            paymentFacilitator.sendCollectRequest();
        }
    }
}
