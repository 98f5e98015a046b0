/*
 * Holds a card's entered details as an immutable value: a Builder collects the fields through
 * chained setters, and build copies them into a new CardRequest. Only the card number is required;
 * every other field may stay null, and the getters return exactly what was set.
 */
package com.lorvinor.payments.models;

import java.util.Date;

/**
 * The details of a card the user enters, made with its Builder.
 */
public class CardRequest {
    /**
     * Expiry month and year are kept as entered strings; no format or range is checked here.
     */
    private final String number;
    private final String holderName;
    private final String nickName;
    private final String cvc;
    private final String expiryMonth;
    private final String expiryYear;
    private final Date generationTime;
    private final String zipCode;

    /**
     * Copies the Builder's values at build time, so later setter calls don't change a built
     * request and one Builder can build several requests.
     */
    private CardRequest(Builder builder) {
        this.number = builder.number;
        this.holderName = builder.holderName;
        this.nickName = builder.nickName;
        this.cvc = builder.cvc;
        this.expiryMonth = builder.expiryMonth;
        this.expiryYear = builder.expiryYear;
        this.generationTime = builder.generationTime;
        this.zipCode = builder.zipCode;
    }

    public String getNumber() {
        return number;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCvc() {
        return cvc;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public Date getGenerationTime() {
        return generationTime;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * Each setter returns the Builder for chaining; setting a field twice keeps the last value,
     * and passing null clears it.
     */
    public static class Builder {
        private String number;
        private String holderName;
        private String nickName;
        private String cvc;
        private String expiryMonth;
        private String expiryYear;
        private Date generationTime;
        private String zipCode;

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setHolderName(String holderName) {
            this.holderName = holderName;
            return this;
        }

        public Builder setNickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public Builder setCvc(String cvc) {
            this.cvc = cvc;
            return this;
        }

        public Builder setExpiryMonth(String expiryMonth) {
            this.expiryMonth = expiryMonth;
            return this;
        }

        public Builder setExpiryYear(String expiryYear) {
            this.expiryYear = expiryYear;
            return this;
        }

        public Builder setGenerationTime(Date generationTime) {
            this.generationTime = generationTime;
            return this;
        }

        public Builder setZipCode(String zipCode) {
            this.zipCode = zipCode;
            return this;
        }

        /**
         * @throws IllegalStateException when no card number was set
         */
        public CardRequest build() {
            // Only a null number is rejected: an empty string passes, and the expiry, cvc and
            // other fields may be null.
            if (number == null) {
                throw new IllegalStateException("card number is required");
            }
            return new CardRequest(this);
        }
    }
}
