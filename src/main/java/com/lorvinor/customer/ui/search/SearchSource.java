/*
 * Names the origins a chosen location can come from; the constants hold no data or behaviour of
 * their own.
 */
package com.lorvinor.customer.ui.search;

public enum SearchSource {

    FAVOURITES,
    GOOGLE,
    IN_HOUSE,
    MAP_PAN,
    RECENTS,
    PICKUPPOINT,
    CURRENT,
    ZONE_POINT,
    USUAL_PICKUP,
    USUAL_DROP,
    PLACES,
    SNAP_TO_ROAD,
    COMMUNITY_PICKUP,
    CURATED_PICKUP,
    CURATED_WITH_DEMAND_CLUSTER_PICKUP,
    DS_WITH_DEMAND_CLUSTER_PICKUP,
    CACHE
}
