package yoda.rearch.wallet

import com.lorvinor.customer.model.payment.WalletBalanceResponse
import com.lorvinor.customer.payments.models.InstrumentItem
import yoda.rearch.core.BookingRepository

class WalletBalanceHelper {
    companion object {
        /**
         * Checks if a balance is insufficient for the upfront fare.
         *
         * @param upfrontFare The required upfront payment
         * @param selectedMode The currently selected payment mode
         * @return True if the wallet balance is insufficient, false otherwise
         */
        @JvmStatic
        fun isBalanceInsufficient(upfrontFare: Int, selectedMode: InstrumentItem?): Boolean {
            // With no selected mode there is nothing to check, so no blocker is shown.
            if (selectedMode == null) return false

            val selectedInstrument = selectedMode.mInstrument
            val insType = selectedInstrument?.attributes?.subType

            // Nothing to check when there is no upfront fare
            if (upfrontFare == 0) return false

            val balance: Long = getWalletBalance(selectedInstrument?.instrumentId)

            // An unknown balance is -1, which is below any positive fare. A supported wallet with
            // no balance data is therefore treated as insufficient. Example: fare 150, balance 120
            // gives true; fare 50, no data (-1) gives true.
            return isSupportedWalletType(insType) && balance < upfrontFare
        }

        /**
         * Gets the wallet balance for a given instrument ID.
         *
         * @param instrumentId The instrument ID
         * @return The wallet balance, or -1 if it is not known
         */
        @JvmStatic
        fun getWalletBalance(instrumentId: String?): Long {
            var balance = -1L
            val walletData =
                BookingRepository.getInstance().getResultLive().value as WalletBalanceResponse?

            if (walletData != null) {
                val balanceDetails = walletData.response

                // An entry that is present but null leaves the balance at -1, the same as a
                // missing entry.
                if (balanceDetails?.containsKey(instrumentId) == true) {
                    val walletBalance = balanceDetails[instrumentId]

                    if (walletBalance != null) {
                        balance = walletBalance.totalBalance.toLong()
                    }
                }
            }
            return balance
        }


        /**
         * Checks if the wallet is active
         *
         * @param instrumentId The instrument ID
         *
         */
        @JvmStatic
        fun isInstrumentActive(instrumentId: String?): Boolean {
            // This defaults to true, so missing wallet data or a missing entry never marks an
            // instrument inactive.
            var isInstrumentActive = true
            val walletData =
                BookingRepository.getInstance().getResultLive().value as WalletBalanceResponse?

            if (walletData != null) {
                val balanceDetails = walletData.response

                if (balanceDetails?.containsKey(instrumentId) == true) {
                    val walletBalance = balanceDetails[instrumentId]

                    if (walletBalance != null) {
                        isInstrumentActive = walletBalance.isActive
                    }
                }
            }
            return isInstrumentActive

        }

        /**
         * Checks if the wallet type is supported for this blocker.
         *
         * @param instrumentType The wallet instrument type
         * @return True if the wallet type is supported, false otherwise
         */
        @JvmStatic
        fun isSupportedWalletType(instrumentType: String?): Boolean {
            // The lookup is case-sensitive and every entry is lowercase, so the type must arrive
            // lowercase to match.
            return supportedInstrumentTypes.contains(instrumentType)
        }

        /**
         * Gets the display name for a wallet instrument.
         *
         * @param instrumentType The wallet instrument type
         * @return The display name for the wallet
         */
        fun getWalletDisplayName(instrumentType: String?): String {
            // "OM".lowercase() is "om", so only lowercase "om" matches here. Supported types with
            // no case of their own, such as "ola_credit", fall back to "Wallet".
            return when (instrumentType) {
                "OM".lowercase(), "ola_money" -> "Ola Money Wallet"
                "phonepe_wallet" -> "PhonePe Wallet"
                "amazonpay_wallet" -> "Amazon Pay"
                "paytm_wallet" -> "Paytm Payments Bank Wallet"
                else -> "Wallet"
            }
        }

        fun fillWalletName(instrumentType: String?, text: String?): String {
            // Every occurrence of the placeholder is replaced. A null text gives an empty string.
            return text?.replace(
                "{{wallet_name}}",
                getWalletDisplayName(instrumentType)
            ) ?: ""

        }

        /**
         * List of supported wallet instrument types for this blocker.
         */
        val supportedInstrumentTypes = listOf(
            "ola_money".lowercase(),
            "om".lowercase(),
            "ola_credit".lowercase(),
            "phonepe_wallet".lowercase(),
            "amazonpay_wallet",
            "paytm_wallet".lowercase()
        )

        /**
         * Default wallet instrument types for this blocker.
         */
        val defaultInstrumentTypes = listOf(
            "phonepe_wallet".lowercase()
        )
    }
}
