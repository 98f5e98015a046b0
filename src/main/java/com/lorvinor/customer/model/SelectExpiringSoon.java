/*
 * Holds two strings, free_trial and full, for the expiring-soon state, as public fields.
 */
package com.lorvinor.customer.model;

public class SelectExpiringSoon {
    public String free_trial;
    public String full;
}
