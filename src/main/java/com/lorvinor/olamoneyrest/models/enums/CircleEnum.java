/*
 * Maps each telecom circle to a fixed number and two string resources, a network name and a
 * display name, and converts between them. Lookups resolve every constant's resource through the
 * caller's Context and compare it to the input by exact, case-sensitive equality, so results
 * depend on the strings in the current resources. The constants carry the numbers 1 to 23 in
 * declaration order, so in the list from getCircleNames the circle numbered n sits at index n - 1.
 */
package com.lorvinor.olamoneyrest.models.enums;

import android.content.Context;
import android.text.TextUtils;

import com.lorvinor.olamoneyrest.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum having the circle names & their network representations
 */
public enum CircleEnum {

    ANDHRA(1, R.string.andhra_pradesh_network, R.string.andhra_pradesh),
    ASSAM(2, R.string.assam_network, R.string.assam),
    BIHAR(3, R.string.bihar_network, R.string.bihar),
    CHENNAI(4, R.string.chennai_network, R.string.chennai),
    DELHI(5, R.string.delhi_network, R.string.delhi),
    GUJARAT(6, R.string.gujrat_network, R.string.gujrat),
    HARYANA(7, R.string.haryana_network, R.string.haryana),
    HIMACHAL(8, R.string.himachal_network, R.string.himachal),
    JAMMU(9, R.string.jammu_network, R.string.jammu),
    KARNATAKA(10, R.string.karnataka_network, R.string.karnataka),
    KERALA(11, R.string.kerala_network, R.string.kerala),
    KOLKATA(12, R.string.kolkata_network, R.string.kolkata),
    MADHYA(13, R.string.madhya_pradesh_network, R.string.madhya_pradesh),
    MAHARASHTRA(14, R.string.maharashtra_network, R.string.maharashtra),
    MUMBAI(15, R.string.mumbai_network, R.string.mumbai),
    NORTH_EAST(16, R.string.north_east_network, R.string.north_east),
    ODISHA(17, R.string.odisha_network, R.string.odisha),
    PUNJAB(18, R.string.punjab_network, R.string.punjab),
    RAJASTHAN(19, R.string.rajasthan_network, R.string.rajasthan),
    TAMILNADU(20, R.string.tamilnadu_network, R.string.tamilnadu),
    UP_EAST(21, R.string.up_east_network, R.string.up_east),
    UP_WEST(22, R.string.up_west_network, R.string.up_west),
    WEST_BENGAL(23, R.string.west_bangal_network, R.string.west_bangal);


    /**
     * Circle number returned by getCircleNumber; each constant has a distinct value.
     */
    private int mValue;
    private int mNetworkNameResId;
    private int mDisplayNameResId;

    CircleEnum(int value, int networkNameResId, int displayNameResId) {
        mValue = value;
        mNetworkNameResId = networkNameResId;
        mDisplayNameResId = displayNameResId;
    }

    /**
     * Returns the enum for a given network name
     *
     * @param name    network name of the circle
     */
    public static CircleEnum getCircleEnum(Context context, String name) {
        // A null Context or a null or empty name yields null before any resource is read.
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        // Linear scan in declaration order; the first constant whose resolved network name equals
        // the input wins, and no match returns null.
        for (CircleEnum circle : values()) {
            if (context.getString(circle.mNetworkNameResId).equals(name)) {
                return circle;
            }
        }
        return null;
    }

    /**
     * Works like getCircleEnum but matches the display name, such as an entry taken from the list
     * built by getCircleNames.
     */
    public static CircleEnum getCircleEnumFromName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (CircleEnum circle : values()) {
            if (context.getString(circle.mDisplayNameResId).equals(name)) {
                return circle;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, resolving every display name in declaration order.
     */
    public static List<String> getCircleNames(Context context) {
        List<String> circles = new ArrayList<>();
        for (CircleEnum circle : CircleEnum.values()) {
            circles.add(context.getString(circle.mDisplayNameResId));
        }

        return circles;
    }

    public int getCircleNumber() {
        return mValue;
    }

    /**
     * Returns the display name's string resource id, not the text, so callers resolve it with
     * Context.getString.
     */
    public int getCircleName() {
        return mDisplayNameResId;
    }

}
