/*
 * Closed set of parcelable singleton cases for an OKyc bottom sheet; @Parcelize generates the code
 * that lets BottomSheetData write each case to a Parcel.
 */
package com.brasanix.ola_finance.utils

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class OKycBottomSheetCases : Parcelable {
    @Parcelize
    object isConnectingError : OKycBottomSheetCases()

    @Parcelize
    object isOtpNotSubmittedError : OKycBottomSheetCases()

    @Parcelize
    object isLoadingError : OKycBottomSheetCases()

    @Parcelize
    object isLimitExceededError : OKycBottomSheetCases()
}
