/*
 * Shows a net-banking tab whose bank list is fetched when the view is created. Each bank name
 * becomes a tappable row that stores the bank code as its tag. A tap is routed through the host
 * LoadAndPayActivity, which is expected to call onBankSelected. That method records the chosen
 * code and bolds its row.
 */
package com.lorvinor.olamoneyrest.core;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.util.Map;
import java.util.TreeMap;

/**
 * The load-and-pay tab for net banking: the banks the wallet offers (request 108, names to codes), each a grid entry
 * whose tap goes through the host's gridBankSelected to onBankSelected.
 */
public class NetBankingFragment extends Fragment {

    private LinearLayout bankList;
    private TextView statusText;
    private String selectedBankCode;

    /**
     * The callback may receive responses for other requests, so each handler checks which == 108
     * first.
     */
    private final OlaMoneyCallback banksCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            // isAdded skips responses that arrive after the fragment has left its activity. The
            // data must be a Map of bank names to codes.
            if (response.which != 108 || !isAdded() || !(response.data instanceof Map)) {
                return;
            }
            // The TreeMap sorts the banks by name. Its keys must be mutually comparable.
            for (Map.Entry<?, ?> bank : new TreeMap<>((Map<?, ?>) response.data).entrySet()) {
                TextView entry = new TextView(getContext());
                entry.setText(String.valueOf(bank.getKey()));
                // The tag holds the bank code, which onBankSelected reads back.
                entry.setTag(String.valueOf(bank.getValue()));
                entry.setPadding(0, 24, 0, 24);
                // The host activity must be a LoadAndPayActivity, because the cast is
                // unconditional.
                entry.setOnClickListener(v -> ((LoadAndPayActivity) requireActivity()).gridBankSelected(v));
                bankList.addView(entry);
            }
        }

        @Override
        public void onFailure(OlaResponse error) {
            if (error.which == 108 && isAdded()) {
                statusText.setText(R.string.net_banking_not_available);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        statusText = new TextView(getContext());
        bankList = new LinearLayout(getContext());
        bankList.setOrientation(LinearLayout.VERTICAL);
        view.addView(statusText);
        view.addView(bankList);
        // The fetch runs each time a view is created. Every new view has a fresh, empty list to
        // fill.
        OlaClient.getInstance(getContext()).fetchBankList(banksCallback, null);
        return view;
    }

    /** A bank's grid entry was tapped: its code (the tag) is the choice, shown in bold. */
    public void onBankSelected(View view) {
        selectedBankCode = (String) view.getTag();
        for (int i = 0; i < bankList.getChildCount(); i++) {
            TextView entry = (TextView) bankList.getChildAt(i);
            // Every row is reset, so only the tapped row stays bold.
            entry.setTypeface(null, entry == view ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public String getSelectedBankCode() {
        // Returns null until a bank has been tapped.
        return selectedBankCode;
    }

    public void onBillGenerated() {
        // Expects the view to exist, because statusText is set only in onCreateView.
        statusText.setText("");
    }

    public void onBillFailed() {
        statusText.setText(R.string.something_went_wrong);
    }
}
