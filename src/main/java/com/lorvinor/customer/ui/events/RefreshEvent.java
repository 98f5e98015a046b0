package com.lorvinor.customer.ui.events;

/**
 * Posted to have the panels of the booking screen refresh what they show.
 */
public class RefreshEvent {
}
