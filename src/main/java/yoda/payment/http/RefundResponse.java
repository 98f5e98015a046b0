/*
 * Declares an empty class with no fields or methods.
 */
package yoda.payment.http;

public class RefundResponse {
}
