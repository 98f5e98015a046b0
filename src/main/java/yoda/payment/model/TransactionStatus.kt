/*
 * Three outcomes a transaction can have, including not found.
 */
package yoda.payment.model

enum class TransactionStatus {
    SUCCESS,
    FAILURE,
    NOT_FOUND
}
