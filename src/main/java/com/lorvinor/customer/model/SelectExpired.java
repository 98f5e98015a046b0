/*
 * Holds two strings, free_trial and full, for the expired state, with an explicit empty
 * constructor.
 */
package com.lorvinor.customer.model;

public class SelectExpired {
    public String free_trial;
    public String full;

    public SelectExpired() {
    }
}
