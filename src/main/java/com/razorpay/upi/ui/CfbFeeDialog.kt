/*
 * Shows a bottom sheet that asks the user to accept an extra fee and reports the answer through
 * ConsentCallback. show fills the sheet's text views from CFBDisplayModel with the fee percentage,
 * the amounts and the beneficiary note, wires the confirm button, and then displays the sheet.
 * Confirming calls the callback with true and dismisses the sheet, while cancelling calls it with
 * false.
 */
package com.razorpay.upi.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.razorpay.upi.CFBDisplayModel
import com.razorpay.upi.ConsentCallback
import com.razorpay.upi.R
import com.razorpay.upi.RazorpayUpi
import kotlin.math.ceil

internal class CfbFeeDialog
(
  private val activity: Activity,
  private val displayModel: CFBDisplayModel,
  private val callback: ConsentCallback,
) {
  fun show() {
    val dialog = BottomSheetDialog(activity)
      .apply {
        setContentView(R.layout.rzp_turbo_dialog_cfb)
        // The later setCanceledOnTouchOutside(true) makes the dialog cancelable again, so a back
        // press and an outside tap both cancel it and reach onCancelled.
        setCancelable(false)
        setCanceledOnTouchOutside(true)
        setOnCancelListener(::onCancelled)
      }

    val description = dialog.findViewById<TextView>(R.id.tvDescription)
    val total = dialog.findViewById<TextView>(R.id.tvTotal)
    val additionalFee = dialog.findViewById<TextView>(R.id.tvAdditionalFee)
    val additionalFeeAmount = dialog.findViewById<TextView>(R.id.tvAdditionalFeeAmount)
    val additionalFeeNote = dialog.findViewById<TextView>(R.id.tvAdditionalFeeNote)
    val totalAmountAfterFee = dialog.findViewById<TextView>(R.id.tvTotalAmountAfterFee)
    val confirmButton = dialog.findViewById<Button>(R.id.btnConfirm)

    // calculate fee percentage
    val fees = displayModel.fees;
    val originalAmount = displayModel.originalAmount
    // The percentage texts are set only when both values exist; otherwise the layout's own text
    // stays.
    if (fees != null && originalAmount != null) {
      // This is the fee as a percent of the original amount, rounded up: a fee of 15 on 1000 gives
      // 1.5, which is shown as 2.
      val feePercentage = ((fees.times(100)).div(originalAmount)).let { ceil(it) }
      description?.text =
        activity.getString(R.string.rzp_turbo_cfb_description, feePercentage)

      additionalFee?.text =
        activity.getString(R.string.rzp_turbo_cfb_additional_fees, feePercentage)
    }

    total?.text = activity.getString(R.string.rzp_turbo_cfb_amount, originalAmount?.toDouble())
    additionalFeeAmount?.text = activity.getString(R.string.rzp_turbo_cfb_amount, fees?.toDouble())

    additionalFeeNote?.text =
      activity.getString(R.string.rzp_turbo_cfb_additional_fees_note, RazorpayUpi.beneficiaryName)

    totalAmountAfterFee?.text = activity.getString(R.string.rzp_turbo_cfb_amount, displayModel.amount as Double)

    confirmButton?.text = activity.getString(R.string.rzp_turbo_cfb_pay, displayModel.amount)

    confirmButton?.setOnClickListener { onConfirmClicked(dialog, it) }

    dialog.show()
  }

  private fun onCancelled(di: DialogInterface) {
    callback(false)
  }

  // dismiss does not fire the cancel listener, so confirming reports only true.
  private fun onConfirmClicked(dialog: BottomSheetDialog, view: View) {
    callback(true)
    dialog.dismiss()
  }
}
