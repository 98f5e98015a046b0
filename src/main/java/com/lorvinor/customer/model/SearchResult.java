/*
 * One section of place-search results, named by section_type and section_title, holding place
 * suggestions, popular searches and favourites. Each list getter creates and keeps an empty list
 * when none was parsed, so it never returns null and callers may add to the returned list in
 * place.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import yoda.rearch.models.Favourite;

public class SearchResult implements Cloneable {
    public static final String TAG = "SearchResult";
    @SerializedName("section_type")
    public String sectionType;
    @SerializedName("section_title")
    public String sectionTitle;

    public boolean isOutstationCached;
    public boolean isDeviceCached;

    private ArrayList<String> headerSection = new ArrayList<>();

    public ArrayList<String> getHeaderSection() {
        return headerSection;
    }

    /**
     * The JSON key list maps to places.
     */
    @SerializedName("list")
    private ArrayList<PlaceSuggestion> places;

    /**
     * populars and favourites carry no annotation, so Gson fills them only from keys of those
     * exact names; otherwise they start null until their getters create lists.
     */
    private ArrayList<PopularSearchData> populars;

    private ArrayList<Favourite> favourites;
    public int limit;

    public ArrayList<PlaceSuggestion> getPlaces() {
        if (places == null) {
            places = new ArrayList<PlaceSuggestion>();
        }
        return places;
    }

    public ArrayList<PopularSearchData> getPopulars() {
        if (populars == null) {
            populars = new ArrayList<PopularSearchData>();
        }
        return populars;
    }

    public ArrayList<Favourite> getFavourites() {
        if (favourites == null) {
            favourites = new ArrayList<Favourite>();
        }
        return favourites;
    }

    public void setPlaces(ArrayList<PlaceSuggestion> places) {
        this.places = places;
    }

    /**
     * super.clone copies field references, so the clone shares every list with the original and a
     * change to one list shows in both.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        //shallow copy
        return super.clone();
    }
}
