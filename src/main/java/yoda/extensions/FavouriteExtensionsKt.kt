/*
 * Maps a saved Favourite to a search LocationData. The id becomes text, and the address,
 * coordinates and entity details are copied over.
 */
@file:JvmName("FavouriteExtensionsKt")

package yoda.extensions

import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.search.SearchLocationType
import yoda.rearch.models.Favourite
import yoda.rearch.models.SavedAddressMetaData

fun Favourite.toLocationData(): LocationData {
    // The name, entity dialing code and entity phone number are bundled into the metadata object
    // passed last.
    val savedAddressMetaData = SavedAddressMetaData(
        this.name,
        this.entityDialingCode,
        this.entityPhoneNumber
    )
    // The positional true, false, FAVOURITES and empty-string arguments are the same for every
    // favourite.
    return LocationData(
        this.id.toString(),
        this.address,
        LatLng(this.lat, this.lng),
        name,
        true,
        false,
        SearchLocationType.FAVOURITES,
        "",
        entityName,
        entityPhoneNumber,
        flatDetail,
        savedAddressMetaData
    )
}
