package com.lorvinor.customer.model;

import com.lorvinor.annotations.Validatable;

import java.util.List;

/**
 * The consent popup of the cab info answer, for the categories it names.
 */
public class BookingData implements Validatable {

    private List<String> categories;

    @Override
    public boolean isValid() {
        return categories != null;
    }

    /** The category names the consent popup is for. */
    public List<String> getCategories() {
        return categories;
    }
}
