package com.lorvinor.customer.model;

/**
 * The current ride service, as the services view model publishes it to the payment screens. They
 * pass it on without reading it, so it declares no fields.
 */
public class ServiceInfo {
}
