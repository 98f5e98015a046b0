package com.lorvinor.customer.model;

import java.util.ArrayList;

/**
 * The categories kept for offline booking, read from the stored JSON when there is no network.
 */
public class OfflineCabResponse {

    public String status;
    public int stateId;
    public ArrayList<CategoryConfig> offlineCabCategories;
    public ArrayList<CategoryItem> tabs;
}
