package com.lorvinor.customer.network;

/**
 * Posted when the network state changes.
 */
public class NetworkEvent {
}
