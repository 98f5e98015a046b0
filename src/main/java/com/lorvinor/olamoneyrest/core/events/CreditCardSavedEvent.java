/*
 * Carries the saved card's number, expiry month and year, type and brand as public string fields,
 * set by the constructor in that argument order for subscribers to read.
 */
package com.lorvinor.olamoneyrest.core.events;

/**
 * Posted when a credit card eligible for auto-recharge has been saved.
 */
public class CreditCardSavedEvent {
    public String cardNumber;
    public String expiryMonth;
    public String expiryYear;
    public String cardType;
    public String cardBrand;

    public CreditCardSavedEvent(String cardNumber, String expiryMonth, String expiryYear, String cardType, String cardBrand) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cardType = cardType;
        this.cardBrand = cardBrand;
    }
}
