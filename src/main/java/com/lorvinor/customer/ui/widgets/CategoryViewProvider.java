package com.lorvinor.customer.ui.widgets;

import android.view.View;

import com.lorvinor.customer.booking.category.CategoryItem;

/**
 * Gives the view a category panel shows for a category it names (a deep-linked one, a group's
 * child).
 */
public interface CategoryViewProvider {

    View getCategoryView(CategoryItem item, String categoryName);
}
