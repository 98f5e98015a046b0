package com.lorvinor.customer.cabs;

import android.content.Context;

import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CategoryConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the categories of a cab info answer.
 */
public class CabListAdapter {

    public static final int STATE_EMPTY = 0;
    public static final int STATE_CABS = 1;

    private final Context context;
    private final List<CategoryConfig> categories = new ArrayList<>();

    public CabListAdapter(Context context) {
        this.context = context;
    }

    /** Takes the categories of the answer; the booking state: 1 with categories, 0 without. */
    public int bindCabInfo(BookingResponse response) {
        categories.clear();
        if (response != null && response.getCabCategories() != null) {
            categories.addAll(response.getCabCategories());
        }
        return categories.isEmpty() ? STATE_EMPTY : STATE_CABS;
    }

    public List<CategoryConfig> getCategories() {
        return categories;
    }
}
