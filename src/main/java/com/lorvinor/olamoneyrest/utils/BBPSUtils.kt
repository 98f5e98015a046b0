/*
 * Builds and manages the UI pieces of a bill payment flow: dynamic input rows for a biller's
 * fields, bottom sheets for charge confirmation and errors, a single shared progress dialog, and
 * an amount parser. Everything lives in a companion object, so the progress dialog and the list of
 * input caches are process-wide state shared by every caller. renderInputFields rebuilds the cache
 * list on each call, and refreshInputCaches then commits whatever the user typed into those rows.
 * The bottom sheets are built through BottomSheetViewBuilder and CommonUtils, then made
 * non-cancelable so that only their buttons close them.
 */
package com.lorvinor.olamoneyrest.utils

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Pair
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.InputField
import com.lorvinor.olamoneyrest.utils.inputcaching.AutoTextCache
import java.util.Locale

class BBPSUtils {
    companion object {
        /**
         * Commits input only for the caches registered by the latest renderInputFields call,
         * because each render clears the list first; before any render this loop does nothing.
         */
        fun refreshInputCaches() {
            for (autoTextCache: AutoTextCache in inputCaches) {
                autoTextCache.commitInput()
            }
        }

        private fun buildChargeDetails(billChargeResponse: BillChargeResponse?): List<Pair<String, String>> {
            // Row order here is the order the charge details appear in the sheet: amount,
            // convenience charges, tax, then total.
            return listOf(
                Pair("Amount", billChargeResponse?.amount.toString()),
                Pair(
                    "Convenience Charges",
                    billChargeResponse?.convenienceCharges.toString()
                ),
                Pair("Tax", billChargeResponse?.tax.toString()),
                Pair("Total Amount", billChargeResponse?.totalAmount.toString())
            )
        }
        /**
         * At most one progress dialog is held at a time; showProgressDialog and dismissDialog both
         * go through the getter and setter below.
         */
        private var alertDialog: AlertDialog? = null
        /**
         * Holds one AutoTextCache per rendered input row that had an inflater context, in render
         * order.
         */
        private val inputCaches: ArrayList<AutoTextCache> = ArrayList()

        fun setAlertDialog(alertDialog: AlertDialog?) {
            Companion.alertDialog = alertDialog
        }

        fun getAlertDialog(): AlertDialog? {
            return alertDialog
        }
        fun renderInputFields(
            context: Context, inflater: LayoutInflater, linearLayout: LinearLayout,
            inputList: List<InputField>,
            margin: Int, showNumber: Boolean, showAmount: Boolean,
            textWatcher: TextWatcher
        ) {
            // Clearing both the views and the caches keeps the caches matched to the rows
            // currently on screen, so a stale cache from an earlier form is never committed.
            linearLayout.removeAllViews()
            inputCaches.clear()
            // index counts every entry of inputList, skipped ones included; for example, if the
            // first entry is a hidden "Mobile Number", index is already 1 when the first visible
            // row is added, so that row gets the top margin.
            var index = 0
            for (inputField in inputList) {
                if (inputField.name.equals("Mobile Number", ignoreCase = true) && !showNumber) {
                    index++
                    continue
                }
                // When showAmount is true the field named "amount" gets no row here.
                if (inputField.name.equals("amount", ignoreCase = true) && showAmount) {
                    index++
                    continue
                }

                //inflate layout
                val fieldInputView: View =
                    inflater.inflate(LayoutIds.inputFieldLayout, linearLayout, false)
                val inputLayout: TextInputLayout =
                    fieldInputView.findViewById<View>(ViewIds.textInputLayout) as TextInputLayout
                val fieldInputEditText: AutoCompleteTextView? =
                    fieldInputView.findViewById<View>(ViewIds.inputEditText) as AutoCompleteTextView
                if (fieldInputEditText != null) {
                    // The length filter caps typed text at the field's maxLength from its options.
                    fieldInputEditText.setFilters(
                        arrayOf<InputFilter>(
                            InputFilter.LengthFilter(
                                inputField.options.maxLength
                            )
                        )
                    )
                    fieldInputEditText.setMaxLines(1)
                    fieldInputEditText.addTextChangedListener(textWatcher)

                    // Set input type
                    if (inputField.name.equals("YYYY-MM-DD", ignoreCase = true)) {
                        // A name or label of "YYYY-MM-DD", compared case-insensitively, selects
                        // the date keyboard; every other field gets plain text input.
                        fieldInputEditText.setInputType(InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE)
                    } else if (inputField.label.equals("YYYY-MM-DD", ignoreCase = true)) {
                        fieldInputEditText.setInputType(InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE)
                    } else {
                        fieldInputEditText.setInputType(InputType.TYPE_CLASS_TEXT)
                    }

                    //add cache input
                    val inflaterContext: Context? = inflater.getContext()
                    // A cache is registered only when the inflater has a context, and it is keyed
                    // by the field's label.
                    if (inflaterContext != null) {
                        inputCaches.add(
                            AutoTextCache(
                                fieldInputEditText,
                                inflaterContext,
                                LayoutIds.dropdownItem,
                                inputField.label
                            )
                        )
                    }

                    //set first option
                    if (inputField.listOptions != null) {
                        // When the field has list options, the first option is pre-filled as the
                        // text; an empty option list leaves the field blank.
                        if (!inputField.listOptions!!.isEmpty()) {
                            fieldInputEditText.setText(inputField.listOptions.get(0))
                        }
                    }

                    //set description if available
                    val description: String? = inputField.description
                    // The description view is made visible only for a non-empty description, so
                    // rows without one keep the layout's default visibility.
                    if (description != null && description.length > 0) {
                        val textView: TextView = fieldInputView.findViewById(ViewIds.descriptionText)
                        textView.setVisibility(View.VISIBLE)
                        textView.setText(description)
                    }
                }

                // Set field label
                inputLayout.setHint(inputField.label)

                // Add the input layout to the LinearLayout with margins
                val layoutParams: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                layoutParams.setMargins(0, 0, 0, 0)
                // The first row sits flush at the top and every later row is pushed down by
                // margin, giving even spacing between rows.
                if (index > 0) {
                    layoutParams.setMargins(0, margin, 0, 0)
                }
                linearLayout.addView(fieldInputView, layoutParams)
                index++
            }
        }

        fun showBottomSheetDialog(
            context: Context?,
            billChargeResponse: BillChargeResponse?,
            header: String,
            message: String,
            positivebtnText: String,
            negativebtnText: String?,
            btnHandler: View.OnClickListener
        ) {
            // A null context shows nothing; the handler is then never called.
            if (context != null) {
                val builder = BottomSheetViewBuilder()
                    .setHeader(header)
                    .setMessage(message)
                    .setButton(positivebtnText, true)
                    .setDetails(buildChargeDetails(billChargeResponse))
                // Without negative button text the sheet has only the positive button.
                if (negativebtnText != null) {
                    builder.addButton(negativebtnText, false)
                }

                val view: View? = CommonUtils.createBottomSheetView(context, builder)
                if (view == null) {
                    return
                }

                // The variable is declared before the call so both click lambdas can dismiss the
                // dialog that the call returns; each lambda dismisses first and then passes the
                // clicked button view to btnHandler.
                var mBottomSheetDialog: BottomSheetDialog? = null
                mBottomSheetDialog = CommonUtils.createModalDialog(
                    context,
                    view,
                    view.findViewById<View>(ViewIds.primaryButton),
                    {
                        mBottomSheetDialog?.dismiss()
                        btnHandler.onClick(view.findViewById<View>(ViewIds.primaryButton))
                    },
                    view.findViewById<View>(ViewIds.secondaryButton),
                    {
                        mBottomSheetDialog?.dismiss()
                        btnHandler.onClick(view.findViewById<View>(ViewIds.secondaryButton))
                    },
                    null
                )
                // Back press and outside touches are disabled, so the sheet closes only through
                // one of its buttons.
                mBottomSheetDialog?.setCancelable(false)
                mBottomSheetDialog?.setCanceledOnTouchOutside(false)
            }
        }

        /**
         * The bill-charge sheet of showBottomSheetDialog for handlers that wait for confirm_button:
         * the confirm (primary) button reaches the handler with that id; the dialog is gone by
         * then.
         */
        fun showConfirmDialog(
            context: Context?,
            billChargeResponse: BillChargeResponse?,
            header: String,
            message: String,
            positivebtnText: String,
            negativebtnText: String?,
            btnHandler: View.OnClickListener
        ) {
            // Only a click carrying the primary button id is relabelled; the secondary button
            // reaches btnHandler with its own id.
            showBottomSheetDialog(context, billChargeResponse, header, message, positivebtnText, negativebtnText) { clicked ->
                if (clicked?.id == ViewIds.primaryButton) {
                    clicked.id = ViewIds.confirm_button
                }
                btnHandler.onClick(clicked)
            }
        }

        /**
         * A null or empty header or message falls back to the generic texts below, since
         * TextUtils.isEmpty treats null as empty.
         */
        fun showErrorBottomSheet(context: Context?, header: String?, message: String?) {
            if (context != null) {

                val view: View? = CommonUtils.createBottomSheetView(
                    context,
                    BottomSheetViewBuilder()
                        .setImageResource(ResourceIdTable.errorImage)
                        .setHeader(if (TextUtils.isEmpty(header)) "Something Went Wrong" else header)
                        .setMessage(
                            if (TextUtils.isEmpty(message)) "we are facing some issue at the moment" else message
                        )
                        .setButton("Got it", true)
                )
                if (view == null) {
                    return
                }

                var mErrorDialog: BottomSheetDialog? = null
                // The single "Got it" button only dismisses the sheet; no callback is passed to
                // the caller.
                mErrorDialog = CommonUtils.createDialogWithClick(
                    context,
                    view,
                    view.findViewById<View>(ViewIds.primaryButton),
                    {
                        mErrorDialog?.dismiss()
                    },
                    null
                )
                mErrorDialog?.setCanceledOnTouchOutside(false)
                mErrorDialog?.setCancelable(false)
            }
        }

        fun showProgressDialog(context: Context?, message: String?) {
            if (context != null) {
                // A dialog that is already showing is dismissed and dropped, so a new one is built
                // with the new message; a held dialog that is not showing is reused below with the
                // message it was created with.
                if (getAlertDialog()?.isShowing == true) {
                    getAlertDialog()?.dismiss()
                    setAlertDialog(null)
                }
                // After the step above this is true whenever no dialog is held or the old one was
                // showing.
                if (getAlertDialog() == null) {
                    setAlertDialog(
                        LollipopAlertDialog.showProgressDialog(
                            context, if (TextUtils.isEmpty(message))
                                "Please wait..."
                            else message
                        )
                    )
                }

                // The cancel flags are set after show, and they leave the dialog closable only by
                // dismissDialog or the next showProgressDialog call.
                getAlertDialog()?.show()
                getAlertDialog()?.setCancelable(false)
                getAlertDialog()?.setCanceledOnTouchOutside(false)
            }
        }

        /**
         * Dismisses the held progress dialog, if any, and clears the reference so the next
         * showProgressDialog builds a fresh one.
         */
        fun dismissDialog() {
            getAlertDialog()?.dismiss()
            setAlertDialog(null)
        }

        fun parseAmount(amount: String, uptoDecimal: Int = 2): Double {
            amount.trim()
            if (TextUtils.isEmpty(amount)) {
                return 0.0
            }

            // Text that does not parse as a number yields 0.0 instead of throwing.
            val amountValue = amount.toDoubleOrNull() ?: 0.0
            if (amountValue != 0.0) {
                val formattedValue = String.format(Locale.US, "%.${uptoDecimal}f", amountValue)
                return formattedValue.toDouble()
            }
            // Only zero reaches this line, covering both a zero input and unparseable text.
            return amountValue
        }
    }
}
