/*
 * Two-value classification of a payment as either secured or non-secured.
 */
package yoda.rearch.payment

enum class PaymentSecurityType {
    SECURED, NON_SECURED
}
