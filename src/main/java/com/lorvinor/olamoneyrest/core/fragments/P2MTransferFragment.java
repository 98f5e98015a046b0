/*
 * Lets a user enter an amount to pay a merchant, then hands off to an OTP screen. newInstance
 * packs the name, merchant id and source into arguments, and onCreateView reads them back. The
 * amount box always starts with a fixed prefix text. The text watcher keeps that prefix and parses
 * the text after it into the integer amount field, which onClick checks before replacing this
 * fragment. onActivityResult handles request code 304 and goes back when its boolean result extra
 * is true.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

public class P2MTransferFragment extends Fragment implements View.OnClickListener {

    private OlaClient client;
    private String name;
    private String merchantId;
    private Toolbar toolbar;
    /**
     * Whole-number amount taken from the input, and 0 while nothing valid is entered. onClick only
     * proceeds when it is above 0.
     */
    private int amount;
    private EditText amountInput;
    private TextView messageView;
    /**
     * Fixed prefix kept at the start of the amount box. The watcher measures the typed amount from
     * the end of this prefix.
     */
    private SpannableString hintText;
    private float strokeWidth;
    private BorderButtonLayout payButton;
    private float cornerRadius;
    private double walletBalance = 0;
    private OMSessionInfo sessionInfo;
    public static final String TAG = "P2MTransferFragment";
    private int source;

    /**
     * Throws IllegalArgumentException when the name or merchant id is null or empty, so no
     * fragment is built without both.
     */
    public static P2MTransferFragment newInstance(String name, String merchantId, int source) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(merchantId))
            throw new IllegalArgumentException("name and merchant Id are mandatory fields");
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("merchant_id", merchantId);
        // Only sources 100 and 101 are accepted; anything else falls back to 101
        bundle.putInt("source", source == 100 || source == 101 ? source : 101);
        P2MTransferFragment p2mTransferFragment = new P2MTransferFragment();
        p2mTransferFragment.setArguments(bundle);
        return p2mTransferFragment;
    }

    public void navigateBack() {
        requireActivity().getOnBackPressedDispatcher().onBackPressed();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View intentView = inflater.inflate(R.layout.p2m_transfer_layout, container, false);
        toolbar = intentView.findViewById(R.id.toolbar);
        messageView = intentView.findViewById(R.id.message_view);
        TextInputLayout amountLayout = intentView.findViewById(R.id.amount_layout);
        EditText payField = intentView.findViewById(R.id.pay_layout);
        amountInput = intentView.findViewById(R.id.amount_input);
        payButton = intentView.findViewById(R.id.pay_button);

        if (getArguments() != null) {
            name = getArguments().getString("name");
            merchantId = getArguments().getString("merchant_id");
            // The 0 default only applies if the key is missing. newInstance always writes 100 or
            // 101 here.
            source = getArguments().getInt("source", 0);
        }

        amountLayout.setHintAnimationEnabled(false);

        // When no name is given, the merchant id is shown in the pay field instead. If both are
        // empty, only a network message is shown and the pay field stays blank.
        if (TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(merchantId)) {
                name = merchantId;
                payField.setText(name);
            } else {
                Utils.showMessage(messageView, getString(R.string.wallet_no_network), 4000);
            }
        } else {
            payField.setText(name);
        }

        hintText = new SpannableString(getString(R.string.enter_amount));
        // The box starts holding just the prefix, with the cursor placed after it, so typing goes
        // in after the prefix.
        amountInput.setText(hintText);
        amountInput.setSelection(amountInput.getText().length());

        amountInput.addTextChangedListener(amountWatcher);
        amountInput.requestFocus();
        Utils.showKeyboard(getContext());
        payButton.setButtonClickListener(this);
        client = OlaClient.getInstance(getContext());
        sessionInfo = OMSessionInfo.getInstance();
        walletBalance = sessionInfo.getWalletBalance();
        // Converts dp to pixels with the screen density. For example, at density 2.0 the stroke is
        // 50 px and the corner radius is 24 px.
        strokeWidth = 25 * getResources().getDisplayMetrics().density;
        cornerRadius = 12 * getResources().getDisplayMetrics().density;
        return intentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 304 is handled here. Any other code goes straight to super.
        if (requestCode == 304) {
            boolean result = false;
            if (data != null) {
                if (data.hasExtra("RazorPay_Result")) {
                    result = data.getBooleanExtra("RazorPay_Result", false);
                    Toast.makeText(requireActivity(), result+": Result", Toast.LENGTH_SHORT).show();
                }
            }
            // The result stays false when there is no data or no RazorPay_Result extra, so the
            // screen is left only on an explicit true.
            if (result) {
                navigateBack();
            }
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == payButton.getButtonId()) {
            if (amount > 0) {
                // Adding the transaction to the back stack lets the back action return to this
                // amount screen from the OTP fragment.
                FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.dashboard_frag_layout,
                        P2MTransactionOtpFragment.newInstance(merchantId, name, source, amount));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                Utils.showMessage(messageView, getString(R.string.please_enter_amount), 4000);
            }
        }
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String amount = editable.toString();
            // Keep the prefix text in front of the entered amount
            if (!amount.startsWith(hintText.toString())) {
                amountInput.setText(hintText);
                amountInput.setSelection(amountInput.getText().length());
                return;
            }
            double enteredAmount = 0;
            if (amount.length() > hintText.length()) {
                amount = amount.substring(hintText.length());
                try {
                    // Text that is not a number, such as a lone ".", fails to parse and is treated
                    // as 0.
                    enteredAmount = Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                    OlaLog.d(TAG, e.getMessage(), e);
                    enteredAmount = 0;
                }
                if(enteredAmount>0){
                    payButton.setEnabled(true);
                    // The cast truncates the value. For example, "12.75" gives 12, and "0.5"
                    // enables the button but stores 0, so onClick then shows the enter-amount
                    // message.
                    P2MTransferFragment.this.amount = (int) enteredAmount;
                }
                else {
                    P2MTransferFragment.this.amount = 0;
                }
            } else {
                // Only the prefix is left, so the amount is cleared and the pay button is
                // disabled.
                P2MTransferFragment.this.amount = 0;
                payButton.setEnabled(false);
            }
        }

    };

}
