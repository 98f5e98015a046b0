@file:JvmName("InstrumentListBuilder")

package yoda.payment

import com.lorvinor.customer.payments.models.ImageUrlItem
import com.lorvinor.customer.payments.models.InstrumentItem
import yoda.extensions.isEqualsIgnoreCase
import yoda.extensions.isNonEmptyString
import yoda.payment.model.Instrument
import yoda.payment.model.InstrumentAttributes
import yoda.payment.model.InlineOfferDataType
import yoda.payment.model.PaymentResponse
import yoda.payment.model.SegmentType
import yoda.payment.model.TitledPaymentItem
import yoda.utils.ObjectsUtils
import java.util.Locale

/*
 * ============================================================================
 * InstrumentListBuilder
 * ============================================================================
 * Builds the segmented list of payment instruments to show: each segment
 * header is followed by its instruments, setup options and inline offers.
 * ============================================================================
 */
fun buildInstrumentList(
    segmentationList: ArrayList<SegmentType>?,
    allInstrumentsList: List<InstrumentItem>,
    setupPaymentList: List<InstrumentItem>?,
    isToShowOffers: Boolean,
    categoryId: String?
): ArrayList<InstrumentItem> {
    // LinkedHashMap keeps insertion order, so headers come out in segmentationList order.
    val callerCBRIorSAP =
        LinkedHashMap<TitledPaymentItem, ArrayList<InstrumentItem>>()
    val combinedList = ArrayList<InstrumentItem>()
    val allInstruments = indexByInstrumentId(allInstrumentsList)
    val setupInstruments = indexSetupInstruments(setupPaymentList)

    segmentationList?.forEach { segment ->
        val segmentItems = ArrayList<InstrumentItem>()
        // Position at the top of this segment's items; used below for pinned items.
        val insertionIndex = 0

        // Get instruments from instrumentId list
        segment.instrumentId?.forEach { instrumentId ->
            val item = allInstruments[instrumentId]
            val pinnedType = segment.primaryAccount
            val itemType = item?.mInstrument?.attributes?.type
            // An item is pinned only when primaryAccount is non-empty and equals the item's type
            // ignoring case.
            val isPinned = isNonEmptyString(pinnedType)
            val typeMatches = isPinned && itemType != null && isEqualsIgnoreCase(itemType, pinnedType)

            if (item != null && typeMatches) {
                // Pinned items go to insertionIndex; others are appended in instrumentId order.
                // Ids missing from allInstruments are skipped.
                segmentItems.add(insertionIndex, item)
            } else {
                item?.let { segmentItems.add(it) }
            }
        }

        // Get instruments from setup list
        segment.setupList?.forEach { setupKey ->
            val item = setupInstruments[setupKey.uppercase(Locale.ROOT)]
            val pinnedType = segment.primaryAccount
            // Set by indexSetupInstruments to the mapped app type, e.g. "ADDCARD" gives "CARD".
            val mappedType = item?.originalInstrumentType
            val isPinned = isNonEmptyString(pinnedType)
            val typeMatches =
                isPinned && mappedType != null && isEqualsIgnoreCase(mappedType, pinnedType)

            if (item != null && typeMatches) {
                segmentItems.add(insertionIndex, item)
            } else {
                item?.let { segmentItems.add(it) }
            }
        }

        // Offers come after the segment's instruments and setup options, and only when
        // isToShowOffers is true.
        if(isToShowOffers){
            // Build offers from segmentation data
            segment.offers?.let { offers ->
                segmentItems.addAll(buildOffers(offers, categoryId))
            }
        }

        // A segment with no items or no header text is left out entirely.
        if (segmentItems.isNotEmpty()) {
            val titleHeader = segment.text
            titleHeader?.let { header ->
                val titledItem = TitledPaymentItem(header)
                callerCBRIorSAP[titledItem] = segmentItems
            }
        }
    }

    // Flatten into each header followed by its items
    callerCBRIorSAP.forEach { (titledItem, instruments) ->
        // 1. Header (TitledPaymentItem)
        combinedList.add(titledItem)
        // 2. All  items
        combinedList.addAll(instruments)

    }
    // Each header is followed by its own items, e.g. [A, a1, a2, B, b1].
    return combinedList
}

/**
 * Indexes all instruments by ID for O(1) lookups.
 */
private fun indexByInstrumentId(
    allInstruments: List<InstrumentItem>
): HashMap<String, InstrumentItem> {
    val map = HashMap<String, InstrumentItem>()
    // Keys are instrumentId.toString(); with duplicate ids the later item wins.
    allInstruments.forEach { item ->
        map[item.mInstrument.instrumentId.toString()] = item
    }
    return map
}

/**
 * Indexes setup instruments by type for O(1) lookups.
 */
private fun indexSetupInstruments(
    setupPaymentList: List<InstrumentItem>?
): HashMap<String, InstrumentItem> {
    val map = HashMap<String, InstrumentItem>()
    // Unknown backend types are dropped. Types mapping to the same app type overwrite each other,
    // e.g. "ADDCARD" and "ADDANOTHERCARD" both become "CARD" and the later one is kept.
    setupPaymentList?.forEach { item ->
        val backendType = item.type
        val appType = mapInstrumentType(backendType)
        if (appType != null) {
            // Records the mapped type on the item itself; buildInstrumentList compares it with
            // primaryAccount.
            item.originalInstrumentType = appType
            map[appType] = item
        }
    }
    return map
}

/**
 * Maps backend setup type strings to app instrument types.
 * Returns null for unknown types.
 */
private fun mapInstrumentType(backendType: String): String? {
    // Input is upper-cased before matching, so "addCard" maps the same as "ADDCARD".
    return when (backendType.uppercase(Locale.ROOT)) {
        "LINKAMAZONPAYWALLET" -> "AMAZONPAY_WALLET"
        "LINKPAYTMWALLET" -> "PAYTM_WALLET"
        "LINKPHONEPEWALLET" -> "PHONEPE_WALLET"
        "CHOOSE_UPI_INTENT" -> "UPI_INTENT"
        "SETUP_EXTERNAL_VPA", "ADD_EXTERNAL_VPA" -> "EXT_VPA"
        "SETUP_UPI_ACCOUNT", "UNI_UPI_ACCOUNT" -> "UPI_ACCOUNT"
        "ADDCARD", "ADDANOTHERCARD" -> "CARD"
        "ADDANOTHERPREPAIDCARD" -> "PREPAID_CARD"
        "ADDOM" -> "OM"
        else -> null
    }
}

/**
 * Builds offer instrument items from segmentation offer data,
 * keeping only offers applicable to the given category.
 */
private fun buildOffers(
    offersData: List<InlineOfferDataType>,
    categoryId: String?
): List<ImageUrlItem> {
    val offers = ArrayList<ImageUrlItem>()
    for (data in offersData) {

        val attributes = InstrumentAttributes.Builder()
            .title(data.header)
            .subTitle(data.subHeader)
            .type("INLINE_OFFER")
            .subType(data.instrumentType)
            .packageName(data.packageName)
            .build()

        // No offers are built when categoryId is null or an offer lists no applicable categories.
        if (categoryId != null && data.applicableCategories?.contains(categoryId) == true) {
            // A missing imageUrl becomes an empty string.
            Instrument.Builder().attribute(attributes).build().let { instrument ->
                offers.add(ImageUrlItem(instrument, data.imageUrl ?: ""))
            }
        }
    }
    return offers
}

/**
 * Validates that segmentation list is present in payment response.
 *
 */
fun isSegmentationValid(paymentResponse: PaymentResponse?): Boolean {
    // False for a null response and for a null or empty segmentation list.
    return ObjectsUtils.isNonNull(paymentResponse) &&
            ObjectsUtils.isNotEmptyList(paymentResponse?.segmentationList)
}
