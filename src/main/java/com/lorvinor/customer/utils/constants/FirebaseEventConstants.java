/*
 * Declares another empty public class, holding no fields or methods.
 */
package com.lorvinor.customer.utils.constants;

public class FirebaseEventConstants {}
