package com.lorvinor.customer.model;

/** A kp sub-category offered on the confirmation screen: its id and the name shown. */
public class KpCategory {

    private String id;
    private String displayName;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
