package com.lorvinor.customer.ui;

import android.graphics.Bitmap;

import yoda.rearch.category.core.BaseCategoryViewModel;

/**
 * The pin of the booking screen's map: its image and the category it stands for.
 */
public class MapHelper {

    private Bitmap mapData;
    private BaseCategoryViewModel selected;

    /** The image drawn at the pin; null takes it away. */
    public void setMapData(Bitmap mapData) {
        this.mapData = mapData;
    }

    public Bitmap getMapData() {
        return mapData;
    }

    /** The category whose pin the map shows. */
    public BaseCategoryViewModel getSelected() {
        return selected;
    }

    public void setSelected(BaseCategoryViewModel selected) {
        this.selected = selected;
    }
}
