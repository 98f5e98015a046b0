package com.lorvinor.customer.model;

/**
 * The texts of the screen shown after a payment: header, sub header, bottom text and button text.
 */
public class PaymentScreenData {

    public String header;

    public String subHeader;

    public String bottomText;

    public String ctaText;
}
