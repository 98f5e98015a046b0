/*
 * Holds one location as public fields: coordinates, address, name, zone ids, saved-address details
 * and a SearchLocationType such as MAP_PAN, FAVOURITES or ZONE_POINT. Parceler copies these fields
 * through the generated LocationData$$Parcelable. Most constructors chain to the five-argument one
 * that sets address, coordinates, name, favourite flag and type, then add fields for their own
 * case. The three zone constructors instead build the address themselves and force ZONE_POINT. The
 * getters combine name, address, house number and landmark into the strings used for pickup, drop,
 * display and complete addresses, each with its own rule for placeholder text and name prefixing.
 */
package com.lorvinor.customer.model;

import androidx.annotation.NonNull;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.ui.search.SearchLocationType;

import org.parceler.Parcel;

import yoda.extensions.StringUtils;
import yoda.rearch.models.SavedAddressMetaData;
import yoda.utils.ObjectsUtils;

@Parcel
public class LocationData {

    public float accuracy;
    public LatLng mLatLng;
    public long time;
    public boolean isFavourite;
    public boolean isPopular;

    public String mPlaceId;
    public String mPlaceType;
    public String mAddress;
    public String mName;
    public String mSerialId;
    public String mDropTime;
    public boolean mIsNoteEditable;
    public String mStopStatus;

    public String mRecentType;
    public boolean isSnappedLocation;
    public String manualPickupType;

    public String mUid;
    public String mScore;
    public String[] types;
    public String favouriteType;

    public String mApiVersion;
    public String mId;
    public String zoneId;
    public String zonePointId;
    public boolean isSoftAllocationAutoEnabled = false;

    public String resultType;
    public int parentZoneId;
    public int zonePointIndex;
    /**
     * New instances start as MAP_PAN, but the parcel reader overwrites this, with null if null was
     * written.
     */
    public SearchLocationType type = SearchLocationType.MAP_PAN;
    public boolean initValue;
    public boolean outstationAsapZone;
    public String houseNumber;
    public String entityName;
    public String entityMobile;
    public SavedAddressMetaData savedAddressMetaData;
    public String addressLabel;


    /**
     * Used by the parcel reader, which then sets every field itself.
     */
    public LocationData() {
    }

    /**
     * An address that ObjectsUtils.isNotEmpty rejects becomes an empty string. The name is empty
     * and the location is not a favourite, so type ends up MAP_PAN.
     */
    public LocationData(String address, LatLng latLng) {
        this(ObjectsUtils.isNotEmpty(address) ? address : "", latLng, "", false);
    }

    /**
     * Here the address is passed on as given. Accuracy and time are set only by this constructor
     * and its SearchLocationType twin.
     */
    public LocationData(String address, LatLng latLng, float accuracy, long time) {
        this(address, latLng, "", false);
        this.accuracy = accuracy;
        this.time = time;
    }

    public LocationData(String address, LatLng latLng, SearchLocationType type) {
        this(address, latLng, "", false, type);
    }

    public LocationData(String address, LatLng latLng, SearchLocationType type, float accuracy, long time) {
        this(address, latLng, "", false, type);
        this.accuracy = accuracy;
        this.time = time;
    }

    /**
     * Type follows the favourite flag: true gives FAVOURITES, false gives MAP_PAN.
     */
    public LocationData(String address, LatLng latLng, String name, boolean isFavourite) {
        this(address, latLng, name, isFavourite, isFavourite ? SearchLocationType.FAVOURITES : SearchLocationType.MAP_PAN);
    }

    /**
     * Uses the same type rule as the constructor above, plus isPopular, with an empty place id.
     */
    public LocationData(String address, LatLng latLng, String name, boolean isFavourite, boolean isPopular) {
        this(address, latLng, name, isFavourite, isPopular, isFavourite ? SearchLocationType.FAVOURITES : SearchLocationType.MAP_PAN, "");
    }

    /**
     * The zone constructors leave mName unset and fold the name into mAddress. Address "Terminal
     * 1" and name "Gate 4" give "Terminal 1, Gate 4", while an empty address gives just "Gate 4".
     * Type is always ZONE_POINT.
     */
    public LocationData(String name, LatLng latLng, String address, String zoneId, String zonePointId,
                        boolean outstationAsapZone, boolean softAllocationAutoEnabled, String manualPickupType, int parentZoneId) {
        if (ObjectsUtils.isNotEmpty(address)) {
            this.mAddress = address + ", " + name;
        } else {
            this.mAddress = name;
        }
        this.mLatLng = latLng;
        isFavourite = false;
        type = SearchLocationType.ZONE_POINT;
        this.zoneId = zoneId;
        this.zonePointId = zonePointId;
        isSoftAllocationAutoEnabled = softAllocationAutoEnabled;
        this.outstationAsapZone = outstationAsapZone;
        this.manualPickupType = manualPickupType;
        this.parentZoneId = parentZoneId;
    }

    /**
     * Unlike the nine-argument form, this leaves isSoftAllocationAutoEnabled false,
     * manualPickupType null and parentZoneId 0.
     */
    public LocationData(String name, LatLng latLng, String address, String zoneId, String zonePointId,
                        boolean outstationAsapZone) {
        if (ObjectsUtils.isNotEmpty(address)) {
            this.mAddress = address + ", " + name;
        } else {
            this.mAddress = name;
        }
        this.mLatLng = latLng;
        isFavourite = false;
        type = SearchLocationType.ZONE_POINT;
        this.zoneId = zoneId;
        this.zonePointId = zonePointId;
        this.outstationAsapZone = outstationAsapZone;
    }

    /**
     * The int argument goes into zonePointIndex, and outstationAsapZone stays false.
     */
    public LocationData(String name, LatLng latLng, String address, String zoneId, String zonePointId,
                        int selectedZonePointId) {
        if (ObjectsUtils.isNotEmpty(address)) {
            this.mAddress = address + ", " + name;
        } else {
            this.mAddress = name;
        }
        this.mLatLng = latLng;
        isFavourite = false;
        type = SearchLocationType.ZONE_POINT;
        this.zoneId = zoneId;
        this.zonePointId = zonePointId;
        this.zonePointIndex = selectedZonePointId;
    }

    /**
     * Base constructor that most others chain to. Type is stored as given, and a null type makes
     * getLocationType throw NullPointerException.
     */
    public LocationData(String address, LatLng latLng, String name, boolean isFavourite, SearchLocationType type) {
        this.mName = name;
        this.mAddress = address;
        this.mLatLng = latLng;
        this.isFavourite = isFavourite;
        this.type = type;
    }

    public LocationData(String address, LatLng latLng, String name, boolean isFavourite, boolean isPopular, SearchLocationType type, String placeId) {
        this(address, latLng, name, isFavourite, type);
        this.isPopular = isPopular;
        mPlaceId = placeId;
    }

    /**
     * Only constructor that sets houseNumber and savedAddressMetaData, both of which
     * isLocationAddressComplete needs.
     */
    public LocationData(String mId, String address, LatLng latLng, String name,
                        boolean isFavourite, boolean isPopular, SearchLocationType type, String placeId, String entityName, String entityMobile, String houseNumber, SavedAddressMetaData savedAddressMetaData) {
        this(address, latLng, name, isFavourite, isPopular, type, placeId);
        this.mId = mId;
        this.entityName = entityName;
        this.entityMobile = entityMobile;
        this.houseNumber = houseNumber;
        this.savedAddressMetaData = savedAddressMetaData;
    }

    public LocationData(String address, LatLng latLng, String name, boolean isFavourite, SearchLocationType type, String addressLabel) {
        this(address, latLng, name, isFavourite, type);
        this.addressLabel = addressLabel;
    }

    public LocationData(String address, LatLng latLng, String name, boolean isFavourite, SearchLocationType type, String addressLabel, boolean snappedLocation) {
        this(address, latLng, name, isFavourite, type, addressLabel);
        isSnappedLocation = snappedLocation;
    }

    public LocationData(String address, LatLng latLng, String name, boolean isFavourite, SearchLocationType type, String resultType, String favouriteType, String placeId) {
        this(address, latLng, name, isFavourite, type);
        this.resultType = resultType;
        this.favouriteType = favouriteType;
        mPlaceId = placeId;
    }

    public LocationData(String address, LatLng latLng, String name, boolean isFavourite, SearchLocationType type, String recentType, String uid, String score, String apiVersion, String placeId, String id, String placeType) {
        this(address, latLng, name, isFavourite, type);
        mRecentType = recentType;
        mUid = uid;
        mScore = score;
        mApiVersion = apiVersion;
        mPlaceId = placeId;
        this.mId = id;
        mPlaceType = placeType;
    }

    public LocationData(String address, LatLng latLng, String name, boolean isFavourite, SearchLocationType type, String[] types, String favouriteType) {
        this(address, latLng, name, isFavourite, type);
        this.types = types;
        this.favouriteType = favouriteType;

    }


    public String getAddress() {
        return mAddress;
    }

    /**
     * With a name, prefixes it, so "Home" and label "Flat 2" give "Home, Flat 2". There, string
     * joining turns a null label into "null". Without a name, the label is returned as is, null
     * included.
     */
    public String getAddressLable() {
        if (ObjectsUtils.isNotEmpty(mName)) {
            return mName + ", " + addressLabel;
        }
        return addressLabel;
    }

    /**
     * Gives the lower-cased constant name, so ZONE_POINT becomes "zone_point".
     */
    public String getLocationType() {
        return type.name().toLowerCase();
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public String getPlaceType() {
        return mPlaceType;
    }

    public String[] getTypes() {
        return types;
    }

    public String getName() {
        return mName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public SearchLocationType getType() {
        return type;
    }

    /**
     * The placeholder check runs first, so an address reading "Your location" or "Pickup
     * location", in any case, gives null even for a favourite. Popular, favourite, USUAL_PICKUP
     * and snapped locations then return the bare address. Others with a name get it prefixed, so
     * "Cafe" and "Main Rd" give "Cafe, Main Rd".
     */
    public String getBookingPickUpAddress() {
        if ("Your location".equalsIgnoreCase(mAddress) || "Pickup location".equalsIgnoreCase(mAddress)) {
            return null;
        } else if (isPopular || isFavourite || SearchLocationType.USUAL_PICKUP.equals(type) || isSnappedLocation) {
            return mAddress;

        } else if (ObjectsUtils.isNotEmpty(mName)) {
            return mName + ", " + mAddress;
        }
        return mAddress;
    }

    /**
     * Like the pickup form but with no placeholder check, and only popular or favourite locations
     * keep the bare address.
     */
    public String getBookingDropAddress() {
        if (isPopular || isFavourite) {
            return mAddress;
        } else if (ObjectsUtils.isNotEmpty(mName)) {
            return mName + ", " + mAddress;
        }
        return mAddress;
    }

    /**
     * Null unless isLocationAddressComplete holds. Otherwise house number and landmark, when not
     * empty, go before the address, so "12B", "Near Park" and "Main Rd" give "12B, Near Park, Main
     * Rd".
     */
    public String getCompleteAddress() {
        if (!isLocationAddressComplete()) {
            return null;
        }
        StringBuilder completeAddress = new StringBuilder();
        if (ObjectsUtils.isNotEmpty(houseNumber)) {
            completeAddress.append(houseNumber).append(", ");
        }
        if (ObjectsUtils.isNotEmpty(landmark)) {
            completeAddress.append(landmark).append(", ");
        }
        completeAddress.append(mAddress);
        return completeAddress.toString();
    }


    /**
     * Zone points show only their address; other locations join name and address.
     */
    public String getDisplayAddress() {
        if (SearchLocationType.ZONE_POINT.equals(type)) {
            return getZoneDisplayAddress();
        }
        // Starts from an empty string, so a location with neither name nor address displays as ""
        // rather than null.
        String location = "";
        if (ObjectsUtils.isNotEmpty(mName)) {
            location = mName;
            if (ObjectsUtils.isNotEmpty(mAddress)) {
                location = location + ", " + mAddress;
            }
        } else if (ObjectsUtils.isNotEmpty(mAddress)) {
            location = mAddress;
        }
        return location;
    }

    /**
     * Zone addresses already hold the name, joined in by the zone constructors.
     */
    private String getZoneDisplayAddress() {
        return mAddress;

    }

    public String getSerialId() {
        return mSerialId;
    }

    public String getStopStatus() {
        return mStopStatus;
    }

    public boolean getIsNotEditable() {
        return mIsNoteEditable;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    /**
     * All four conditions must hold. The null check comes before isValid, so a missing
     * savedAddressMetaData yields false instead of a NullPointerException.
     */
    public boolean isLocationAddressComplete() {
        return !"Your location".equalsIgnoreCase(mAddress) &&
                !"Pickup location".equalsIgnoreCase(mAddress) &&
                StringUtils.hasText(houseNumber) &&
                ObjectsUtils.isNonNull(savedAddressMetaData) && savedAddressMetaData.isValid();
    }

    @NonNull
    @Override
    public String toString() {
        // Builds multi-line text from coordinates, address, house, landmark and metadata; null
        // values print as "null".
        return getLatLng() + " \nAddress: " + mAddress + "\nHouse: " + houseNumber + "\nLandmark: "
                + landmark + "\ncontact details: " + savedAddressMetaData;
    }

    /**
     * Declared after the methods but still a parcelled field, read and written by
     * LocationData$$Parcelable and used by getCompleteAddress.
     */
    public String landmark;
}
