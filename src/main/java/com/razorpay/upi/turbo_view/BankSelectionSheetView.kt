/*
 * Checks that a TPV (third-party validation) account is configured and usable, then loads the UPI
 * bank list and picks the bank that matches that account. It saves that bank as JSON under
 * SELECTED_BANK and opens the account-fetching dialog. Control moves getPreference → getBank →
 * selectAccountBank, and each step runs only from the previous step's success callback. Each path
 * that ends the flow starts a follow-up screen or reports a failure to RazorpayTurboUI, then
 * finishes the activity. The exception is the TPV-mode bank-list failure, which only shows a
 * snackbar and leaves the activity open.
 */
package com.razorpay.upi.turbo_view

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import com.google.gson.Gson
import com.razorpay.upi.Bank
import com.razorpay.upi.Banks
import com.razorpay.upi.Callback
import com.razorpay.upi.Empty
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.turbo_view.model.ModelBank

class BankSelectionSheetView(activity: Activity, dialogBackNavigation: DialogBackNavigation) :
    BottomSheetCustomView(activity, dialogBackNavigation) {

    init {
        // Starts the chain as soon as the view is constructed, so callers need no extra call to
        // begin the flow.
        getPreference()
    }

    private var layoutInflater: LayoutInflater? = null
        get() {
            if (field == null) {
                field = LayoutInflater.from(context)
            }
            return field
        }

    private fun getBank() {
        RazorpayUpi.getInstance().getBankList(object : Callback<Banks> {
            // Only the first callback, success or failure, acts; it clears this flag, so any later
            // callback on the same object does nothing.
            private var isPending = true
            override fun onFailure(error: com.razorpay.upi.Error) {
                if (isPending) {
                    isPending = false
                    // Removes any saved bank selection and writes it with commit, so the removal
                    // is persisted synchronously before a dialog is launched.
                    SecurePrefs.getEditor(activity).remove(UtilConstants.SELECTED_BANK).commit()
                    // This check is separate from the branch below: a no-internet error gets a
                    // snackbar here and still goes through the TPV or non-TPV handling afterwards.
                    if (error.errorCode.equals("NO_INTERNET_CONNECTION")) {
                        UtilApp.showCustomSnackBarWithoutButton(
                            activity.findViewById(R.id.clParent),
                            error.errorDescription
                        )
                    }

                    // In TPV mode the failure only shows a snackbar and the activity stays open;
                    // otherwise the error dialog replaces this activity.
                    if (RazorpayUpi.isTpv()) {
                        UtilApp.showCustomSnackBarWithoutButton(
                            activity.findViewById(R.id.clParent),
                            error.errorDescription
                        )
                    } else {
                        val intent = Intent(activity, BottomSheetTransparentActivity::class.java)
                        intent.putExtra(
                            "custom_view_class_name",
                            "BankErrorDialogView"
                        )
                        intent.putExtra("error_message", error.errorDescription)
                        // NEW_TASK lets the dialog activity start even though this activity
                        // finishes straight after.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }
            }

            override fun onSuccess(result: Banks) {
                val banks = result
                if (isPending) {
                    isPending = false
                    val tpvBanklist = RazorpayUpi.getTpvBankList()
                    // An empty bank list ends the flow before any TPV or unrestricted check is
                    // made.
                    if (banks.banks.isEmpty()) {
                        val intent = Intent(activity, BottomSheetTransparentActivity::class.java)
                        intent.putExtra(
                            "custom_view_class_name",
                            "BankErrorDialogView"
                        )
                        intent.putExtra(
                            "error_message",
                            "Selected bank is not available on UPI. Please try with a different bank"
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                        activity.finish()
                        return
                    }

                    // The unrestricted flow skips account matching and goes straight to bank
                    // selection with the link-and-set-PIN action.
                    if (RazorpayTurboUI.getTPVInstance().isUnrestrictedFlow()) {
                        val intent = Intent(activity, BankSelectionActivity::class.java)
                        intent.putExtra("action", "link_vpa_and_set_upi_pin")
                        activity.startActivity(intent)
                        activity.finish()
                        return
                    } else if (tpvBanklist.isEmpty()) {
                        if (RazorpayTurboUI.getTPVInstance().selectedTpvAccount == null) {
                            val intent = Intent(activity, BottomSheetTransparentActivity::class.java)
                            intent.putExtra(
                                "custom_view_class_name",
                                "NoAccountFoundDialogView"
                            )
                            intent.putExtra(
                                "error_message",
                                "Account not found. Please contact customer care."
                            )
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            activity.startActivity(intent)
                            activity.finish()
                            return
                        }
                    }
                    // Reached when the list is non-empty, the flow is not unrestricted, and either
                    // the TPV list has entries or a TPV account was selected.
                    selectAccountBank(banks.banks)
                }
            }
        }, activity)
    }

    private fun getPreference() {
        RazorpayTurboUI.getTPVInstance().getPreference(object : Callback<Empty> {
            // A preference failure is passed to RazorpayTurboUI with the flag set to true, and the
            // activity closes without fetching banks.
            override fun onFailure(error: com.razorpay.upi.Error) {
                RazorpayTurboUI.getInstance().onUPIAccountLinkFailure(error, true)
                activity.finish()
            }

            override fun onSuccess(result: Empty) {
                val empty = result
                // check tpv details are present or not
                val turboTpvInstance = RazorpayTurboUI.getTPVInstance()
                val customerId: String? = turboTpvInstance.customerId
                // Without a customer id, a non-empty order id is enough to continue. Failing that,
                // a non-empty TPV account number is enough; the order id is checked first.
                if (customerId.isNullOrEmpty()) {
                    val orderId = turboTpvInstance.orderId
                    if (!orderId.isNullOrEmpty()) {
                        getBank()
                        return
                    }

                    val accountNumber: String? = turboTpvInstance.tpvBankAccount?.accountNumber
                    if (!accountNumber.isNullOrEmpty()) {
                        getBank()
                        return
                    }

                    val error = com.razorpay.upi.Error(
                        "TPV_BANK_ACCOUNT_NOT_FOUND",
                        "Account not found. Please contact customer care.",
                        false
                    )
                    RazorpayTurboUI.getInstance().onUPIAccountLinkFailure(error, true)
                    activity.finish()
                } else {
                    // Accounts match on their last four digits: "123456789012" and "000000009012"
                    // both give "9012". A number shorter than four characters is compared whole.
                    // If both numbers are null, null equals null and the flow also continues.
                    for (bank in RazorpayUpi.getTpvBankList()) {
                        val tpvBankNumber = bank.accountNumber?.takeLast(4)
                        val selectedBankNumber =
                            turboTpvInstance.tpvBankAccount?.accountNumber?.takeLast(4)
                        if (tpvBankNumber == selectedBankNumber) {
                            //contains selected account.
                            getBank()
                            return
                        }
                    }

                    // Reached when no TPV list entry matched, which includes an empty TPV list.
                    val error = com.razorpay.upi.Error(
                        "TPV_BANK_ACCOUNT_NOT_FOUND",
                        "Account not found. Please contact customer care.",
                        false
                    )
                    RazorpayTurboUI.getInstance().onUPIAccountLinkFailure(error, true)
                    activity.finish()
                }
            }
        })
    }

    /**
     * Chooses the source account by the TPV list. When it is empty, the account selected earlier
     * is used. Otherwise findMatchingTpvAccount supplies it. Every failure below starts
     * SimErrorDialogView with the same message and finishes the activity.
     */
    fun selectAccountBank(bankList: ArrayList<Bank>) {
        val tpvInstance = RazorpayTurboUI.getTPVInstance()
        val tpvBankAccount = tpvInstance.selectedTpvAccount

        val selectableAccByBank = if (RazorpayUpi.getTpvBankList().isEmpty()) {
            // Only this branch handles a null selected account; with a non-empty TPV list, a null
            // result from findMatchingTpvAccount is caught by the check below.
            if (tpvBankAccount == null) {
                val intent = Intent(activity, BottomSheetTransparentActivity::class.java)
                intent.putExtra(
                    "custom_view_class_name",
                    "SimErrorDialogView"
                )
                intent.putExtra(
                    "error_message",
                    "Selected bank is not available on UPI. Please try with a different bank"
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                activity.finish()
                return
            }

            // An account with a null or empty number is treated as no account, so it fails at the
            // null check below.
            if (tpvBankAccount.accountNumber.isNullOrEmpty()) {
                null
            } else tpvBankAccount
        } else {
            tpvInstance.findMatchingTpvAccount()
        }


        if (selectableAccByBank == null) {
            val intent = Intent(activity, BottomSheetTransparentActivity::class.java)
            intent.putExtra(
                "custom_view_class_name",
                "SimErrorDialogView"
            )
            intent.putExtra(
                "error_message",
                "Selected bank is not available on UPI. Please try with a different bank"
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            activity.finish()
            return
        }

        val accountNumber: String? = selectableAccByBank.accountNumber
        val ifsc: String? = selectableAccByBank.ifsc
        // Both account number and IFSC must be non-empty before the bank list is searched.
        if (accountNumber.isNullOrEmpty() || ifsc.isNullOrEmpty()) {
            val intent = Intent(activity, BottomSheetTransparentActivity::class.java)
            intent.putExtra(
                "custom_view_class_name",
                "SimErrorDialogView"
            )
            intent.putExtra(
                "error_message",
                "Selected bank is not available on UPI. Please try with a different bank"
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            activity.finish()
            return
        }

        // The matching account is looked up again here, not taken from selectableAccByBank. In the
        // empty-list case, the selected account is passed, which is the same object as
        // selectableAccByBank.
        val turboTpvAccount = if (RazorpayUpi.getTpvBankList().isNotEmpty()) {
            TurboTpvProtocol.findMatchingBank(bankList, tpvInstance.findMatchingTpvAccount())
        } else {
            TurboTpvProtocol.findMatchingBank(bankList, tpvBankAccount)
        }

        // The TPV account has no counterpart in the UPI bank list returned by getBankList.
        if (turboTpvAccount == null) {

            val intent = Intent(activity, BottomSheetTransparentActivity::class.java)
            intent.putExtra(
                "custom_view_class_name",
                "SimErrorDialogView"
            )
            intent.putExtra(
                "error_message",
                "Selected bank is not available on UPI. Please try with a different bank"
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            activity.finish()
            return
        }
        // The matched Bank is wrapped in ModelBank, serialised with Gson, and stored under
        // SELECTED_BANK before the next dialog is started.
        val saveBank = ModelBank(turboTpvAccount)
        val saveBankJson = Gson().toJson(saveBank)
        activity.putSecure(UtilConstants.SELECTED_BANK, saveBankJson)
        val intent = Intent(activity, BottomSheetTransparentActivity::class.java)
        intent.putExtra(
            "custom_view_class_name",
            "AccountFetchingAndSelectionDialogView"
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("action", "link_vpa_and_set_upi_pin")
        // FORWARD_RESULT passes the started activity's result back to whichever activity started
        // this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        activity.startActivity(intent)
        activity.finish()
    }

}
