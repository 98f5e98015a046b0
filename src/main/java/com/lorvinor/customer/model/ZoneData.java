package com.lorvinor.customer.model;

/**
 * A zone drawn on the map, by id.
 */
public class ZoneData {

    private final int id;

    public ZoneData(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
