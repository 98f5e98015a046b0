/*
 * Keeps the booking screen's category list and one TextView tab per category, each tagged with its
 * category id, and tracks which category is selected. setCategories rebuilds the tabs, and addTabs
 * then places them in a layout. A selection, by tap or by selectCategory, marks the matching tab
 * selected and tells the listener. Category ids are matched ignoring case, both against tab tags
 * and in the category lookups.
 */
package com.lorvinor.customer.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The category tabs of the booking screen's toolbar: one text view a category, tagged with the
 * category id. A tap selects the category and tells the listener.
 */
public class TabManager {

    public interface TabSelectionListener {
        /**
         * Gets the category as it was passed in. The animate flag is always true for a tap and is
         * the animateSelection flag otherwise. The last flag says whether the category differs,
         * ignoring case, from the one selected before.
         */
        void onTabSelected(String category, boolean animate, boolean isFreshTabSelect);
    }

    private final Context context;
    private final List<CategoryItem> categories = new ArrayList<>();
    private TextView[] tabViews = new TextView[0];
    /**
     * Holds the category as it was last passed to selectCategory, in that spelling rather than the
     * tag's.
     */
    private String selectedCategory = "";
    private boolean selectMode;
    private TabSelectionListener tabSelectionListener;
    private boolean animateSelection;

    public TabManager(Context context, LinearLayout tabLayout) {
        this.context = context;
    }

    /** The category id in the form the panels use: trimmed, lower case, "-" written as "_". */
    public static String normalizeCategory(String category) {
        if (category == null) {
            return null;
        }
        // For example " Auto-Rickshaw " becomes "auto_rickshaw"; Locale.US keeps the lower-casing
        // the same whatever the device language.
        return category.trim().toLowerCase(Locale.US).replace('-', '_');
    }

    public void setTabSelectionListener(TabSelectionListener listener) {
        this.tabSelectionListener = listener;
    }

    /** The next selection is reported as animated. */
    public void setAnimateSelection(boolean animate) {
        this.animateSelection = animate;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Replaces the list and builds a new array of tabs, but does not put them in any layout, so
     * addTabs must be called to show them. A null list leaves no categories and no tabs.
     */
    public void setCategories(List<CategoryItem> items) {
        categories.clear();
        if (items != null) {
            categories.addAll(items);
        }
        tabViews = new TextView[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            final CategoryItem item = categories.get(i);
            TextView view = new TextView(context);
            view.setText(item.getName());
            view.setTag(item.getId());
            // Each tab's click selects its own id as animated, whatever setAnimateSelection was
            // given.
            view.setOnClickListener(v -> selectCategory(item.getId(), true));
            tabViews[i] = view;
        }
    }

    /** Puts the tab views into the layout, in the order of the categories. */
    public void addTabs(LinearLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        // Clearing the layout first detaches the tabs already in it, so adding them again puts
        // them back in category order.
        tabLayout.removeAllViews();
        for (TextView view : tabViews) {
            // A tab still attached to another parent is skipped, since a view can have only one
            // parent.
            if (view.getParent() == null) {
                tabLayout.addView(view);
            }
        }
    }

    /** Tabs are shown for more than one category. */
    public boolean shouldShowTabs(List<CategoryItem> items) {
        return items != null && items.size() > 1;
    }

    /**
     * False when there are no tabs at all.
     */
    public boolean hasVisibleTabs() {
        for (TextView view : tabViews) {
            if (view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCategory(String category) {
        return getCategoryItem(category) != null;
    }

    public String getCategoryLabel(String category) {
        CategoryItem item = getCategoryItem(category);
        return item != null ? item.getName() : "";
    }

    public TextView[] getTabViews() {
        return tabViews;
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

    public View getSelectedTabView() {
        for (TextView view : tabViews) {
            // Tags are the category ids; equalsIgnoreCase returns false for a null tag, so a tab
            // whose category has no id never matches.
            if (selectedCategory.equalsIgnoreCase((String) view.getTag())) {
                return view;
            }
        }
        return null;
    }

    public void selectCategory(String category) {
        selectCategory(category, animateSelection);
    }

    private void selectCategory(String category, boolean fromTap) {
        // A null or empty category is ignored: no state change and no listener call.
        if (TextUtils.isEmpty(category)) {
            return;
        }
        // Computed before selectedCategory is overwritten. Selecting "MINI" after "mini" reports
        // false but still stores the new spelling.
        boolean fresh = !category.equalsIgnoreCase(selectedCategory);
        selectedCategory = category;
        for (TextView view : tabViews) {
            // Every tab is set in this loop, so the previously selected tab is cleared in the same
            // pass.
            view.setSelected(category.equalsIgnoreCase((String) view.getTag()));
        }
        if (tabSelectionListener != null) {
            tabSelectionListener.onTabSelected(category, fromTap, fresh);
        }
    }

    private CategoryItem getCategoryItem(String category) {
        for (CategoryItem item : categories) {
            // Items with a null id are skipped, and a null category argument matches nothing.
            if (item.getId() != null && item.getId().equalsIgnoreCase(category)) {
                return item;
            }
        }
        return null;
    }
}
