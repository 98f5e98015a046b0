/*
 * Holds the offer query's paging, type, location and transaction filters. ALL and NEAR are named
 * string constants.
 */
package com.lorvinor.olamoneyrest.models.request;

public class OfferRequest {

    public static final String ALL = "all";
    public static final String NEAR = "near";
    public String offerType;
    public String pageNumber;
    public String pageSize;
    public LocationRequest location;
    public String transactionType;
    public String operator;
    public String servicePaymentType;

    /**
     * A non-static inner class, so each instance needs an enclosing OfferRequest. The coordinates
     * are stored as strings.
     */
    public class LocationRequest {
        public String lat;
        public String lon;
    }

}
