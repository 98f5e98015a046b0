/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorvinor.customer.daltetia;

public class BR {
}
