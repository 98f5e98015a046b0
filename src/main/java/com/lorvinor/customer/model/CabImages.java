/*
 * Holds an image's data string together with its ID.
 */
package com.lorvinor.customer.model;

public class CabImages {
    public static final String TAG = "CabImages";
    private String data;
    private String id;

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }
}
