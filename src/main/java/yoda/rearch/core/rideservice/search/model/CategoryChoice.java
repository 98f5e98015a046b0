/*
 * Pairs a pickup point with its position as an immutable value; both final fields are set once by
 * the constructor.
 */
package yoda.rearch.core.rideservice.search.model;

import yoda.rearch.models.PickupPoint;

public class CategoryChoice {
    public final int position;
    public final PickupPoint category;

    public CategoryChoice(int position, PickupPoint category) {
        this.position = position;
        this.category = category;
    }
}
