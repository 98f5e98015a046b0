package com.lorvinor.customer.model;

/**
 * A category shown as a tab of the booking screen's toolbar: its id and its label.
 */
public class CategoryItem {

    private String id;
    private String name;

    public CategoryItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
