/*
 * Pairs a UPI vpa with an amount stored as a double.
 */
package com.lorvinor.olamoneyrest.models;

public class UPIKeyValue {
    public String vpa;
    public double amount;
}
