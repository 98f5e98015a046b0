/*
 * Inflates the SI full-screen view and wires its close and activate buttons to one click handler.
 * Close logs a dismiss event and finishes the host activity. Activate logs a CTA event, opens
 * MainActivity with the from_om_si_screen flag set and then finishes the host, so back does not
 * return to this screen.
 */
package com.lorvinor.customer.olamoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.AnalyticsLogger;
import com.lorvinor.customer.ui.MainActivity;

/**
 * This shows the si full screen ui and handles all the interactions for dismissing and starting
 * the SI initiation flow
 */
public class SiScreenFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = RechargeOfferScreenFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.fragment_si_screen, viewGroup, false);
        root.findViewById(R.id.img_btn_close).setOnClickListener(this);
        root.findViewById(R.id.activate_now).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_close:
                AnalyticsLogger.logEvent("si fullscreen dismissed");
                // getActivity() is null once the fragment is detached, so a late click only logs
                // the event.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.activate_now:
                AnalyticsLogger.logEvent("si cta clicked");
                if (getActivity() != null) {
                    Intent a2CHome = new Intent(getContext(), MainActivity.class);
                    a2CHome.putExtra("from_om_si_screen", true);
                    startActivity(a2CHome);
                    getActivity().finish();
                }
                break;
        }
    }
}
