/*
 * Renders the recharge offer layout and handles its two buttons. Close logs a dismissal and
 * finishes the host activity. The call-to-action logs a click, opens the main screen with the
 * from_om_recharge_offer flag, then finishes the host.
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

public class RechargeOfferScreenFragment extends Fragment
    implements View.OnClickListener {

    public static final String TAG = RechargeOfferScreenFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge_offer, container, false);
        view.findViewById(R.id.img_btn_close).setOnClickListener(this);
        view.findViewById(R.id.unlock_now).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_btn_close:
                AnalyticsLogger.logEvent("recharge offer fullscreen dismissed");
                // getActivity is null once the fragment is detached, so a late click only logs the
                // event.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;

            case R.id.unlock_now:
                AnalyticsLogger.logEvent("recharge offer cta clicked");
                //  take user to the main screen
                if (getActivity() != null) {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    // The boolean extra marks this launch as coming from the offer. Finishing
                    // afterwards keeps the offer screen off the back stack.
                    intent.putExtra("from_om_recharge_offer", true);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
        }
    }
}
