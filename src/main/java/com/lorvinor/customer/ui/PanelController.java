package com.lorvinor.customer.ui;

/**
 * Controls the panels of the booking screen.
 */
public class PanelController {
}
