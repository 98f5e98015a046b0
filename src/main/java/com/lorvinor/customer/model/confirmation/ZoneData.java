/*
 * Carries the zone state chosen for a pickup: the location, zone ids, selected index and pickup
 * point, walking ETA and flags. Instances come only from Builder.build, which makes an empty
 * object through the private constructor and copies the Builder's values in through private static
 * setters. After that the class exposes only getters, so a built ZoneData cannot be changed from
 * outside, and different values need a new Builder run.
 */
package com.lorvinor.customer.model.confirmation;

import com.lorvinor.customer.model.LocationData;

public class ZoneData {

    private LocationData mLocation;
    private boolean mIsInsideZone;
    private boolean isZonal;
    private int mSelectedIndex;
    private int mSelectedZonePickupId;
    private int mZoneId;
    private String mWalkingEta;
    private String zoneIdNew;
    private String selectedZonePointId;
    private boolean isSoftAllocationAutoEnabled;

    /**
     * The constructor is private so outside code cannot skip the Builder; the nested Builder can
     * still reach it because Java lets nested classes use the outer class's private members.
     */
    private ZoneData() {

    }

    /**
     * Each setter takes the target as a parameter because it is static; all of them are called
     * only from build.
     */
    private static void setSoftAllocationAutoEnabled(ZoneData instance, boolean isSoftAllocationAutoEnabled) {

        instance.isSoftAllocationAutoEnabled = isSoftAllocationAutoEnabled;
    }

    public boolean isSoftAllocationAutoEnabled() {
        return isSoftAllocationAutoEnabled;
    }

    public String getSelectedZonePointId() {
        return selectedZonePointId;
    }

    private static void setSelectedZonePointId(ZoneData instance, String data) {
        instance.selectedZonePointId = data;
    }

    public String getNewZoneId() {
        return zoneIdNew;
    }

    private static void setNewZoneId(ZoneData instance, String zoneId) {
        instance.zoneIdNew = zoneId;
    }

    public int getSelectedZonePickupId() {
        return mSelectedZonePickupId;
    }

    private static void setSelectedZonePickupId(ZoneData instance, int zonePickupId) {
        instance.mSelectedZonePickupId = zonePickupId;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    private static void setSelectedIndex(ZoneData instance, int selectedIndex) {
        instance.mSelectedIndex = selectedIndex;
    }

    public String getWalkingEta() {
        return mWalkingEta;
    }

    private static void setWalkingEta(ZoneData instance, String walkingEta) {
        instance.mWalkingEta = walkingEta;
    }

    public int getZoneId() {
        return mZoneId;
    }

    private static void setZoneId(ZoneData data, int id) {
        data.mZoneId = id;
    }

    public boolean isInsideZone() {
        return mIsInsideZone;
    }

    private static void setInsideZone(ZoneData instance, boolean insideZone) {
        instance.mIsInsideZone = insideZone;
    }

    public boolean isZonal() {
        return isZonal;
    }

    private static void setZonal(ZoneData instance, boolean zonal) {
        instance.isZonal = zonal;
    }

    public LocationData getLocation() {
        return mLocation;
    }

    private static void setLocation(ZoneData instance, LocationData location) {
        instance.mLocation = location;
    }

    /**
     * create and newInstance both just return a fresh empty instance, and build is the only caller
     * of create.
     */
    private static ZoneData create() {
        return newInstance();
    }

    private static ZoneData newInstance() {
        return new ZoneData();
    }

    /**
     * Fields left unset keep Java defaults (0 for ints, false for booleans, null for strings and
     * location), and build copies those defaults as they are. Calling a setter twice keeps the
     * last value.
     */
    public static class Builder {
        private LocationData location;
        private boolean isInsideZone;
        private boolean isZonal;
        private String walkingEta;
        private String zoneIdNew;
        private String manualPickupType;
        private int selectedIndex;
        private int selectedZonePickupId;
        private int zoneId;
        private String selectedZonePointId;
        private boolean softAllocationAutoEnabled;

        /**
         * This returns void, unlike every other setter here, so it cannot sit in a chain; call it
         * as its own statement on the Builder before build.
         */
        public void location(LocationData location) {
            this.location = location;
        }

        public Builder insideZone(boolean isInsideZone) {
            this.isInsideZone = isInsideZone;
            return Builder.this;
        }

        public Builder zonal(boolean isZonal) {
            this.isZonal = isZonal;
            return Builder.this;
        }

        public Builder walkingEta(String eta) {
            this.walkingEta = eta;
            return Builder.this;
        }

        /**
         * The int and String overloads fill separate fields: zoneId(7) sets what getZoneId
         * returns, while zoneId("7") sets what getNewZoneId returns, and neither touches the
         * other.
         */
        public Builder zoneId(int zoneId) {
            this.zoneId = zoneId;
            return Builder.this;
        }

        public Builder zoneId(String zoneId) {
            this.zoneIdNew = zoneId;
            return Builder.this;
        }

        public Builder manualPickupType(String manualPickupType) {
            this.manualPickupType = manualPickupType;
            return Builder.this;
        }

        public Builder selectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return Builder.this;
        }

        public Builder selectedZonePickupId(int selectedZonePickupId) {
            this.selectedZonePickupId = selectedZonePickupId;
            return Builder.this;
        }

        public Builder selectedZonePointId(String selectedZonePointId) {
            this.selectedZonePointId = selectedZonePointId;
            return Builder.this;
        }

        public Builder softAllocationAutoEnabled(boolean softAllocationAutoEnabled) {
            this.softAllocationAutoEnabled = softAllocationAutoEnabled;
            return Builder.this;
        }

        /**
         * Each call makes a new ZoneData, so one Builder can produce several; the LocationData
         * reference is shared between them, not copied.
         */
        public ZoneData build() {
            ZoneData instance = create();
            setZoneId(instance, zoneId);
            setInsideZone(instance, isInsideZone);
            setZonal(instance, isZonal);
            setSelectedIndex(instance, selectedIndex);
            setSelectedZonePickupId(instance, selectedZonePickupId);
            setWalkingEta(instance, walkingEta);
            setLocation(instance, location);
            setNewZoneId(instance, zoneIdNew);
            setSelectedZonePointId(instance, selectedZonePointId);
            setSoftAllocationAutoEnabled(instance, softAllocationAutoEnabled);
            return instance;
        }
    }

}
