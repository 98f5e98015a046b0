package com.lorvinor.customer.model;

/**
 * The eta of a category with the call to action its card shows.
 */
public class CategoryEta {

    private String cta;
    private String eta;

    /** The call to action of the category's card, e.g. "alloted" for a cab already given. */
    public String getCta() {
        return cta;
    }

    public String getEta() {
        return eta;
    }
}
