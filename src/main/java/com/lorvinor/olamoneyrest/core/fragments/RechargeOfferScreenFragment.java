/*
 * Shows a full-screen recharge offer with two buttons. Both buttons use the same click handler,
 * which logs an analytics event for the button. The close button finishes the host activity. The
 * call-to-action button opens an activity looked up by class name and then finishes the host.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class RechargeOfferScreenFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each branch logs its event before checking for an activity, so the event is recorded
        // even when the fragment is detached.
        if (id == ViewIds.close_button) {
            OMSessionInfo.getInstance().tagEvent("recharge offer fullscreen dismissed");
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == ViewIds.recharge_offer_cta_button) {
            OMSessionInfo.getInstance().tagEvent("recharge offer cta clicked");
            if (getActivity() != null) {
                try {
                    // The target class is found by name at runtime. If it is missing from the app,
                    // the ClassNotFoundException is caught and nothing else happens, so the host
                    // activity stays open.
                    final Intent intent = new Intent(getContext(),Class.forName("com.lorvinor.customer.ui.MainActivity"));
                    // The boolean extra lets the opened activity tell that it came from this offer
                    // screen.
                    intent.putExtra("from_om_recharge_offer", true);
                    startActivity(intent);
                    getActivity().finish();
                } catch (ClassNotFoundException e) {
                    //swallow
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here because the fragment manager adds it
        // itself.
        View view = inflater.inflate(LayoutIds.fragment_recharge_offer_screen, container, false);

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        view.findViewById(ViewIds.close_button).setOnClickListener(this);
        view.findViewById(ViewIds.recharge_offer_cta_button).setOnClickListener(this);

        return view;
    }

}
