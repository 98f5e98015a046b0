/*
 * Collects the data behind an insufficient wallet balance case: instrument, trip and upfront
 * amounts, balances, header texts and CTA details keyed by string. Callers chain the Builder's
 * setters, each of which returns the same Builder, and then call build to get an immutable
 * snapshot. Only instrumentId, sourceScreen, ctaObject and reason can still change after build.
 */
package yoda.rearch.models.wallet

import yoda.rearch.models.allocation.CtaDetail

/**
 * The constructor is private, so the nested Builder's build is the only way to create an instance.
 */
class InsufficientWalletBalanceData private constructor(
    val instrumentType: String?,
    val tripAmount: Int?,
    val insufficientOmBalanceTemplate: String?,
    val insufficientWalletBalance: String?,
    val rideStatus: String?,
    val walletBalance: String?,
    val sufficientBalance: Long?,
    val upfrontAmount: Int?,
    val header: String?,
    val subHeader: String?,
    var instrumentId: String?,
    var sourceScreen: String?,
    var ctaObject: Map<String, CtaDetail>?,
    var reason: String?
) {

    /**
     * Every field has a default, so Builder() with no arguments is valid. tripAmount starts at 0
     * rather than null, so a built object gets 0 unless tripAmount is set. Because Builder is a
     * data class, it also gets equals and copy over all fields.
     */
    data class Builder(
        var instrumentType: String? = null,
        var tripAmount: Int? = 0,
        var insufficientOmBalanceTemplate: String? = null,
        var insufficientOmBalance: String? = null,
        var rideStatus: String? = null,
        var walletBalance: String? = null,
        var sufficientBalance: Long? = null,
        var upfrontAmount: Int? = null,
        var header: String? = null,
        var subHeader: String? = null,
        var instrumentId: String? = null,
        var sourceScreen: String? = null,
        var ctaObject : Map<String, CtaDetail>?=null,
        var reason: String?=null
    ) {
        fun instrumentType(instrumentType: String?) = apply { this.instrumentType = instrumentType }
        /**
         * This setter takes a non-null Int, so chaining cannot set tripAmount back to null; only
         * the Builder constructor can.
         */
        fun tripAmount(tripAmount: Int) = apply { this.tripAmount = tripAmount }
        /**
         * The stored insufficientOmBalance is passed by build to the product's
         * insufficientWalletBalance property.
         */
        fun insufficientOMBalance(insufficientOmBalance: String?) =
            apply { this.insufficientOmBalance = insufficientOmBalance }

        fun insufficientOmBalanceTemplate(insufficientOmBalanceTemplate: String?) =
            apply { this.insufficientOmBalanceTemplate = insufficientOmBalanceTemplate }

        fun walletBalance(walletBalance: String?) = apply { this.walletBalance = walletBalance }
        fun rideStatus(rideStatus: String?) = apply { this.rideStatus = rideStatus }
        fun sufficientBalance(sufficientBalance: Long?) =
            apply { this.sufficientBalance = sufficientBalance }

        fun upfrontAmount(upfrontAmount: Int?) = apply { this.upfrontAmount = upfrontAmount }
        fun header(header: String?) = apply { this.header = header }
        fun subHeader(subHeader: String?) = apply { this.subHeader = subHeader }
        fun instrumentId(instrumentId: String?) = apply { this.instrumentId = instrumentId }
        fun sourceScreen(sourceScreen: String?) = apply { this.sourceScreen = sourceScreen }
        fun ctaObject(ctaObject: Map<String, CtaDetail>?) = apply { this.ctaObject = ctaObject }

        fun reason(reason: String?) = apply { this.reason = reason }

        /**
         * build reads the current field values on each call, so calling it again after more
         * setters gives a new object and leaves earlier ones as they were.
         */
        fun build() = InsufficientWalletBalanceData(
            instrumentType = instrumentType,
            tripAmount = tripAmount,
            insufficientOmBalanceTemplate = insufficientOmBalanceTemplate,
            insufficientWalletBalance = insufficientOmBalance,
            walletBalance = walletBalance,
            rideStatus = rideStatus,
            sufficientBalance = sufficientBalance,
            upfrontAmount = upfrontAmount,
            header = header,
            subHeader = subHeader,
            instrumentId = instrumentId,
            sourceScreen = sourceScreen,
            ctaObject = ctaObject,
            reason = reason
        )
    }
}
