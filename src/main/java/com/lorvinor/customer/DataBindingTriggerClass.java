/*
 * Empty class: it declares no fields or methods and holds no state.
 */
package com.lorvinor.customer;

public class DataBindingTriggerClass {}
