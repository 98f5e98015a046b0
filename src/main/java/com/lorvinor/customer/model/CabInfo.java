package com.lorvinor.customer.model;

import com.lorvinor.customer.ui.widgets.searchbar.SearchPanel;

/**
 * A cab near the pickup as the cab info answer gives it: where it is, its eta and its category.
 */
public class CabInfo {

    private double latitude;
    private double longitude;
    private String eta;
    private CabCategoryInfo categoryInfo;
    private SearchPanel searchPanel;
    public boolean unavailable;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getEta() {
        return eta;
    }

    public CabCategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfo(CabCategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    /** The search panel the booking screen shows for this cab's category, if it has its own. */
    public SearchPanel getSearchPanel() {
        return searchPanel;
    }

    public void setSearchPanel(SearchPanel searchPanel) {
        this.searchPanel = searchPanel;
    }
}
