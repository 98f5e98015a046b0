/*
 * A two-value choice between above and below.
 */
package com.ixtatix.maps.mapslibrary.models

enum class Placement{
    ABOVE,
    BELOW
}
