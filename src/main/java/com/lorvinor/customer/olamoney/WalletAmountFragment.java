/*
 * Shows the wallet balance and an amount field prefilled with the shortfall between the credit due
 * and the wallet. On Add money it checks the typed amount, then starts the wallet library's
 * OlaMoneyActivity in its add money state with that amount. Nothing comes back to this fragment;
 * the amount travels only as an intent extra.
 */
package com.lorvinor.customer.olamoney;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;

import java.util.ArrayList;

/**
 * The amount to add to the wallet (at least what the credit due needs); Add money hands it to the wallet's add
 * money screen.
 */
public class WalletAmountFragment extends Fragment {

    public static final String TAG = WalletAmountFragment.class.getSimpleName();

    public static WalletAmountFragment newInstance(int walletBalance, int creditBalance, ArrayList amountSuggestions,
                                                   boolean kycDone) {
        Bundle args = new Bundle();
        args.putInt("wallet_balance", walletBalance);
        args.putInt("credit_balance", creditBalance);
        args.putParcelableArrayList("amount_suggestion_list", amountSuggestions);
        args.putBoolean("kyc_done", kycDone);
        WalletAmountFragment fragment = new WalletAmountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ola_credit, container, false);
        Bundle args = requireArguments();
        int wallet = args.getInt("wallet_balance");
        // The shortfall never goes negative: due 500 and wallet 300 prefill 200, while wallet 600
        // leaves the field empty for the user to fill.
        int needed = Math.max(0, args.getInt("credit_balance") - wallet);
        ((TextView) view.findViewById(R.id.credit_header)).setText(R.string.add_money);
        ((TextView) view.findViewById(R.id.credit_message)).setText(getString(R.string.credit_wallet_balance, wallet));
        EditText amount = view.findViewById(R.id.credit_amount);
        if (needed > 0) {
            amount.setText(String.valueOf(needed));
        }
        view.findViewById(R.id.credit_secondary).setVisibility(View.GONE);
        Button add = view.findViewById(R.id.credit_primary);
        add.setText(R.string.add_money);
        add.setOnClickListener(v -> {
            String typed = amount.getText().toString().trim();
            int value;
            try {
                // Text that is not a number, or is too large for an int, parses to 0 and is
                // rejected below.
                value = Integer.parseInt(typed);
            } catch (NumberFormatException e) {
                value = 0;
            }
            // isDigitsOnly is true for an empty string, hence the separate empty check. It also
            // rejects a minus sign, so "-50" fails even though it parses.
            if (!TextUtils.isDigitsOnly(typed) || typed.isEmpty() || value <= 0) {
                amount.setError(getString(R.string.credit_enter_amount));
                return;
            }
            // The amount goes as a double extra, so 200 is sent as 200.0.
            startActivity(new Intent(requireContext(), OlaMoneyActivity.class)
                    .putExtra("launch_state", "add_money")
                    .putExtra("amount", (double) Integer.parseInt(typed)));
        });
        return view;
    }
}
