/*
 * Holds a named amount, with getters over its public fields.
 */
package com.lorvinor.olamoneyrest.models;

public class Balance {
    public String name;
    public double amount;

    public double getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }
}
