package com.lorvinor.customer.ui.widgets.zones;

import com.lorvinor.customer.model.PickupPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a zone's pickup points under the search panel, one of them selected.
 */
public class ZonePointList {

    private final List<PickupPoint> points = new ArrayList<>();
    private int selectedIndex = -1;
    private int shownIndex = -1;

    public void setPoints(List<PickupPoint> points) {
        this.points.clear();
        if (points != null) {
            this.points.addAll(points);
        }
    }

    public List<PickupPoint> getPoints() {
        return points;
    }

    public void selectIndex(int index) {
        selectedIndex = index;
    }

    public void selectPickupPoint(int index) {
        selectIndex(index);
        refresh();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Brings the list in line with the selection. */
    public void refresh() {
        shownIndex = selectedIndex >= 0 && selectedIndex < points.size() ? selectedIndex : -1;
    }
}
