/*
 * Public-field holder for a name, error code, result, extras and elapsed count.
 */
package com.lorvinor.customer.watson.model;

public class SherlockModel {
    public long elapsed;
    public String name;
    public String error_code;
    public String result;
    public String extras;
}
