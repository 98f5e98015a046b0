/*
 * Shows the credit due, its due date and the wallet balance, all read from the arguments
 * newInstance stores, and gives the single primary button one of two actions. When the wallet
 * covers the due, the button asks the wallet client to clear the credit and waits for the
 * callback: onSuccess confirms and posts ShowOfferEvent, and onFailure turns the button back on.
 * Otherwise the button posts ShowPaymentEvent so the host moves to adding money. Both callbacks
 * check isAdded because the reply can arrive after the fragment has left its activity.
 */
package com.lorvinor.customer.olamoney;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.events.ShowOfferEvent;
import com.lorvinor.customer.ui.events.ShowPaymentEvent;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The credit due and its due date. Pay dues clears it from the wallet when the balance covers it; otherwise the
 * button adds money first (the wallet amount screen).
 */
public class CreditAmountFragment extends Fragment implements OlaMoneyCallback {

    public static final String TAG = CreditAmountFragment.class.getSimpleName();

    private Button pay;

    /**
     * The keys written here are the ones onCreateView reads back, so renaming one means changing
     * both places.
     */
    public static CreditAmountFragment newInstance(int walletBalance, int creditBalance, long dueDate,
                                                   ArrayList amountSuggestions, boolean kycDone) {
        Bundle args = new Bundle();
        args.putInt("wallet_balance", walletBalance);
        args.putInt("credit_balance", creditBalance);
        args.putLong("due_date", dueDate);
        args.putParcelableArrayList("amount_suggestion_list", amountSuggestions);
        args.putBoolean("kyc_done", kycDone);
        CreditAmountFragment fragment = new CreditAmountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ola_credit, container, false);
        Bundle args = requireArguments();
        int wallet = args.getInt("wallet_balance");
        int due = args.getInt("credit_balance");
        ((TextView) view.findViewById(R.id.credit_header)).setText(R.string.credit_pay_dues);
        ((TextView) view.findViewById(R.id.credit_message)).setText(getString(R.string.credit_due_by, due,
                DateFormat.getMediumDateFormat(requireContext()).format(args.getLong("due_date")), wallet));
        // The shared credit layout also holds an amount field and a second button, and this screen
        // uses neither.
        view.findViewById(R.id.credit_amount).setVisibility(View.GONE);
        view.findViewById(R.id.credit_secondary).setVisibility(View.GONE);
        pay = view.findViewById(R.id.credit_primary);
        // Equal balances count as covered: wallet 500 and due 500 clear the credit directly, while
        // wallet 300 and due 500 go to add money.
        if (wallet >= due) {
            pay.setText(R.string.pay_now);
            pay.setOnClickListener(v -> {
                // The button stays disabled until a callback answers, so repeated taps send one
                // clear request; only onFailure turns it back on.
                pay.setEnabled(false);
                OlaClient.getInstance(requireContext()).clearCredit("credit amount", null, this,
                        new VolleyTag(null, TAG, null));
            });
        } else {
            pay.setText(R.string.add_money);
            pay.setOnClickListener(v -> EventBus.getDefault().post(new ShowPaymentEvent(wallet, due,
                    args.getParcelableArrayList("amount_suggestion_list"), args.getBoolean("kyc_done"), true)));
        }
        return view;
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (isAdded()) {
            Toast.makeText(requireContext(), R.string.credit_dues_paid, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new ShowOfferEvent());
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (isAdded()) {
            // Only failure re-enables the button; the success path leaves it disabled.
            pay.setEnabled(true);
            Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
