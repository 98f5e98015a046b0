package com.lorvinor.customer.payments.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * On which payment screens the disclaimer text of the selected instrument is shown. A key that is
 * absent reads as false.
 */
@Parcelize
data class EnableDisclaimerText(
        @SerializedName("full_payment_sheet")
        val fullPaymentSheet: Boolean = false,
        @SerializedName("half_payment_sheet")
        val halfPaymentSheet: Boolean = false,
        @SerializedName("category_screen")
        val categoryScreen: Boolean = false,
        @SerializedName("outstanding_screen")
        val outstandingScreen: Boolean = false
) : Parcelable
