/*
 * Serializable search-result place, built from Gson JSON or from one of four constructors, holding
 * ids, address text, coordinates and display metadata. Two notions of identity exist side by side:
 * equals and hashCode use only id, while isSameLocation treats places as one if placeId, id or uid
 * match, ignoring case. The type field drives isFavourite, which in turn decides whether
 * getFullAddress puts the name in front of the address. Most other fields are plain public or
 * getter-backed values with no validation.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import yoda.utils.ObjectsUtils;

public class PlaceSuggestion implements Serializable {

    //Common Keys
    @SerializedName("recent_type")
    public String recentType;
    private String type;
    @SerializedName("place_id")
    private String placeId;
    private String id;
    private String address;
    private String name;
    private String reference;
    private String distance;

    /**
     * Starts at -1 until a caller assigns a position; nothing in this class reads it.
     */
    public Integer listIndex = -1;

    @SerializedName("uid")
    public String uid;

    @SerializedName("score")
    public String score;
    @SerializedName("api_version")
    public String apiVersion;

    public boolean isPopularLocation;
    private Integer index;
    private String[] types;

    /**
     * Primitive, so it is false when the JSON omits the key; getEnableColor boxes it, so that
     * getter never returns null.
     */
    @SerializedName("is_colored_distance")
    private boolean enableColor;

    private double lat;
    private double lng;

    public String placeType;
    public String landmark;
    public String resultType;

    public Suggest suggest;
    public com.lorvinor.customer.ui.search.SearchSource locationType;

    @SerializedName("entity_phone_number")
    public String entityPhoneNumber;

    @SerializedName("entity_name")
    public String entityName;

    @SerializedName("house_number")
    public String houseNumber;

    @SerializedName("flat_detail")
    public String flatDetail;

    public String itemType;

    @SerializedName("entity_dialing_code")
    public String entityDialingCode;

    /**
     * Leaves placeId, type, lat and lng at their defaults (null and 0.0); the placeId overloads
     * below chain to this one.
     */
    public PlaceSuggestion(String id, String address, String name,
                           String reference) {
        this.id = id;
        this.address = address;
        this.name = name;
        this.reference = reference;
    }

    public PlaceSuggestion(String id, String address, String name,
                           String reference,
                           String placeId) {
        this(id, address, name, reference);
        this.placeId = placeId;
    }

    /**
     * Assigns fields directly rather than chaining, so placeId stays null and isSameLocation can
     * only match this instance by id or uid.
     */
    public PlaceSuggestion(String id, String address, String name,
                           String reference,
                           String recentType, String uid, String score, String apiVersion) {

        this.id = id;
        this.address = address;
        this.name = name;
        this.reference = reference;
        this.recentType = recentType;
        this.uid = uid;
        this.score = score;
        this.apiVersion = apiVersion;
    }

    public PlaceSuggestion(String id, String address, String name,
                           String reference,
                           String placeId,
                           boolean isPopularLocation) {
        this(id, address, name, reference);
        this.placeId = placeId;
        this.isPopularLocation = isPopularLocation;
    }

    /**
     * Equality is by id alone, so two suggestions with id "p1" but different addresses or
     * coordinates are equal; this keeps it consistent with hashCode for sets and maps.
     */
    @Override
    public boolean equals(Object obj) {
        //objects are equal if their ids are equal
        if (obj == null) {
            return false;
        }


        if (obj instanceof PlaceSuggestion) {
            PlaceSuggestion other = (PlaceSuggestion) obj;
            // With a null id, == makes it equal only to another instance whose id is also null.
            if (id == null) {
                return id == other.id;
            }
            return id.equals(other.id);
        }
        return false;
    }

    public String getAddress() {
        return address;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getDistance() {
        return distance;
    }

    public Boolean getEnableColor() {
        return enableColor;
    }

    /**
     * Example: name "City Mall", address "MG Road", type null and not popular gives "City Mall, MG
     * Road"; type "HOME", a popular location or an empty name each return just "MG Road".
     */
    public String getFullAddress() {
        if (!isFavourite() && !isPopularLocation && ObjectsUtils.isNotEmpty(name)) {
            return String.format("%s, %s", name, address);
        } else {
            return address;
        }
    }

    public String getId() {
        return id;
    }

    public Integer getIndex() {
        return index;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getRecentType() {
        return recentType;
    }

    public String getReference() {
        return reference;
    }

    public String getScore() {
        return score;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this object.
     */
    public String[] getTypes() {
        return types;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        // equals compares only the id, so the hash is built from it alone
        int result = id != null ? id.hashCode() : 0;
        return result;
    }

    /**
     * A null or empty type is false; otherwise the match ignores case, so "home", "Work" and
     * "OTHER" all count.
     */
    public boolean isFavourite() {
        return ObjectsUtils.isNotEmpty(type) && ("HOME".equalsIgnoreCase(type)
                || "WORK".equalsIgnoreCase(type)
                || "OTHER".equalsIgnoreCase(type));
    }

    /**
     * Looser than equals: each id counts only when both sides have it non-empty, so two empty
     * placeIds never match. Example: placeId "ab12" against "AB12" returns true even when id and
     * uid differ.
     */
    public boolean isSameLocation(PlaceSuggestion other) {
        if (other == null) {
            return false;
        }
        //if any of the ids is common, these are same locations
        boolean samePlaceId = ObjectsUtils.isNotEmpty(placeId) &&
                ObjectsUtils.isNotEmpty(other.getPlaceId()) &&
                placeId.equalsIgnoreCase(other.getPlaceId());
        boolean sameId = ObjectsUtils.isNotEmpty(id) &&
                ObjectsUtils.isNotEmpty(other.getId()) &&
                id.equalsIgnoreCase(other.getId());
        boolean sameUid = ObjectsUtils.isNotEmpty(uid) &&
                ObjectsUtils.isNotEmpty(other.getUid()) &&
                uid.equalsIgnoreCase(other.getUid());

        return samePlaceId || sameId || sameUid;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Changing type changes isFavourite and therefore what getFullAddress returns.
     */
    public void setType(String type) {
        this.type = type;
    }
}
