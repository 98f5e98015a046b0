/*
 * Logs two analytics events for a two-row tab grid: one when the rows are shown, with each row's
 * tab ids and the combined tab count, and one when a single tab is clicked. Both methods log
 * inside AnalyticsEventTagger.tagEvent. Its timestampInfo is handed, with the event map, to
 * putPair before Analytics.logEvent sends that same map.
 */
package yoda.rearch.core.rideservice.discovery.analytics

import com.lorvinor.composeui.models.BentoTabData
import com.lorvinor.composeui.models.BentoTab as BentoTabItem
import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.extensions.toStringOrNA
import yoda.perf.AnalyticsEventTagger

/**
 * The event names and map keys are fixed strings, each created on first read.
 */
class BentoAnalytics {
    val firstTabRow by lazy { "first_tab_row" }
    val secondTabRow by lazy { "second_tab_row" }
    val rankKey by lazy { "rank" }
    val totalTab by lazy { "total_tab" }
    val tabShownEvent by lazy { "bento_tab_shown" }
    val tabClickedEvent by lazy { "bento_tab_clicked" }
    val typeKey by lazy { "type" }
    val categoryIdKey by lazy { "category_id" }

    fun trackTabsShown(bentoTabData: BentoTabData) {
        AnalyticsEventTagger.tagEvent { timestampInfo ->
            val firstRowIds = bentoTabData.firstList?.map { it.id } ?: emptyList()
            val secondRowIds = bentoTabData.secondList?.map { it.id } ?: emptyList()
            val firstRowSize = bentoTabData.firstList?.size ?: 0
            val secondRowSize = bentoTabData.secondList?.size ?: 0
            Analytics.logEvent(
                tabShownEvent, hashMapOf(
                    firstTabRow to firstRowIds.toString().blankToNA(),
                    secondTabRow to secondRowIds.toString().blankToNA(),
                    totalTab to (firstRowSize + secondRowSize).toString()
                ).run {
                    AnalyticsEventTagger.putPair(this, timestampInfo)
                    this
                }
            )
        }
    }

    /**
     * A null tab still logs the event, with every tab field read as null before blankToNA.
     */
    fun trackTabClicked(tabData: BentoTabItem?, rank: Float?) {
        AnalyticsEventTagger.tagEvent({ timestampInfo ->
            Analytics.logEvent(
                tabClickedEvent,
                hashMapOf(
                    "source" to tabData?.id.blankToNA(),
                    this.rankKey to rank.toStringOrNA(),
                    this.typeKey to tabData?.type.blankToNA(),
                    this.categoryIdKey to tabData?.categoryId.blankToNA()
                ).run {
                    AnalyticsEventTagger.putPair(this, timestampInfo)
                    this
                }
            )
        })
    }
}
