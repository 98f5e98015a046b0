/*
 * Carries the settings of a search request: coordinates, texts, several flags, a byte-keyed header
 * map and tags. A nested Builder holds its own copy of every field with the same defaults, and
 * build copies them into a new SearchData. Only showCurrentLocation and callerTag can be changed
 * through the Builder, so the other fields keep their defaults when an object is made that way.
 */
package yoda.selfdrive.ui;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchData {
    public double latitude;
    public double longitude;
    public String title;
    public String hint;
    public ArrayList<String> noResultText;
    public boolean showHomeWork = false;
    public boolean showCurrentLocation = false;
    public boolean searchOffline = false;
    public byte[] adapterList;
    /**
     * Starts as an empty map, so reading header needs no null check unless a parcel with the -1
     * marker or a direct assignment set it to null.
     */
    public HashMap<Byte, String> header = new HashMap<>();
    public String callerTag;
    public String tag;
    public String categoryId;
    public String dropMode;
    public boolean skipDropMode = false;
    /**
     * caching is the only flag here that defaults to true; all other booleans start false.
     */
    public boolean caching = true;
    public boolean isSearchFromRideNow = false;
    public boolean continueOnFailure = false;

    public static class Builder {

        private double latitude;
        private double longitude;
        private String title;
        private String hint;
        private ArrayList<String> noResultText;
        private boolean showHomeWork = false;
        private boolean showCurrentLocation = false;
        private boolean searchOffline = false;
        private byte[] adapterList;
        private HashMap<Byte, String> header = new HashMap<>();
        private String callerTag;
        private String tag;
        private String categoryId;
        private boolean continueOnFailure = false;
        private String dropMode;
        private boolean skipDropMode = false;
        private boolean caching = true;
        private boolean isSearchFromRideNow = false;

        public Builder setShowCurrentLocation(boolean showCurrentLocation) {
            this.showCurrentLocation = showCurrentLocation;
            return this;
        }

        public Builder setCallerTag(String callerTag) {
            this.callerTag = callerTag;
            return this;
        }

        /**
         * Fields are assigned by reference, so the header map and noResultText list are shared
         * between the builder and every object it builds; two build calls give objects that share
         * one header map.
         */
        public SearchData build() {
            SearchData searchData = new SearchData();
            searchData.latitude = this.latitude;
            searchData.longitude = this.longitude;
            searchData.title = this.title;
            searchData.hint = this.hint;
            searchData.noResultText = this.noResultText;
            searchData.showHomeWork = this.showHomeWork;
            searchData.showCurrentLocation = this.showCurrentLocation;
            searchData.searchOffline = this.searchOffline;
            searchData.adapterList = this.adapterList;
            searchData.header = this.header;
            searchData.callerTag = this.callerTag;
            searchData.tag = this.tag;
            searchData.categoryId = this.categoryId;
            searchData.continueOnFailure = this.continueOnFailure;
            searchData.dropMode = this.dropMode;
            searchData.skipDropMode = this.skipDropMode;
            searchData.caching = this.caching;
            searchData.isSearchFromRideNow = this.isSearchFromRideNow;
            return searchData;
        }
    }
}
