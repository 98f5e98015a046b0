package yoda.rearch.payment;

import android.view.View;

import yoda.rearch.models.Insets;

import quanolor.functional.Action;

/**
 * This interface abstracts a dialog that can be used to display payment options.
 */
interface PaymentSheet {
  void setOnDismissListener(Action action);

  /**
   * Implementations decide how padding applies; PaymentBottomSheet does not use it.
   */
  void setContentView(View view, Insets padding);

  void setOnBackPressListener(Action action);

  void setCancelable(boolean cancelable);

  void dismiss();

  boolean isShowing();

  void show();
}
