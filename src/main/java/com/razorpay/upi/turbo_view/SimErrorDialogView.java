/*
 * Shows an error sheet with a close button when no usable SIM is available. It reloads the SIMs
 * first. An empty list shows the insert-SIM message with a locally built "not available on this
 * device" error. A failed load shows the device-not-supported message with the error it returned.
 * A non-empty list closes the activity without showing anything. Pressing close reports the chosen
 * error to RazorpayTurboUI as a link failure.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.razorpay.upi.Callback;
import com.razorpay.upi.Sim;
import com.razorpay.upi.Sims;
import com.razorpay.upi.turbo_view.databinding.GenericTryAgainDialogBinding;
import com.razorpay.upi.turbo_view.viewmodel.SimSelectionViewModel;

import java.util.ArrayList;

public class SimErrorDialogView extends BottomSheetCustomView {

    private SimSelectionViewModel viewModel;

    /**
     * No layout is added here; content appears only once the SIM check returns an empty list or an
     * error.
     */
    public SimErrorDialogView(@NonNull Activity activity, TurboSessionState turboSessionState) {
        super(activity, turboSessionState);
        findOrCreateViewModel();

    }

    private void findOrCreateViewModel() {
        viewModel = new SimSelectionViewModel(activity);
        viewModel.loadSims(new Callback() {
            @Override
            public void onSuccess(@NonNull Object data) {
                ArrayList<Sim> sims = (ArrayList<Sim>) (((Sims) data).getSims());
                if (sims.isEmpty()) {
                    setUpLayout(activity.getString(R.string.rzp_turbo_no_sim_found_insert), new com.razorpay.upi.Error("EXCEPTION", "This feature is not available on this device.", false));
                } else {
                    activity.finish();
                }

            }

            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error e) {
                setUpLayout(activity.getString(R.string.rzp_turbo_no_sim_found_device_not_supported), e);
            }
        });
    }

    /**
     * Builds the sheet with errMsg as the heading and the try-again button relabelled as close;
     * the error is kept for the click handler.
     */
    private void setUpLayout(String errMsg, com.razorpay.upi.Error error) {

        GenericTryAgainDialogBinding binding = GenericTryAgainDialogBinding.inflate(LayoutInflater.from(activity));

        binding.tvHeading.setText(errMsg);
        binding.btnTryAgain.setText(activity.getString(R.string.rzp_turbo_close));

        binding.btnTryAgain.setOnClickListener(v -> {
            // The failure is reported before the activity finishes, passing the error that led to
            // this sheet.
            RazorpayTurboUI.getInstance().onUPIAccountLinkFailure(error, true);
            activity.finish();
        });

        addView(binding.getRoot(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public SimErrorDialogView(@NonNull Activity activity, TurboSessionState sessionState, AttributeSet attrs) {
        super(activity, sessionState, attrs);
        findOrCreateViewModel();
    }

    public SimErrorDialogView(@NonNull Activity activity, TurboSessionState sessionState, AttributeSet attrs, int defStyleAttr) {
        super(activity, sessionState, attrs, defStyleAttr);
        findOrCreateViewModel();
    }

    public SimErrorDialogView(@NonNull Activity activity, TurboSessionState sessionState, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity, sessionState, attrs, defStyleAttr, defStyleRes);
        findOrCreateViewModel();
    }
}
