/*
 * fromName matches a constant's name ignoring case, returning null for null or unmatched input.
 */
package yoda.rearch.wallet

enum class WalletBlockerAction {
    NONE,
    ADD_BALANCE,
    PAY_VIA_POSTPAID,
    CONTINUE_BOOKING,
    CHANGE_PAYMENT;

    companion object {
        fun fromName(input: String?): WalletBlockerAction? {
            return WalletBlockerAction.values().firstOrNull { it.name.equals(input, ignoreCase = true) }
        }
    }
}
