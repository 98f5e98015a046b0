/*
 * Offers the credit subscription, putting the billing cycle in the message when one above zero was
 * passed and showing a generic offer text otherwise. The single button sends an accept for the
 * outstanding subscription through the wallet client. Success posts ShowOfferEvent so the host can
 * move on to the offer, and failure re-enables the button with a toast. Both callbacks return
 * early once the fragment is no longer added.
 */
package com.lorvinor.customer.olamoney;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.events.ShowOfferEvent;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import de.greenrobot.event.EventBus;

/**
 * The credit subscription offer for the user's segment and billing cycle. Subscribe accepts it; once accepted the
 * credit screens show the offer. (Back declines it: the host sends the dismiss.)
 */
public class SubscribeFragment extends Fragment implements OlaMoneyCallback {

    private Button subscribe;

    public static SubscribeFragment newInstance(String subscriptionType, long billingCycle) {
        Bundle args = new Bundle();
        args.putString("subscription_type", subscriptionType);
        args.putLong("billing_cycle", billingCycle);
        SubscribeFragment fragment = new SubscribeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ola_credit, container, false);
        // getLong returns 0 for a missing key, so a fragment built without a cycle shows the
        // generic offer.
        long billingCycle = requireArguments().getLong("billing_cycle");
        ((TextView) view.findViewById(R.id.credit_header)).setText(R.string.ola_credit);
        ((TextView) view.findViewById(R.id.credit_message)).setText(billingCycle > 0
                ? getString(R.string.credit_subscribe_cycle, billingCycle) : getString(R.string.credit_subscribe_offer));
        view.findViewById(R.id.credit_amount).setVisibility(View.GONE);
        view.findViewById(R.id.credit_secondary).setVisibility(View.GONE);
        subscribe = view.findViewById(R.id.credit_primary);
        subscribe.setText(R.string.credit_subscribe);
        subscribe.setOnClickListener(v -> {
            // The button is disabled while the request is out, so one tap sends one accept; only
            // onFailure enables it again.
            subscribe.setEnabled(false);
            OlaClient.getInstance(requireContext()).subscribe("outstanding", "accept", this,
                    new VolleyTag(null, SubscribeFragment.class.getSimpleName(), null));
        });
        return view;
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // A reply can land after the user has left this screen, and this check keeps such a late
        // success from moving the host on.
        if (isAdded()) {
            EventBus.getDefault().post(new ShowOfferEvent());
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (isAdded()) {
            subscribe.setEnabled(true);
            Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
