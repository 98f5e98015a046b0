package com.lorvinor.customer.ui.events;

/**
 * Posted to send a wallet flow back to its first screen.
 */
public class ResetFlowEvent {
}
