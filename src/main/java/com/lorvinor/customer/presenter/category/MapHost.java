package com.lorvinor.customer.presenter.category;

import com.lorvinor.customer.model.CategoryConfig;

/**
 * The screen that hosts the category tabs, as the tabs see it: the panel under the map (its data,
 * CTAs, booking options, visibility, offset) and the selected category.
 */
public interface MapHost {

    void setBottomOffset(int offset);

    void updateBottomOffset(int offset);

    void setPanelVisibility(int visibility);

    void setPanelData(Object panelData);

    void setPrimaryCta(Object cta);

    void setSecondaryCta(Object cta);

    void setBookingOptions(Object bookingOptions);

    void setMapData(Object mapData);

    void refreshPanel();

    void setSelectedCategory(CategoryConfig categoryConfig);

    void onCategoryUpdated(CategoryConfig categoryConfig);

    void onPendingCategorySelected();

    void onCabAvailable();
}
