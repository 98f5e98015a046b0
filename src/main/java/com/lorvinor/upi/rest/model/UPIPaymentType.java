package com.lorvinor.upi.rest.model;

/**
 * ENUM class to define the type of upi payment
 */
public enum UPIPaymentType {

    /**
     * Gson sends constants by name, so renaming one changes the type value on the wire.
     */
    INTENT, COLLECT

}
