package com.lorvinor.customer.ui.flow;

/**
 * Helps the booking screen through its flows.
 */
public class FlowHelper {
}
