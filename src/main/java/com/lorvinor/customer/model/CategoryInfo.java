package com.lorvinor.customer.model;

/**
 * A category of the category list of the booking screen.
 */
public class CategoryInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
