package com.lorvinor.customer.shuttle.model;

import com.lorvinor.customer.model.PlaceSuggestion;

/** One end of a route the user suggests: the place picked and its position. */
public class RouteQuery {

    private PlaceSuggestion place;
    private double lat;
    private double lng;

    public PlaceSuggestion getPlace() {
        return place;
    }

    public void setPlace(PlaceSuggestion place) {
        this.place = place;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
