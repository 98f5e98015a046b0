/*
 * Lists selectable map styles, each tied to the path of its style.json. Every path shares the
 * /tiles/vector/v1/styles/ prefix and the /style.json suffix, with the kebab-case form of the
 * constant's name in between, for example BOLT_DARK to bolt-dark; a new style should keep that
 * pattern.
 */
package com.ixtatix.maps.mapslibrary.utils

/**
 * endPoint begins with a slash and holds no host, so it has to be joined to a base address before
 * a style can be fetched.
 */
enum class MapStyle(val endPoint: String) {
    BOLT_DARK("/tiles/vector/v1/styles/bolt-dark/style.json"),
    BOLT_LIGHT("/tiles/vector/v1/styles/bolt-light/style.json"),
    ECLIPSE_DARK_LITE("/tiles/vector/v1/styles/eclipse-dark-lite/style.json"),
    ECLIPSE_DARK_STANDARD("/tiles/vector/v1/styles/eclipse-dark-standard/style.json"),
    ECLIPSE_DARK_FULL("/tiles/vector/v1/styles/eclipse-dark-full/style.json"),
    ECLIPSE_LIGHT_LITE("/tiles/vector/v1/styles/eclipse-light-lite/style.json"),
    ECLIPSE_LIGHT_STANDARD("/tiles/vector/v1/styles/eclipse-light-standard/style.json"),
    ECLIPSE_LIGHT_FULL("/tiles/vector/v1/styles/eclipse-light-full/style.json"),
    VINTAGE_DARK("/tiles/vector/v1/styles/vintage-dark/style.json"),
    VINTAGE_LIGHT("/tiles/vector/v1/styles/vintage-light/style.json"),
    POSITRON("/tiles/vector/v1/styles/positron/style.json"),
    OSM_BRIGHT("/tiles/vector/v1/styles/osm-bright/style.json"),
    OSM_BASIC("/tiles/vector/v1/styles/osm-basic/style.json"),
    DARK_MATTER("/tiles/vector/v1/styles/dark-matter/style.json"),
    FIORD_COLOR("/tiles/vector/v1/styles/fiord-color/style.json"),
    DEFAULT_LIGHT_LITE("/tiles/vector/v1/styles/default-light-lite/style.json"),
    DEFAULT_LIGHT_STANDARD("/tiles/vector/v1/styles/default-light-standard/style.json"),
    DEFAULT_ULTRA_LIGHT_STANDARD("/tiles/vector/v1/styles/default-ultra-light-standard/style.json"),
    /**
     * The _HI, _KN, _MR, _TE and _TA variants use the same two-letter codes as the Language
     * entries, but nothing here links a MapStyle to a Language; choosing the matching style is up
     * to the caller.
     */
    DEFAULT_LIGHT_STANDARD_HI("/tiles/vector/v1/styles/default-light-standard-hi/style.json"),
    DEFAULT_LIGHT_STANDARD_KN("/tiles/vector/v1/styles/default-light-standard-kn/style.json"),
    DEFAULT_LIGHT_STANDARD_MR("/tiles/vector/v1/styles/default-light-standard-mr/style.json"),
    DEFAULT_LIGHT_STANDARD_TE("/tiles/vector/v1/styles/default-light-standard-te/style.json"),
    DEFAULT_LIGHT_STANDARD_TA("/tiles/vector/v1/styles/default-light-standard-ta/style.json"),
    /**
     * REGIONAL appears only in the light group; the dark group has RIDE_STAT instead.
     */
    DEFAULT_LIGHT_STANDARD_REGIONAL("/tiles/vector/v1/styles/default-light-standard-regional/style.json"),
    DEFAULT_LIGHT_FULL("/tiles/vector/v1/styles/default-light-full/style.json"),
    DEFAULT_DARK_LITE("/tiles/vector/v1/styles/default-dark-lite/style.json"),
    DEFAULT_DARK_STANDARD("/tiles/vector/v1/styles/default-dark-standard/style.json"),
    /**
     * The dark language variants are ordered differently from the light ones, so their ordinal
     * positions do not line up.
     */
    DEFAULT_DARK_STANDARD_HI("/tiles/vector/v1/styles/default-dark-standard-hi/style.json"),
    DEFAULT_DARK_STANDARD_MR("/tiles/vector/v1/styles/default-dark-standard-mr/style.json"),
    DEFAULT_DARK_STANDARD_KN("/tiles/vector/v1/styles/default-dark-standard-kn/style.json"),
    DEFAULT_DARK_STANDARD_TA("/tiles/vector/v1/styles/default-dark-standard-ta/style.json"),
    DEFAULT_DARK_STANDARD_TE("/tiles/vector/v1/styles/default-dark-standard-te/style.json"),
    DEFAULT_DARK_STANDARD_RIDE_STAT("/tiles/vector/v1/styles/default-dark-standard-ride-stat/style.json"),
    DEFAULT_DARK_FULL("/tiles/vector/v1/styles/default-dark-full/style.json"),
    DEFAULT_EARTH_LITE("/tiles/vector/v1/styles/default-earth-lite/style.json"),
    DEFAULT_EARTH_STANDARD("/tiles/vector/v1/styles/default-earth-standard/style.json"),
    DEFAULT_EARTH_FULL("/tiles/vector/v1/styles/default-earth-full/style.json"),
    SILVER_OSM("/tiles/vector/v1/styles/silver-osm/style.json"),
}
