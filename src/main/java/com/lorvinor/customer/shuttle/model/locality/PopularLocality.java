package com.lorvinor.customer.shuttle.model.locality;

/** A locality many riders go from or to, listed apart from the rest. */
public class PopularLocality extends Locality {

    public PopularLocality(String id, String name) {
        super(id, name);
    }
}
