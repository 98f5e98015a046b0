/*
 * Stores a map point as public coordinates for Parceler and turns it into a map LatLng on request.
 */
package com.lorvinor.customer.model;

import com.google.android.m4b.maps.model.LatLng;

import org.parceler.Parcel;

@Parcel
public class LabelPosition{
    public double lng;
    public double lat;

    public LabelPosition(){
    }

    public LatLng getLatLng() {
        return new LatLng(lat,lng);
    }
}
