package com.lorvinor.customer.model;

/**
 * The discovery answer of the booking screen.
 */
public class DiscoveryState {
}
