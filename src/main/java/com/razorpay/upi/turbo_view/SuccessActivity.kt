/*
 * Shows a result screen chosen from a transaction_status text extra. The status is matched without
 * regard to case against success, pending and failed, in that order. Each matching branch sets the
 * icon, message, subtitle and button text, while a missing or unmatched status closes the screen
 * at once. The action button then either relaunches the payment sheet through pay or simply
 * finishes.
 */
package com.razorpay.upi.turbo_view

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.razorpay.upi.turbo_view.databinding.SuccessBinding

class SuccessActivity : ToolbarActivity() {

    private lateinit var binding: SuccessBinding

    private fun pay() {
        val intent = Intent(this, BottomSheetTransparentActivity::class.java)
        intent.putExtra(
            "custom_view_class_name", UpiPaymentDialogView::class.simpleName
        )
        // finish runs right after the launch, so this result screen leaves the back stack once the
        // payment sheet starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val txnStatus = intent.getStringExtra("transaction_status")

        // contains tests substrings, so a status such as PAYMENT_SUCCESS also matches, and success
        // wins when a status holds more than one keyword.
        if (txnStatus != null && txnStatus.contains("success", true)) {
            Glide.with(this)
                .load(R.raw.rzp_turbo_checkmark_loader)
                .into(binding.successIcon)
            binding.messageText.text = "Payment successful"
            binding.titleText.visibility = View.GONE
            binding.actionButton.text = "Done"
        } else if (txnStatus != null && txnStatus.contains("pending", true)) {
            Glide.with(this)
                .load(R.drawable.rzp_turbo_ic_payment_pending)
                .into(binding.successIcon)
            binding.messageText.text = getString(R.string.rzp_turbo_payment_pending)
            binding.actionButton.text = getString(R.string.rzp_turbo_close)
            binding.titleText.text =
                getString(R.string.rzp_turbo_please_wait_in_case_of_failure_amount_will_credit)
        } else if (txnStatus != null && txnStatus.contains("failed", true)) {
            Glide.with(this)
                .load(R.drawable.rzp_turbo_ic_payment_failed)
                .into(binding.successIcon)
            binding.messageText.text = getString(R.string.rzp_turbo_payment_failed)
            binding.titleText.text = getString(R.string.rzp_turbo_amount_credit_in_5_days)
            binding.actionButton.text = getString(R.string.rzp_turbo_try_again)
        } else {
            // For an unknown status the activity finishes and returns before any button listener
            // is attached.
            finish()
            return
        }

        binding.actionButton.setOnClickListener {
            // Retry depends on the displayed text equalling this literal, so the failed branch
            // only retries when rzp_turbo_payment_failed resolves to exactly this string.
            if (binding.messageText.text == "Payment failed") {
                pay()
            } else {
                finish()
            }
        }
    }
}
