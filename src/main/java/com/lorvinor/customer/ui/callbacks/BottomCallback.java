package com.lorvinor.customer.ui.callbacks;

/**
 * What a category panel asks of the bottom sheet that holds it.
 */
public interface BottomCallback {

    /** The selected category was tapped again. */
    void onReselectCategory();

    void onShowRateCard();

    void selectCategoryById(String categoryId);

    /** The panel at the position changed what it shows. */
    void onCategoryChanged(int position);

    /** The panel at the position has new data. */
    void onRefresh(int position);

    void onRateCardClosed(int position);
}
