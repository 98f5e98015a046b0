/*
 * Bundles nullable RawSpannableInfo with nullable CategoryDetails, so either part can be left out.
 */
package yoda.rearch.models.uidto.category

import com.lorvinor.composeui.models.RawSpannableInfo

data class TopBannerComposeData(
    val spannableData: RawSpannableInfo?,
    val categoryDetails: CategoryDetails?
)
