/*
 * Mutable value holder with five nullable strings, a nullable flag and a required flag; it has no
 * logic.
 */
package yoda.rearch.core.rideservice.trackride.cards

data class CoinRedemptionData(
    var title: String?,
    var subTitle: String?,
    var iconUrl: String?,
    var coinsRedeemed: Boolean?,
    var checkBoxEnabled: Boolean,
    var lottieUrl: String?,
    var bgLottieUrl: String?,
)
