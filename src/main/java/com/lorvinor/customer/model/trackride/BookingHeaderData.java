/*
 * Plain mutable holder pairing an int image value with a message.
 */
package com.lorvinor.customer.model.trackride;

public class BookingHeaderData {

    public int image;
    public String message;


}
