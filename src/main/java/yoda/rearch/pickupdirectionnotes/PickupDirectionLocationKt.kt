/*
 * Converts nullable location data into a pickup direction location, passing its latLng fields a
 * and b, and returns null when the data or latLng is missing.
 */
@file:JvmName("PickupDirectionLocationKt")

package yoda.rearch.pickupdirectionnotes

import com.lorvinor.customer.model.LocationData

import yoda.rearch.models.track.PickupDirectionLocation

fun LocationData?.toPickupDirectionLocation(): PickupDirectionLocation? {
    this?.latLng?.let {
        return PickupDirectionLocation(it.a, it.b)
    }
    return null
}
