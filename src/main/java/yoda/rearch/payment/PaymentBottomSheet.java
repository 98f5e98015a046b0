/*
 * Implements PaymentSheet with a Material BottomSheetDialog created in the bottom-sheet style, and
 * passes the show, dismiss, cancelable and showing-state calls straight to that dialog.
 * setContentView clears the header background, installs the view and asks PaymentUtils to expand
 * the sheet.
 */
package yoda.rearch.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.utils.PaymentUtils;

import yoda.rearch.models.Insets;

import quanolor.functional.Action;

class PaymentBottomSheet implements PaymentSheet {
  private final BottomSheetDialog dialog;

  public PaymentBottomSheet(Context context) {
    dialog = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
  }

  @Override
  public void setOnDismissListener(Action action) {
    dialog.setOnDismissListener(
        dialogInterface -> runDismissAction(action, dialogInterface));
  }

  /**
   * The DialogInterface from the dismiss callback is ignored, and only the given Action runs, each
   * time the dialog is dismissed.
   */
  private static void runDismissAction(Action action, DialogInterface dialogInterface) {
      action.execute();
  }

  @Override
  public void setContentView(View view, Insets padding) {
    // The view must contain a header_layout child, because findViewById returns null otherwise and
    // setBackground would then throw.
    view.findViewById(R.id.header_layout).setBackground(null);
    dialog.setContentView(view);
    PaymentUtils.expandBottomSheetWithSkip(view, true);
  }

  @Override
  public void setOnBackPressListener(Action action) {
  }

  @Override
  public void setCancelable(boolean cancelable) {
    dialog.setCancelable(cancelable);
  }

  @Override
  public void dismiss() {
    dialog.dismiss();
  }

  @Override
  public boolean isShowing() {
    return dialog.isShowing();
  }

  @Override
  public void show() {
    dialog.show();
  }
}
