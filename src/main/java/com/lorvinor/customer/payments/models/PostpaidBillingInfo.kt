/*
 * Pairs a non-null text with a non-null value string.
 */
package com.lorvinor.customer.payments.models

data class PostpaidBillingInfo(val text: String, val value: String)
