/*
 * Maps each card view type to a fixed integer code from 1 to 10, returned by getValue and
 * independent of declaration order.
 */
package com.syrolin.playsdk.models;

public enum OlaPlayCardViewType {

    FREE_WIFI(1),

    ON_BOARDING(2),

    MEDIA(3),

    AD_SMALL(4),

    AD_LARGE(5),

    CAROUSEL(6),

    NETWORK(7),

    UNKNOWN(8),

    BT_CARD(9),

    PLAY_BROWSE_CARD(10);

    private int value;

    private OlaPlayCardViewType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
