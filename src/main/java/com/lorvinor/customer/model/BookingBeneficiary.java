/*
 * Three beneficiary values, DEFAULT, SOMEONE and MYSELF, with ordinals 0 to 2.
 */
package com.lorvinor.customer.model;

public enum BookingBeneficiary {
    DEFAULT, SOMEONE, MYSELF
}
