/*
 * Builds a bottom-sheet "try again" panel for bank errors, and restarts bank linking when its
 * button is tapped. Each constructor first runs a BottomSheetCustomView constructor, which sets
 * activity and dialogBackNavigation, and only then calls setUpLayout, which reads both fields. The
 * button picks the next screen by whether a selected bank is stored in SecurePrefs.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.razorpay.upi.turbo_view.databinding.GenericTryAgainDialogBinding;

public class BankErrorDialogView extends BottomSheetCustomView {

  public BankErrorDialogView(@NonNull Activity activity, TurboSessionState sessionState) {
    super(activity, sessionState);
    setUpLayout();
  }

  private void setUpLayout() {
    LayoutInflater layoutInflater = LayoutInflater.from(activity);
    GenericTryAgainDialogBinding binding = GenericTryAgainDialogBinding.inflate(layoutInflater);

    // The heading is replaced only when the value from getSessionId() equals this exact message;
    // any other value, or null, leaves the layout's own heading text.
    String error = dialogBackNavigation.getSessionId();
    if (error != null && error.equals("Required SIM is not present in device. Please try again.")) {
      binding.tvHeading.setText(error);
    }

    binding.btnTryAgain.setOnClickListener(
        v -> {
          Intent intent;
          // With no stored bank, the user goes back to BankSelectionActivity with the action that
          // makes it fetch banks itself; otherwise the account-fetching sheet opens directly.
          if (SecurePrefs.getSecure(activity, UtilConstants.SELECTED_BANK) == null) {
            intent = new Intent(activity, BankSelectionActivity.class);
            intent.putExtra("action", "link_vpa_and_set_upi_pin");
          } else {
            intent = new Intent(activity, BottomSheetTransparentActivity.class);
            intent.putExtra(
                "custom_view_class_name", "AccountFetchingAndSelectionDialogView");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          }
          activity.startActivity(intent);
          // The host activity is finished in both branches, so this error sheet does not stay
          // behind the next screen.
          activity.finish();
        });

    addView(binding.getRoot(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  public BankErrorDialogView(@NonNull Activity context, TurboSessionState sessionState, AttributeSet attrSet) {
    super(context, sessionState, attrSet);
    setUpLayout();
  }

  public BankErrorDialogView(@NonNull Activity context, TurboSessionState sessionState, AttributeSet attrSet, int defStyle) {
    super(context, sessionState, attrSet, defStyle);
    setUpLayout();
  }

  public BankErrorDialogView(@NonNull Activity context, TurboSessionState sessionState, AttributeSet attrSet, int defStyle, int resId) {
    super(context, sessionState, attrSet, defStyle, resId);
    setUpLayout();
  }
}
