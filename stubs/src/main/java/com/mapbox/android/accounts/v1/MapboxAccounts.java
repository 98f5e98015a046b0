// Stand-in for MapboxAccounts of mapbox-android-accounts (not served; mapbox-android-sdk 9.2.1 calls
// it): the end-user id and the Maps SKU user token that Mapbox requests carry. The token is made as
// the library makes it: version "1", the Maps MAU SKU id "00", the time in base 36, then the user id.
package com.mapbox.android.accounts.v1;

import java.util.UUID;

public final class MapboxAccounts {

    private static final String TOKEN_VERSION = "1";
    private static final String SKU_ID_MAPS_MAUS = "00";

    private MapboxAccounts() {
    }

    public static String obtainEndUserId() {
        return UUID.randomUUID().toString();
    }

    public static String obtainMapsSkuUserToken(String userId) {
        return TOKEN_VERSION + SKU_ID_MAPS_MAUS + Long.toString(System.currentTimeMillis(), 36) + userId;
    }
}
