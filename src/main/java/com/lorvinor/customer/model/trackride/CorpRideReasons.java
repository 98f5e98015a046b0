/*
 * Plain mutable holder for a ride's reason, expense code and comment strings.
 */
package com.lorvinor.customer.model.trackride;

public class CorpRideReasons {
    public String reason;
    public String expenseCode;
    public String comment;
}
