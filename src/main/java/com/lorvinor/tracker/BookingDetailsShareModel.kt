/*
 * Holds nullable, mutable booking fields; @Parcel lets Parceler wrap the object as a Parcelable.
 */
package com.lorvinor.tracker

import org.parceler.Parcel

@Parcel
class BookingDetailsShareModel {
    var cityName: String? = null
    var bookingState: String? = null
    var bookingCategory: String? = null
    var userId: String? = null
    var bookingId: String? = null
}
