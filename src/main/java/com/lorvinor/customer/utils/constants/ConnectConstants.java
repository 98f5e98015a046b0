/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.lorvinor.customer.utils.constants;

public class ConnectConstants {}
