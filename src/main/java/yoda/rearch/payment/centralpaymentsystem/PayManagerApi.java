/*
 * Package-private enum naming two pay manager operations: payment and purchase.
 */
package yoda.rearch.payment.centralpaymentsystem;

enum PayManagerApi {
    INITIATE_PAYMENT,
    INITIATE_PURCHASE
}
