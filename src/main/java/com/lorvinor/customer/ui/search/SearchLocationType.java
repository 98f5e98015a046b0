package com.lorvinor.customer.ui.search;

/**
 * Kinds of origin for a location picked during search.
 */
public enum SearchLocationType {
    FAVOURITES,
    GOOGLE,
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
    // A last location read back from the device cache when no fix is available.
    CACHE
}
