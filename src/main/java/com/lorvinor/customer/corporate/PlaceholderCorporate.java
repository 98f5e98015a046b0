/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.lorvinor.customer.corporate;

public final class PlaceholderCorporate { }
