/*
 * Loads the wallet's account summary each time the fragment resumes and turns it into wallet and
 * outstanding balances, which drive two buttons that stay disabled until the reply arrives. While
 * resumed, the fragment is registered as an auth change listener. A fresh token from the host's
 * authorize round is stored on the client and the balances are fetched again, and a 630 failure
 * stays quiet because that round is expected to follow. Button taps and the one-off start payment
 * request all leave through EventBus events that carry the parsed balances.
 */
package com.lorvinor.customer.olamoney;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthListener;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.customer.ui.events.ShowAmountEvent;
import com.lorvinor.customer.ui.events.ShowPaymentEvent;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * The credit offer: the wallet balance and the credit due, from the wallet's account summary. Pay dues opens the
 * credit amount screen, Add money the wallet amount screen; with "start_payment" the wallet amount screen opens as
 * soon as the balances are in. The balances are asked for again once the host's authorize round gives a token.
 */
public class OfferFragment extends Fragment implements OlaMoneyCallback, AuthListener {

    public static final String TAG = OfferFragment.class.getSimpleName();

    private TextView message;
    private Button payDues;
    private Button addMoney;
    /**
     * Kept in a field so that onPause removes the very reference onResume registered.
     */
    private WeakReference<AuthListener> authListener;

    public static OfferFragment newInstance(boolean subscribed, boolean startPayment) {
        Bundle args = new Bundle();
        args.putBoolean("subscribed", subscribed);
        args.putBoolean("start_payment", startPayment);
        OfferFragment fragment = new OfferFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ola_credit, container, false);
        ((TextView) view.findViewById(R.id.credit_header)).setText(getArguments() != null
                && getArguments().getBoolean("subscribed") ? R.string.credit_offer_subscribed : R.string.ola_credit);
        message = view.findViewById(R.id.credit_message);
        message.setText(R.string.loading);
        view.findViewById(R.id.credit_amount).setVisibility(View.GONE);
        payDues = view.findViewById(R.id.credit_primary);
        payDues.setText(R.string.credit_pay_dues);
        addMoney = view.findViewById(R.id.credit_secondary);
        addMoney.setText(R.string.add_money);
        payDues.setEnabled(false);
        addMoney.setEnabled(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before the fetch, so an authorize round that the fetch's 630 failure
        // waits on can still call back here.
        authListener = new WeakReference<>(this);
        OlaClient.getInstance(requireContext()).addAuthChangeListener(authListener);
        // Each resume fetches again, so coming back to this fragment shows current balances.
        OlaClient.getInstance(requireContext()).fetchBalance(this, new VolleyTag(null, TAG, null));
    }

    @Override
    public void onPause() {
        OlaClient.getInstance(requireContext()).removeAuthChangeListener(authListener);
        super.onPause();
    }

    /**
     * The token is set on the client before the second fetch, so that fetch runs with it.
     */
    @Override
    public void onAuthSuccess(AuthToken token) {
        if (isAdded()) {
            OlaClient client = OlaClient.getInstance(requireContext());
            client.setAccessToken(token.getAccessToken());
            client.fetchBalance(this, new VolleyTag(null, TAG, null));
        }
    }

    @Override
    public void onAuthFailure(AuthError error) {
        if (isAdded()) {
            message.setText(R.string.something_went_wrong);
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded() || !(response.data instanceof AccountSummary)) {
            return;
        }
        AccountSummary summary = (AccountSummary) response.data;
        // Both balances default to 0 when the summary has no balances list or lacks a cash or
        // outstanding entry. The amounts are truncated to int, so 250.75 shows as 250.
        int wallet = 0;
        int due = 0;
        if (summary.getBalances() != null) {
            for (Balance balance : summary.getBalances()) {
                if ("cash".equals(balance.getName())) {
                    wallet = (int) balance.getAmount();
                } else if ("outstanding".equals(balance.getName())) {
                    due = (int) balance.getAmount();
                }
            }
        }
        final int walletBalance = wallet;
        final int creditBalance = due;
        // Any casing of "true" counts as done; null or any other text means not done.
        final boolean kycDone = "true".equalsIgnoreCase(summary.kycDone);
        message.setText(getString(R.string.credit_offer_balances, walletBalance, creditBalance));
        // Pay dues is enabled only when something is owed, so a due of 0 leaves it disabled, while
        // Add money is always allowed once the balances are in.
        payDues.setEnabled(creditBalance > 0);
        addMoney.setEnabled(true);
        payDues.setOnClickListener(v -> EventBus.getDefault().post(new ShowAmountEvent(walletBalance, creditBalance,
                System.currentTimeMillis(), null, kycDone)));
        addMoney.setOnClickListener(v -> EventBus.getDefault().post(new ShowPaymentEvent(walletBalance, creditBalance,
                null, kycDone, true)));
        // The flag is cleared in the arguments before posting, because later resumes fetch again
        // and run this code again; without clearing it, each resume would reopen the payment
        // screen. The last event field is false here and true for the button.
        if (getArguments() != null && getArguments().getBoolean("start_payment")) {
            getArguments().putBoolean("start_payment", false);
            EventBus.getDefault().post(new ShowPaymentEvent(walletBalance, creditBalance, null, kycDone, false));
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        // 630: no wallet token yet; the authorize round in progress brings one (onAuthSuccess).
        if (isAdded() && response.status != 630) {
            message.setText(R.string.something_went_wrong);
        }
    }
}
