/*
 * Hands one cab info answer to the booking screen as final references. These are the ordered
 * category list, the same categories in a map, the cab offers, and the categories to select. The
 * list, map and offers are stored as passed, so a change the poster makes afterwards is seen by
 * subscribers. The selected and default categories are kept apart, and the constructor checks
 * nothing.
 */
package com.lorvinor.customer.cabs.events;

import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.booking.category.CategoryItem;

import java.util.List;
import java.util.Map;

/**
 * Posted when the categories and cab offers of a cab info answer are ready.
 */
public class CabInfoReceivedEvent {

    private final List<CategoryItem> categoryList;
    /**
     * Nothing here checks that this map holds the same items as categoryList.
     */
    private final Map<String, CategoryItem> categoryMap;
    private final List<CabCategoryInfo> cabOffers;
    /**
     * Kept separate from defaultCategory; either may be null, since neither is checked.
     */
    private final String selectedCategory;
    private final String defaultCategory;
    private final boolean fromDeeplink;
    private final boolean autoSelect;

    public CabInfoReceivedEvent(List<CategoryItem> categoryList, Map<String, CategoryItem> categoryMap,
                                List<CabCategoryInfo> cabOffers, String selectedCategory, String defaultCategory,
                                boolean fromDeeplink, boolean autoSelect) {
        this.categoryList = categoryList;
        this.categoryMap = categoryMap;
        this.cabOffers = cabOffers;
        this.selectedCategory = selectedCategory;
        this.defaultCategory = defaultCategory;
        this.fromDeeplink = fromDeeplink;
        this.autoSelect = autoSelect;
    }

    public List<CategoryItem> getCategoryList() {
        return categoryList;
    }

    public Map<String, CategoryItem> getCategoryMap() {
        return categoryMap;
    }

    public List<CabCategoryInfo> getCabOffers() {
        return cabOffers;
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

    public String getDefaultCategory() {
        return defaultCategory;
    }

    public boolean isFromDeeplink() {
        return fromDeeplink;
    }

    /** The default category is to be selected without the user's tap. */
    public boolean shouldAutoSelect() {
        return autoSelect;
    }
}
