package com.lorvinor.customer.shuttle.model.locality;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The localities a search can pick from, and the popular ones among them. */
public class ShuttleLocalities {

    @SerializedName("localities")
    private ArrayList<Locality> localities;

    @SerializedName("popular_localities")
    private ArrayList<PopularLocality> popularLocalities;

    public ArrayList<Locality> getLocalities() {
        return localities;
    }

    public ArrayList<PopularLocality> getPopularLocalities() {
        return popularLocalities;
    }
}
