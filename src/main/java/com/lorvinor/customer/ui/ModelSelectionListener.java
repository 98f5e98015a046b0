package com.lorvinor.customer.ui;

import com.lorvinor.customer.model.favourites.FavouriteItem;

/**
 * Told when the user picks one favourite.
 */
public interface ModelSelectionListener {
    void onModelSelected(FavouriteItem favouriteItem);
}
