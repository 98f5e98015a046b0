package com.syrolin.playsdk.models;

import java.util.ArrayList;

/**
 * The cab FM service's list of stations.
 */
public class FmStationsResponse {

    private ArrayList<RadioStation> stations;

    public ArrayList<RadioStation> getStations() {
        return stations;
    }
}
