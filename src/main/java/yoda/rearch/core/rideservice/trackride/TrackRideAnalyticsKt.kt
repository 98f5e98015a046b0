/*
 * Sends analytics events for the in-ride engagement card, its prompts and trivia refresh calls.
 * Each track method runs Analytics.track inside AnalyticsEventTagger.tagEvent. The payload starts
 * from the map toHashMap builds from the tagger's argument, and the method then adds its own
 * sanitized parameters. Event names and parameter keys are fixed strings held in lazy properties.
 */
package yoda.rearch.core.rideservice.trackride

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics
import yoda.perf.AnalyticsEventTagger

open class TrackRideAnalyticsKt {
    /**
     * Each lazy value is created on first access and then reused by every call.
     */
    val cardShownEvent by lazy { "inride_engagement_card_shown"  }
    val cardClickedEvent by lazy { "inride_engagement_card_clicked"  }
    val promptClickedEvent by lazy { "inride_engagement_prompt_clicked" }
    val refreshClickedEvent by lazy { "inride_engagement_refresh_clicked" }
    val triviaRefreshCalledEvent by lazy { "trivia_refresh_api_called" }
    val triviaRefreshResultEvent by lazy { "trivia_refresh_api_result" }
    val promptTextKey by lazy { "prompt_text" }
    val newScreensEvent by lazy { "new_screens_available" }
    val promptsSizeKey by lazy { "prompts_size" }


    fun trackCardClicked(source: String?) {
        AnalyticsEventTagger.tagEvent {
            Analytics.track(
                    cardClickedEvent,
                    AnalyticsEventTagger.toHashMap(it).apply {
                        put("source", StringUtils.sanitize(source))
                    }
            )
        }
    }

    fun trackCardShown(source: String?) {
        AnalyticsEventTagger.tagEvent {
            Analytics.track(
                    cardShownEvent,
                    AnalyticsEventTagger.toHashMap(it).apply {
                        put("source", StringUtils.sanitize(source))
                    }
            )
        }
    }

    /**
     * The engagement card was shown on the ride's map (source "map").
     */
    fun trackMapShown(source: String?) {
        // Delegates with the given source unchanged, so it records the same event name as a shown
        // card.
        trackCardShown(source)
    }

    fun trackPromptClicked(source: String?, promptText: String?) {
        AnalyticsEventTagger.tagEvent {
            Analytics.track(
                    promptClickedEvent,
                    AnalyticsEventTagger.toHashMap(it).apply {
                        put("source", StringUtils.sanitize(source))
                        put(promptTextKey, StringUtils.sanitize(promptText))
                    }
            )
        }
    }

    fun trackRefreshClicked(source: String?) {
        AnalyticsEventTagger.tagEvent {
            Analytics.track(
                    refreshClickedEvent,
                    AnalyticsEventTagger.toHashMap(it).apply {
                        put("source", StringUtils.sanitize(source))
                    }
            )
        }
    }

    /**
     * Same payload shape as trackPromptClicked, but sent under the trivia-refresh-called event
     * name.
     */
    fun trackTriviaRefreshCalled(source: String?, promptText: String?) {
        AnalyticsEventTagger.tagEvent {
            Analytics.track(
                triviaRefreshCalledEvent,
                AnalyticsEventTagger.toHashMap(it).apply {
                    put("source", StringUtils.sanitize(source))
                    put(promptTextKey, StringUtils.sanitize(promptText))
                }
            )
        }
    }

    fun trackTriviaRefreshResult(status: String, newScreensAvailable: Boolean, promptsSize: Int) {
        AnalyticsEventTagger.tagEvent {
            Analytics.track(
                triviaRefreshResultEvent,
                AnalyticsEventTagger.toHashMap(it).apply {
                    // Unlike the other parameters, status is stored without StringUtils.sanitize.
                    put("status", status)
                    // The match ignores case. For example, "SUCCESS" with true and 3 adds
                    // new_screens_available "true" and prompts_size "3", while "failed" sends only
                    // the status.
                    if("success".equals(status, true)) {
                        put(newScreensEvent, newScreensAvailable.toString())
                        put(promptsSizeKey, promptsSize.toString())
                    }
                }
            )
        }
    }
}
