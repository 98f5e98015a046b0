/*
 * Declares an empty class with no fields or methods.
 */
package yoda.analytics.payment;

public class AddCardEventHelper {
}
