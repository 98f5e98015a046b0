/*
 * Optional image URLs and a feed background colour, each defaulting to null.
 */
package com.lorvinor.composeui.models.track

data class InRideConfigStyles(
    val retryImgUrl: String? = null,
    val feedBgColor: String? = null,
    val redirectionImageUrl: String? = null,
    val redirectionSelectedImageUrl: String? = null
)
