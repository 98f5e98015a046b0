package com.lorvinor.customer.model;

/**
 * The last booking of the user: its id and category.
 */
public class LastBookingInfo {

    private final String lastBookingId;
    private final String categoryId;

    public LastBookingInfo(String lastBookingId, String categoryId) {
        this.lastBookingId = lastBookingId;
        this.categoryId = categoryId;
    }

    public String getLastBookingId() {
        return lastBookingId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
