package com.lorvinor.customer.model;

/**
 * The zone the pickup lies in, as the cab info answer gives it: the details of a zone.
 */
public class ZoneBoundaryInfo extends ZoneDetails {
}
