package com.lorvinor.customer.model;

/**
 * Reply to an update of a booking's details (e.g. its landmark): a status ("SUCCESS" or not), and
 * the header and text to show when it failed.
 */
public class UpdateResponse {

    public String status;

    public String header;

    public String text;
}
