/*
 * Declares a class with no fields, constants or methods.
 */
package com.lorvinor.customer.payments.utils;

public class PaymentConstants {

}
