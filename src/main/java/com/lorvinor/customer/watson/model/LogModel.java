/*
 * Plain holder pairing a message string with a free-form extras string.
 */
package com.lorvinor.customer.watson.model;

public class LogModel {
    public String msg;
    public String extras;
}
