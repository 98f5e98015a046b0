package com.lorvinor.customer.presenter.category;

import android.view.View;

/**
 * Gives the card view a category presenter shows for a category.
 */
public interface CardViewProvider {

    View getCardView(CabPresenter presenter, String categoryId);
}
