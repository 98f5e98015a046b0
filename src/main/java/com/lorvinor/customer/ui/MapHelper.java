package com.lorvinor.customer.ui;

import android.graphics.Bitmap;

import yoda.rearch.category.core.CategoryBaseViewModel;

/**
 * The pin of the booking screen's map: its image and the category it stands for.
 */
public class MapHelper {

    private Bitmap mapData;
    private CategoryBaseViewModel selected;

    /** The image drawn at the pin; null takes it away. */
    public void setMapData(Bitmap mapData) {
        this.mapData = mapData;
    }

    public Bitmap getMapData() {
        return mapData;
    }

    /** The category whose pin the map shows. */
    public CategoryBaseViewModel getSelected() {
        return selected;
    }

    public void setSelected(CategoryBaseViewModel selected) {
        this.selected = selected;
    }
}
