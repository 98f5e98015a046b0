/*
 * Locality model, either parsed by Gson or built through the constructor, whose identity rests on
 * id alone: equals and hashCode ignore name.
 */
package com.lorvinor.customer.shuttle.model.locality;

import com.google.gson.annotations.SerializedName;

/** A locality the shuttles serve; two are the same locality when their ids are. */
public class Locality {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public Locality(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        // Because of instanceof, a PopularLocality and a Locality with the same id are equal. A
        // null id makes this return false for any argument.
        return other instanceof Locality && id != null && id.equals(((Locality) other).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
