/*
 * Handles the popular-banks result during account linking. It matches each popular bank against
 * the full bank list, stores the matches in allBanks and reports a SELECT_BANK link action through
 * the turbo. The shared Ref.BooleanRef gates the UI response: a response goes out only while the
 * flag is true, and the flag is then cleared so a later result sends nothing.
 */
package com.razorpay

import com.razorpay.upi.Bank
import com.razorpay.upi.Banks
import com.razorpay.upi.Error
import com.razorpay.upi.PopularBanks
import kotlin.jvm.internal.Ref

class RazorpayTurboPopularBanksListener(
    private val isCallbackCalled: Ref.BooleanRef,
    private val turbo: RazorpayTurbo,
    private val allBanks: AllBanks,
    private val banks: Banks
): RazorpayTurboHelper.HelperListener<PopularBanks> {
    override fun onFailure(error: Error) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_BANK_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
        if(isCallbackCalled.element){
            val uiAction = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.SELECT_BANK, null, error, turbo)
            turbo.returnResponse(uiAction)
            isCallbackCalled.element = false
        }
    }

    override fun onSuccess(popularBanks: PopularBanks) {
            // A popular bank whose iin equals no bank id in banks is dropped, and the order of the
            // popular list is kept. For example, popular iins [A, X] with only A known give [A].
            val bankList: ArrayList<Bank> = arrayListOf<Bank>().also { bankListObj->
                popularBanks.getPopularBanks().map { popularBank ->
                    banks.banks.find { bank ->
                        bank.id == popularBank.iin
                    }?.run { bankListObj.add(this) }
                }
            }

            allBanks.setPopularBanks(bankList)
            AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_BANK_SUCCESS)

            // On success the response carries allBanks, which has just been updated. On failure it
            // carries null data and the error.
            if(isCallbackCalled.element){
                isCallbackCalled.element = false
                val uiAction = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.SELECT_BANK, allBanks, null, turbo)
                turbo.returnResponse(uiAction)
            }
    }
}
