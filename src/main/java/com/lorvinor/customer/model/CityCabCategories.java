/*
 * A plain holder for a category id and display name, built empty or with both.
 */
package com.lorvinor.customer.model;

public class CityCabCategories {

    public String id;
    public String display_name;

    public CityCabCategories() {
    }

    public CityCabCategories(String id, String display_name) {
        this.id = id;
        this.display_name = display_name;
    }
}
