/*
 * Bundles a banner's header, description and image details, and each of them may be null.
 */
package com.lorvinor.composeui.models

data class CategoryBannerComposeData( val header: String?,
                                      val description: String?,
                                      val imageDetails: ImageDetails?
)
