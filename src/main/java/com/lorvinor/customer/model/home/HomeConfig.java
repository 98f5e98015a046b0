package com.lorvinor.customer.model.home;

/**
 * The home screen settings of the booking screen.
 */
public class HomeConfig {
}
