/*
 * Relays link-account actions from the SDK to the TPV link-account listener held by RazorpayTurbo,
 * adding third-party-verification checks to the bank, bank-account and status steps. LOADER_DATA,
 * ASK_FOR_PERMISSION, SELECT_SIM, SHOW_PERMISSION_ERROR and SETUP_UPI_PIN are rebuilt through
 * linkAction with the same code, data and error and passed straight on. For SELECT_BANK,
 * SELECT_BANK_ACCOUNT and STATUS, when the helper reports TPV and an order id, a TPV account or a
 * restricted account is known, the flow either continues inside RazorpayTurbo or narrows the data
 * to the account matching the TPV account. Otherwise the data goes on unchanged with the error
 * cleared. Codes not listed in the when send nothing.
 */
package com.razorpay

import com.razorpay.upi.BankAccount
import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount

/**
 * Keeps no state of its own. Every decision reads the order id, TPV accounts and listener from the
 * turbo instance at the moment each action arrives.
 */
class TpvLinkAccountListener(private val turbo: RazorpayTurbo) : UpiTurboLinkAccountListener {
    
        /**
         * Each call either replies once to upiTurboTpvLinkAccountListener or hands off to turbo
         * (selectTpvBank or selectedBankAccount) and sends nothing itself.
         */
        override fun onResponse(action: UpiTurboLinkAction) {
            when (action.code) {
                // Pass-through: a new action is built through linkAction with the same code, data
                // and error, without any checks.
                UpiTurboLinkAction.LOADER_DATA -> {
                    turbo.upiTurboTpvLinkAccountListener.onResponse(
                        RazorpayTurboUtil.linkAction(
                            UpiTurboLinkAction.LOADER_DATA,
                            action.data,
                            action.error,
                            turbo
                        )
                    )
                }

                UpiTurboLinkAction.ASK_FOR_PERMISSION -> {
                    turbo.upiTurboTpvLinkAccountListener.onResponse(
                        RazorpayTurboUtil.linkAction(
                            UpiTurboLinkAction.ASK_FOR_PERMISSION,
                            action.data,
                            action.error,
                            turbo
                        )
                    )
                }

                // SIM choices go through untouched, so this listener applies no SIM rules of its
                // own.
                UpiTurboLinkAction.SELECT_SIM -> {
                    turbo.upiTurboTpvLinkAccountListener.onResponse(
                        RazorpayTurboUtil.linkAction(
                            UpiTurboLinkAction.SELECT_SIM,
                            action.data,
                            action.error,
                            turbo
                        )
                    )
                }

                UpiTurboLinkAction.SELECT_BANK -> {
                    // With no data, the listener gets the SDK error, or Error.default when
                    // there is none, so it never sees both data and error as null.
                    if (action.data == null) {
                        turbo.upiTurboTpvLinkAccountListener.onResponse(
                            RazorpayTurboUtil.linkAction(
                                UpiTurboLinkAction.SELECT_BANK,
                                null,
                                action.error ?: Error.default,
                                turbo
                            )
                        )
                        // Returning here keeps the TPV checks below from running on missing data.
                        return
                    }
                    // The TPV flow is skipped only when no order id or TPV account is known and the account is not restricted
                    if (turbo.razorpayTurboHelper.isTPV() && (!turbo.orderId.isNullOrEmpty()
                            || !turbo.tpvBankAccount?.accountNumber.isNullOrEmpty()
                            || !turbo.razorpayTurboHelper.getTPVBankAccount()?.accountNumber.isNullOrEmpty()
                            || turbo.razorpayTurboHelper.isRestrictedBankAccount())
                    ) {
                        // With no whitelisted TPV accounts, the flow goes on only if
                        // turbo.tpvBankAccount has an account number. For example, a restricted
                        // account with neither whitelisted accounts nor tpvBankAccount ends here
                        // with TPV_BANK_ACCOUNT_NOT_FOUND, even when the helper's
                        // getTPVBankAccount() has a number.
                        if (turbo.razorpayTurboHelper.getTPVAccounts().isEmpty()) {
                            if (turbo.tpvBankAccount?.accountNumber.isNullOrEmpty()) {
                                turbo.upiTurboTpvLinkAccountListener.onResponse(
                                    RazorpayTurboUtil.linkAction(
                                        UpiTurboLinkAction.SELECT_BANK,
                                        null,
                                        Error(
                                            "TPV_BANK_ACCOUNT_NOT_FOUND",
                                            "Account not found. Please contact customer care."
                                        ),
                                        turbo
                                    )
                                )
                            } else {
                                // No reply is sent from here; selectTpvBank receives the original
                                // action with its bank list.
                                turbo.selectTpvBank(action)
                            }
                        } else {
                            turbo.selectTpvBank(action)
                        }
                    } else {
                        // Outside TPV the bank list is passed on as is, and the error is set to
                        // null even if the SDK supplied one.
                        turbo.upiTurboTpvLinkAccountListener.onResponse(
                            RazorpayTurboUtil.linkAction(
                                UpiTurboLinkAction.SELECT_BANK,
                                action.data,
                                null,
                                turbo
                            )
                        )
                    }
                }

                UpiTurboLinkAction.SELECT_BANK_ACCOUNT -> {
                    // Same guard as SELECT_BANK: missing data becomes the SDK error or
                    // Error.default, and processing stops.
                    if (action.data == null) {
                        turbo.upiTurboTpvLinkAccountListener.onResponse(
                            RazorpayTurboUtil.linkAction(
                                UpiTurboLinkAction.SELECT_BANK_ACCOUNT,
                                null,
                                action.error ?: Error.default,
                                turbo
                            )
                        )
                        return
                    }
                    // Same gate as SELECT_BANK, so a flow that reached selectTpvBank there is
                    // checked against its account list here.
                    if (turbo.razorpayTurboHelper.isTPV() && (!turbo.orderId.isNullOrEmpty()
                            || !turbo.tpvBankAccount?.accountNumber.isNullOrEmpty()
                            || !turbo.razorpayTurboHelper.getTPVBankAccount()?.accountNumber.isNullOrEmpty()
                            || turbo.razorpayTurboHelper.isRestrictedBankAccount())
                    ) {
                        // The data is treated as a list of BankAccount; a null value stays null
                        // and is handled below.
                        val accounts = action.data as ArrayList<BankAccount>?
                        val selectedTpvBankAccount =
                            if (turbo.razorpayTurboHelper.getTPVAccounts().isEmpty()) {
                                // Whitelisted accounts take priority. Only when getTPVAccounts()
                                // is empty is turbo.tpvBankAccount used as the target.
                                turbo.tpvBankAccount
                            } else {
                                turbo.selectTpvAccountFromWhiteListing()
                            }
                        // Stays null unless a match is found, and null leads to the
                        // NO_ACCOUNT_FOUND reply further down.
                        var verifiedAccount: BankAccount? = null
                        // If the target has no account number, matching is skipped and the step
                        // ends in NO_ACCOUNT_FOUND. The check also ensures the number is non-empty
                        // before the non-null assertions in the match.
                        if (!selectedTpvBankAccount?.accountNumber.isNullOrEmpty()) {
                            if (accounts == null) {
                                turbo.upiTurboTpvLinkAccountListener.onResponse(
                                    RazorpayTurboUtil.linkAction(
                                        UpiTurboLinkAction.SELECT_BANK_ACCOUNT,
                                        null,
                                        Error(
                                            "NO_ACCOUNT_FOUND",
                                            "Account not found. Please try with a different bank account"
                                        ),
                                        turbo
                                    )
                                )
                                // Without this return, the check below would send a second
                                // NO_ACCOUNT_FOUND reply for the same action.
                                return
                            }
                            // Match on the last four digits of the account number and the IFSC
                            verifiedAccount =
                                accounts.firstOrNull { account ->
                                    account.accountNumber.takeLast(4) == selectedTpvBankAccount!!.accountNumber!!
                                        .takeLast(4) && account.ifsc == selectedTpvBankAccount.ifsc
                                }
                        }
                        // The first match wins. For example, a target ending 9012 with a given
                        // IFSC matches an SDK account ending 9012 with that same IFSC; a different
                        // IFSC or different last digits gives no match.
                        if (verifiedAccount == null) {
                            turbo.upiTurboTpvLinkAccountListener.onResponse(
                                RazorpayTurboUtil.linkAction(
                                    UpiTurboLinkAction.SELECT_BANK_ACCOUNT,
                                    null,
                                    Error(
                                        "NO_ACCOUNT_FOUND",
                                        "Account not found. Please try with a different bank account"
                                    ),
                                    turbo
                                )
                            )
                        } else {
                            // On a match, only the verified account goes to turbo, and the
                            // listener gets no SELECT_BANK_ACCOUNT reply from here.
                            turbo.selectedBankAccount(verifiedAccount)
                        }
                    } else {
                        // Outside TPV the account list is passed on as is, with the error cleared.
                        turbo.upiTurboTpvLinkAccountListener.onResponse(
                            RazorpayTurboUtil.linkAction(
                                UpiTurboLinkAction.SELECT_BANK_ACCOUNT,
                                action.data,
                                null,
                                turbo
                            )
                        )
                    }
                }

                // Pass-through, as with the loader and permission actions.
                UpiTurboLinkAction.SHOW_PERMISSION_ERROR -> {
                    turbo.upiTurboTpvLinkAccountListener.onResponse(
                        RazorpayTurboUtil.linkAction(
                            UpiTurboLinkAction.SHOW_PERMISSION_ERROR,
                            action.data,
                            action.error,
                            turbo
                        )
                    )
                }

                // Pass-through; UPI PIN setup data and error are forwarded untouched.
                UpiTurboLinkAction.SETUP_UPI_PIN -> {
                    turbo.upiTurboTpvLinkAccountListener.onResponse(
                        RazorpayTurboUtil.linkAction(
                            UpiTurboLinkAction.SETUP_UPI_PIN,
                            action.data,
                            action.error,
                            turbo
                        )
                    )
                }

                UpiTurboLinkAction.STATUS -> {
                    // Unlike the other two guarded steps, missing data forwards action.error as it
                    // is, so the listener can receive null for both data and error.
                    if (action.data == null) {
                        turbo.upiTurboTpvLinkAccountListener.onResponse(
                            RazorpayTurboUtil.linkAction(
                                UpiTurboLinkAction.STATUS,
                                null,
                                action.error,
                                turbo
                            )
                        )
                        return
                    }
                    // This gate checks the order id, turbo.tpvBankAccount and the restriction flag
                    // but not the helper's getTPVBankAccount(), so an account known only through
                    // the helper skips filtering here.
                    if (turbo.razorpayTurboHelper.isTPV() && (!turbo.orderId.isNullOrEmpty()
                            || !turbo.tpvBankAccount?.accountNumber.isNullOrEmpty()
                            || turbo.razorpayTurboHelper.isRestrictedBankAccount())
                    ) {
                        // Linked UPI accounts are matched the same way as bank accounts, by last
                        // four digits and IFSC.
                        val linkedAccounts = action.data as List<UpiAccount>?
                        val selectedTpvBankAccount =
                            if (turbo.razorpayTurboHelper.getTPVAccounts().isEmpty()) {
                                turbo.tpvBankAccount
                            } else {
                                turbo.selectTpvAccountFromWhiteListing()
                            }
                        // For a target number ending 9012 this is "9012". If the target or its
                        // number is null, this is null, nothing can match, and ACCOUNT_LINK_ERROR
                        // follows.
                        val last4Digits = selectedTpvBankAccount?.accountNumber?.takeLast(4)
                        // filter keeps every match, not just the first, so the listener may
                        // receive several linked accounts that share the last four digits and
                        // IFSC.
                        val matchingAccount = linkedAccounts?.filter { account ->
                            account.accountNumber.takeLast(4) == last4Digits &&
                                    account.ifsc == selectedTpvBankAccount?.ifsc
                        }
                        // A null account list and an empty match both lead to the same
                        // ACCOUNT_LINK_ERROR reply.
                        if (matchingAccount.isNullOrEmpty()) {
                            turbo.upiTurboTpvLinkAccountListener.onResponse(
                                RazorpayTurboUtil.linkAction(
                                    UpiTurboLinkAction.STATUS, null,
                                    Error(
                                        "ACCOUNT_LINK_ERROR",
                                        "Something went wrong. Please try again"
                                    ), turbo
                                )
                            )
                        } else {
                            // The reply holds only the matching accounts, and the SDK error, if
                            // any, is kept.
                            turbo.upiTurboTpvLinkAccountListener.onResponse(
                                RazorpayTurboUtil.linkAction(
                                    UpiTurboLinkAction.STATUS,
                                    matchingAccount, action.error, turbo
                                )
                            )
                        }
                    } else {
                        // Outside TPV all linked accounts are passed on, with the error cleared.
                        turbo.upiTurboTpvLinkAccountListener.onResponse(
                            RazorpayTurboUtil.linkAction(
                                UpiTurboLinkAction.STATUS,
                                action.data,
                                null,
                                turbo
                            )
                        )
                    }
                }
            }
        }
}
