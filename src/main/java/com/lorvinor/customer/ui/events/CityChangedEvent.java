package com.lorvinor.customer.ui.events;

/**
 * Posted when the city of the pickup changes.
 */
public class CityChangedEvent {
}
