package com.lorvinor.customer.model;

/**
 * Posted when the rider of a booking (the user or a contact) is picked.
 */
public class SelectedUserEvent {
}
