/*
 * Declares an empty holder class with no members and no instances.
 */
package com.lorvinor.customer.payments.widgets;

public final class PaymentWidgetConstants {
}
