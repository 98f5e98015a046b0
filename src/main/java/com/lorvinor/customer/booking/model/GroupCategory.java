package com.lorvinor.customer.booking.model;

/**
 * A category that holds other categories, one of which may be picked by default.
 */
public interface GroupCategory extends BaseCategory {

    boolean hasDefaultChild();

    String getDefaultChildId();
}
