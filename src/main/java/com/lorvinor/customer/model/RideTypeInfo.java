package com.lorvinor.customer.model;

/**
 * One ride type the services screen lists. The screens keep and hand on the list without reading
 * its entries, so it declares no fields.
 */
public class RideTypeInfo {
}
