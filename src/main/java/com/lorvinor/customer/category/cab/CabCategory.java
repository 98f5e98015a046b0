package com.lorvinor.customer.category.cab;

/**
 * A cab category of the map.
 */
public class CabCategory {

    private final String id;
    private final boolean smoothCabEnabled;

    public CabCategory(String id, boolean smoothCabEnabled) {
        this.id = id;
        this.smoothCabEnabled = smoothCabEnabled;
    }

    public String getId() {
        return id;
    }

    /** Cabs of the category glide between their positions on the map. */
    public boolean isSmoothCabEnabled() {
        return smoothCabEnabled;
    }
}
