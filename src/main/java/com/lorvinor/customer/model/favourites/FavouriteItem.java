package com.lorvinor.customer.model.favourites;

/**
 * One saved favourite place, as handed to a {@link com.lorvinor.customer.ui.ModelSelectionListener}
 * when the user picks it.
 */
public class FavouriteItem {
}
