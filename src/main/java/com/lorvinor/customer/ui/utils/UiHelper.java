package com.lorvinor.customer.ui.utils;

/**
 * UI helpers of the booking screen.
 */
public class UiHelper {
}
