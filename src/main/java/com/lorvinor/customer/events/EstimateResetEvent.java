package com.lorvinor.customer.events;

/**
 * Posted on the event bus when the stored ride estimates are cleared (the pickup moved); an empty
 * category stands for every category.
 */
public class EstimateResetEvent {

    private final String categoryId;

    public EstimateResetEvent(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
