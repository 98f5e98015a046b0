package com.lorvinor.customer.map.utils;

/**
 * A camera move of the map (RouteBounds) under the name some screens build it by.
 */
public final class CameraMove {

    private CameraMove() {
    }

    /**
     * RouteBounds.CameraUpdateBuilder under this name.
     */
    public static class Builder extends RouteBounds.CameraUpdateBuilder {
    }
}
