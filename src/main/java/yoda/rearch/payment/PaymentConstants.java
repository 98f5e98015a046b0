/*
 * Declares an empty final class with no constants or members.
 */
package yoda.rearch.payment;

final public class PaymentConstants {
}
