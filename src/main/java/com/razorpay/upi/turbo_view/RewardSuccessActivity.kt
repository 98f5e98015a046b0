/*
 * Shows a completed-payment screen built from a JSON transaction passed in the intent. Users can
 * copy the payment ID, open a support page, or open a bottom sheet with reward details. onCreate
 * inflates the layout, binds the transaction, recolours the branding, stamps the current time and
 * routes three views' clicks to onClick, which branches on view id. showRewardDialog builds a
 * fresh sheet on each call and toggles its terms section through the activity's expanded flag.
 */
package com.razorpay.upi.turbo_view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.razorpay.upi.Transaction
import com.razorpay.upi.turbo_view.databinding.RewardDetailInfoBinding
import com.razorpay.upi.turbo_view.databinding.RewardSuccessBinding
import java.text.SimpleDateFormat
import java.util.Date

class RewardSuccessActivity : ToolbarActivity() {

    private lateinit var binding: RewardSuccessBinding
    private var expanded = false
    /**
     * Assigned only inside bindTransaction when the extra is present; reading it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var transaction: Transaction

    private fun bindTransaction(transactionData: String?) {
        // With a null extra nothing is bound, and the views keep whatever text the layout gives
        // them.
        transactionData?.let {
            transaction = Gson().fromJson(transactionData, Transaction::class.java)
            // The amount is the rupee string resource followed directly by the raw amount value,
            // with no separator and no number formatting.
            binding.messageText.text = "${
                getString(R.string.rzp_turbo_rupee)
            }${transaction.amount}"
            binding.paymentIdText.text = transaction.id

            // The vendor label prefers the payee's user name and falls back to its id; with no
            // payee at all the text is set to null.
            val vendorName = transaction.payee?.run {
                userName ?: id
            }
            binding.vendorNameText.text = vendorName
        }
    }

    fun onClick(view: View) {
        // Matching on binding view ids lets the three listeners set in onCreate share this one
        // handler.
        when (view.id) {
            binding.rewardNudgeLayout.id -> showRewardDialog()
            binding.paymentIdText.id -> {
                // This copies whatever the view currently shows, which is the transaction id
                // written by bindTransaction.
                val textToCopy = binding.paymentIdText.text.toString()
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Payment ID", textToCopy)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Payment ID Copied!", Toast.LENGTH_SHORT).show()
            }
            binding.queryLinkText.id -> {
                val textToCopy = "https://razorpay.com/support"
                // ACTION_VIEW on an https URI passes the support page to whichever app handles web
                // links.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(textToCopy))
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RewardSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The extra key here must match the one the launching code uses, or nothing is bound.
        bindTransaction(intent.getStringExtra("transactionDetails"))
        binding.brandingBinding.securedByText.setTextColor(
            ContextCompat.getColor(
                this, R.color.rzp_turbo_white
            )
        )
        val rzpLogo =
            ContextCompat.getDrawable(
                this,
                R.drawable.rzp_turbo_ic_rzp_logo_white
            )
        binding.brandingBinding.logoImage.setImageDrawable(rzpLogo)
        // The pattern gives an abbreviated month, a two-digit day, a comma, a four-digit year, a
        // bar, then 12-hour time with an AM/PM marker, in the device's default locale. It shows
        // when the screen opened, not a time from the transaction.
        val sdf = SimpleDateFormat("MMM dd,yyyy | hh:mm aa")
        val currentDate = sdf.format(Date())
        binding.dateTimeText.text = currentDate.toString()
        binding.rewardNudgeLayout.setOnClickListener(::onClick)
        binding.paymentIdText.setOnClickListener(::onClick)
        binding.queryLinkText.setOnClickListener(::onClick)
    }

    private fun showRewardDialog() {
        expanded = false
        // Each call creates a new sheet and binding, so repeated taps on the nudge open separate
        // dialogs.
        val bottomSheetDialog = BottomSheetDialog(this@RewardSuccessActivity)
        val dialogBinding =
            RewardDetailInfoBinding.inflate(layoutInflater)

        bottomSheetDialog.setContentView(dialogBinding.root)
        // Together with the next line, this lets the back press or a tap outside dismiss the
        // sheet, as well as the close icon and the Okay button.
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setCanceledOnTouchOutside(true)


        dialogBinding.btnOkay.text = getString(R.string.rzp_turbo_okay)
        dialogBinding.ivClose.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        dialogBinding.btnOkay.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        dialogBinding.tvTermsAndCondition.setOnClickListener {
            // expanded lives on the activity but is reset for each new dialog, so a new dialog's
            // first tap expands.
            expanded = !expanded
            if (expanded) {
                dialogBinding.llContent.visibility = View.VISIBLE
                // Only the end drawable is set; passing 0 for the other three positions leaves
                // them empty.
                dialogBinding.tvTermsAndCondition.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.rzp_turbo_expanded_icon,
                    0
                )
            } else {
                dialogBinding.llContent.visibility = View.GONE
                dialogBinding.tvTermsAndCondition.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.rzp_turbo_collapsed_icon,
                    0
                )
            }
        }
        bottomSheetDialog.show()
    }
}
