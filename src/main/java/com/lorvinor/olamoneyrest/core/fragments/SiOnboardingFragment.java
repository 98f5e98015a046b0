/*
 * Shows an onboarding screen for automatic subscription, with a balance threshold in its text. The
 * continue button is handled by an action blocker. If KYC has not been shown, it checks the
 * "add_money" action block. Otherwise it posts a continue event. When the block state changes, a
 * blocked result posts a sticky continue event and any other result finishes the activity. Request
 * 303, raised while handling a block, triggers a new block check when it returns.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.events.SiOnboardContinueEvent;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class SiOnboardingFragment extends Fragment {

    private Toolbar toolbar;

    /**
     * Read from the "kyc_shown" argument in onCreateView, with false as the default. It decides
     * whether continue runs a block check or goes straight on.
     */
    private boolean kycShown;

    /**
     * Acts both as the continue button's click listener and as the handler for block results.
     */
    private AbstractActionBlocker blocker = new AbstractActionBlocker() {

        @Override
        protected void onBlocked(BlockDetail blockDetail) {
            // The block action is handed on with request code 303 and a fresh random request id,
            // so onActivityResult can start a new check when it returns.
            Utils.handleBlockAction(getActivity(),
                    SiOnboardingFragment.this,
                    blockDetail.action,
                    Utils.withRequestId(blockDetail.attr, UUID.randomUUID().toString()),
                    303);
        }

        @Override
        public void onClick(View clickedView) {
            if (clickedView.getId() == ViewIds.continue_button) {
                if (!kycShown) {
                    applyActionBlock("add_money", "add_money");
                } else {
                    EventBus.getDefault().post(new SiOnboardContinueEvent());
                    OMSessionInfo.getInstance().tagEvent("si onboarding continue clicked");
                }
            }
        }

        @Override
        protected void onBlockStateChanged(boolean blocked, String action) {
            if (isAdded()) {
                if (blocked) {
                    // A sticky post keeps the event for subscribers that register later, unlike
                    // the plain post made from the click handler.
                    EventBus.getDefault().postSticky(new SiOnboardContinueEvent());
                    OMSessionInfo.getInstance().tagEvent("si onboarding continue clicked");
                } else {
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * The threshold is divided by 100 before it is shown on screen.
     */
    public static SiOnboardingFragment newInstance(long balanceThreshold, boolean kycShown) {

        Bundle args = new Bundle();
        args.putLong("balance_threshold", balanceThreshold);
        args.putBoolean("kyc_shown", kycShown);

        SiOnboardingFragment fragment = new SiOnboardingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_si_onboarding, container, false);
        toolbar = view.findViewById(ViewIds.toolbar);

        view.findViewById(ViewIds.continue_button).setOnClickListener(blocker);

        // 200 is used when there are no arguments. A missing key gives 20000, which also becomes
        // 200.
        int balanceThreshold = 200;
        if (getArguments() != null) {
            // The cast to int applies before the division by 100. For example, 25000 becomes 250,
            // and 50 becomes 0.
            balanceThreshold = (int) getArguments().getLong("balance_threshold", 20000L) / 100;
        }

        // Any result of zero or less falls back to 200. For example, 99 divided by 100 gives 0, so
        // 200 is shown.
        balanceThreshold = balanceThreshold > 0 ? balanceThreshold : 200;

        TextView automaticSubscriptionText = view.findViewById(ViewIds.auto_subscription_text);
        automaticSubscriptionText.setText(getString(StringIds.enable_auto_sub, balanceThreshold));

        if (getArguments() != null) {
            kycShown = getArguments().getBoolean("kyc_shown", false);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            // Uses the toolbar as the action bar, hides its title, and shows the custom up
            // indicator.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(ResourceIdTable.home_indicator);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 303 comes from handleBlockAction in onBlocked. The block is checked again
        // once that flow returns.
        if (requestCode == 303) {
            blocker.checkBlockAsync(getContext());
        }
    }
}
