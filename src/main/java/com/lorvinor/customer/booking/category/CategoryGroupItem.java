package com.lorvinor.customer.booking.category;

import java.util.List;

/**
 * A panel that groups other category panels; one child is shown at a time.
 */
public interface CategoryGroupItem extends CategoryItem {

    List<CategoryItem> getChildren();

    /** Shows the child of the id; with load set, it also loads the child's data. */
    void selectChild(String categoryId, boolean load);
}
