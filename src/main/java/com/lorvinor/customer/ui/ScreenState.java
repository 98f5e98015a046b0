package com.lorvinor.customer.ui;

/**
 * The state of the booking screen.
 */
public class ScreenState {
}
