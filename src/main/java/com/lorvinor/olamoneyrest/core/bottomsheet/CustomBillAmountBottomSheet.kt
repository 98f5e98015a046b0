/*
 * Shows a bottom sheet that asks for a custom bill amount and enables confirm only once the typed
 * whole amount reaches the minimum passed in the arguments. It then hands the accepted text to an
 * ActionListener. onCreateView reads the activity-scoped BillPaymentViewModel, inflates the form,
 * attaches the text watcher and fills the labels from the "amount" and "min_amount" arguments;
 * onClick then handles cancel and confirm. Analytics events are sent on launch, cancel and
 * confirm, each tagged with the view model's rechargeType. setListener must be called before
 * confirm is tapped, since without a listener confirm only marks the field red.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.databinding.AbstractFormBinding
import com.lorvinor.olamoneyrest.interfaces.ActionListener
import com.lorvinor.olamoneyrest.utils.EventTagger

class CustomBillAmountBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Receives onDismissed on cancel and onClicked on an accepted confirm; stays null until
     * setListener is called.
     */
    private var listener: ActionListener? = null
    private lateinit var dataBinding: AbstractFormBinding
    /**
     * Holds the text last accepted by confirm; the watcher's local of the same name is separate
     * and never writes to it.
     */
    private var enteredAmount: String ?= null
    lateinit var viewModel: BillPaymentViewModel
    /**
     * Set in onCreateView from the "min_amount" argument and parsed as a Float on each text
     * change.
     */
    private lateinit var minAmtToPay: String

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //on cancel clicked
            R.id.formNegative -> {
                listener?.onDismissed()
                this.dialog?.dismiss()
                val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager?
                inputMethodManager!!.hideSoftInputFromWindow(v?.windowToken, 0)
                // Tracked after the dialog is dismissed, using the view model set in onCreateView.
                EventTagger.trackBbpsServiceEvent("bbps_custom_amount_popup_cancel_click", viewModel.rechargeType, context, OlaMoneyActivity.TAG)
            }

            // on confirm amount clicked
            R.id.formPositive -> {
                // Tracked before validation, so rejected taps are counted too.
                EventTagger.trackBbpsServiceEvent("bbps_custom_amount_popup_confirm_click", viewModel.rechargeType, context, OlaMoneyActivity.TAG)
                if (listener != null) {
                    if (!TextUtils.isEmpty(dataBinding.inputText.text.toString())) {
                        // Zero is accepted; a negative amount turns the label and field red and
                        // clears the text so the user retypes it.
                        if (dataBinding.inputText.text.toString().toDouble() >= 0) {
                            // The first argument is the literal text "true"; the second is the raw
                            // typed amount, e.g. "250.75".
                            listener?.onClicked(true.toString(), dataBinding.inputText.text.toString())
                            enteredAmount = dataBinding.inputText.text.toString()
                            this.dialog?.dismiss()
                            val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                            inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                        } else {
                            dataBinding.second.setTextColor(Color.RED)
                            dataBinding.inputText.backgroundTintList = ColorStateList.valueOf(Color.RED)
                            dataBinding.inputText.text.clear()
                        }
                    } else {
                        dataBinding.second.setTextColor(Color.RED)
                        dataBinding.inputText.backgroundTintList = ColorStateList.valueOf(Color.RED)
                        dataBinding.inputText.text.clear()
                    }
                } else {
                    dataBinding.second.setTextColor(Color.RED)
                    dataBinding.inputText.backgroundTintList = ColorStateList.valueOf(Color.RED)
                    dataBinding.inputText.text.clear()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate, before the dialog and its view exist, so the theme takes effect.
        setStyle(android.app.DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = requireActivity()
        // Scoped to the activity, so this sheet shares the view model with the activity's other
        // fragments.
        viewModel = ViewModelProvider(activity).get(BillPaymentViewModel::class.java)
        EventTagger.trackBbpsServiceEvent("bbps_custom_amount_popup_launch", viewModel.rechargeType, context, OlaMoneyActivity.TAG)
        dataBinding = AbstractFormBinding.inflate(inflater,container,false)
        dataBinding.inputText.requestFocus()
        dataBinding.inputText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Stays -1 when the text is not a whole number, e.g. "150.5" fails toInt and
                // leaves confirm disabled for any minimum above -1.
                var min = -1
                val enteredAmount = dataBinding.inputText.text.toString()

                // confirm is enabled only once the entered whole amount reaches the minimum
                if (enteredAmount.isNotEmpty() && enteredAmount != "null") {
                    try {
                        min = enteredAmount.toInt()
                    } catch (nfe: NumberFormatException) {
                    }

                    // The minimum keeps its fractional part. With "99.50", entering 99 leaves
                    // confirm disabled.
                    val minAmt = minAmtToPay.toFloat()
                    dataBinding.positive.isEnabled = min >= minAmt

                } else {
                    dataBinding.positive.isEnabled = false

                }

            }

        })
        // A missing argument becomes the text "null" through Kotlin's nullable toString. The
        // watcher reads this field only on text changes, after this line has run.
        minAmtToPay = arguments?.getString("min_amount").toString()
        dataBinding.first.text = getString(R.string.olm_custom_amt_head, arguments?.getString("amount").toString())
        dataBinding.second.text = getString(R.string.olm_bbps_rs) + " " + minAmtToPay
        dataBinding.positive.setOnClickListener(this)
        // Starts disabled; only the watcher re-enables it.
        dataBinding.positive.isEnabled = false
        dataBinding.negative.setOnClickListener(this)
        this.dialog?.setCanceledOnTouchOutside(false)
        return dataBinding.root
    }
}
