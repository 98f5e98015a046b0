/*
 * Sends feedback, rating, tipping and feedback-dialog events to Analytics, each method firing
 * exactly one named event, most with a map of string parameters. Every method is a stateless
 * @JvmStatic wrapper, so Java code can call it without going through the object instance, and each
 * call builds its own HashMap. Strings, nullable values and Doubles go through
 * StringUtils.valueOrNA before they are stored, while plain Booleans and Longs are stored with
 * toString. No call order is needed between the methods.
 */
package yoda.rearch.core.rideservice.feedback

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics
import java.util.HashMap

object FeedbackAnalytics {

    @JvmStatic
    fun trackRatingSupportClicked() {
        Analytics.trackEvent("rating_get_support_screen_clicked")
    }

    @JvmStatic
    fun trackFeedClicked(source: String?) {
        val paramaters = HashMap<String, String>()
        paramaters.put("source", StringUtils.valueOrNA(source))
        Analytics.trackEvent("rating_feed_clicked", paramaters)
    }

    @JvmStatic
    fun trackRatingReasonShown(rating: Int, selectedTipAmount: Double) {
        val paramaters = HashMap<String, String>()
        paramaters.put("rating_selected", StringUtils.valueOrNA(rating))
        // Double.toString produces text such as "20.0", so a tip of 20 is reported as "20.0" and
        // no tip as "0.0".
        paramaters.put("tipping_amount_selected", StringUtils.valueOrNA(selectedTipAmount.toString()))
        Analytics.trackEvent("rating_reason_screen_shown", paramaters)
    }

    @JvmStatic
    fun trackFeedbackEvent(
        eventName: String?,
        isFullScreen: Boolean?,
        isAutomaticTrigger: Boolean,
        sourceScreen: String?,
        tipAmount: Double,
        rating: String?,
        reason: String?,
        comments: String?
    ) {
        val paramaters = HashMap<String, String>()
        paramaters.put("fullscreen_flag", StringUtils.valueOrNA(isFullScreen))
        // The source type depends on the flag alone: true gives "automatic" and false gives
        // "manual". trackRatingScreenShown uses the same mapping, so the two events can be matched
        // on this value.
        paramaters.put("source_type", if (isAutomaticTrigger) "automatic" else "manual")
        paramaters.put("source", StringUtils.valueOrNA(sourceScreen))
        paramaters.put("amount_tipped", StringUtils.valueOrNA(tipAmount.toString()))
        paramaters.put("rating_given", StringUtils.valueOrNA(rating))
        paramaters.put("reason", StringUtils.valueOrNA(reason))
        paramaters.put("user_comments", StringUtils.valueOrNA(comments))
        // The event name is supplied by the caller, so this one method covers several feedback
        // events that share the same parameter set.
        Analytics.trackEvent(StringUtils.valueOrNA(eventName), paramaters)
    }

    @JvmStatic
    fun trackSafetyAttributeSelected(isSafetyAttributeSelected: Boolean) {
        val paramaters = HashMap<String, String>()
        // The flag is recorded both as the event name and as the "true"/"false" parameter, so
        // deselection is also logged under this event.
        paramaters.put("safety_attribute_selected", isSafetyAttributeSelected.toString())
        Analytics.trackEvent("safety_attribute_selected", paramaters)
    }

    @JvmStatic
    fun trackTipAmountChosen(selectedTipAmount: Double) {
        val paramaters = HashMap<String, String>()
        paramaters.put("tipping_amount_selected", StringUtils.valueOrNA(selectedTipAmount.toString()))
        // Status is derived from the amount: 50.0 gives "selected", while 0.0 or any negative
        // amount gives "deselected".
        paramaters.put("status", if (selectedTipAmount > 0) "selected" else "deselected")
        Analytics.trackEvent("tiping_amount_chosen", paramaters)
    }

    @JvmStatic
    fun trackTippingFailed() {
        Analytics.trackEvent("tipping_failure_response")
    }

    @JvmStatic
    fun trackRatingScreenShown(isShown: Boolean, isAutomaticTrigger: Boolean, bannerText: String?) {
        val paramaters = HashMap<String, String>()
        paramaters.put("tipping_option_shown", isShown.toString())
        paramaters.put("banner_text", StringUtils.valueOrNA(bannerText))
        paramaters.put("source_type", if (isAutomaticTrigger) "automatic" else "manual")
        Analytics.trackEvent("rating_screen_shown", paramaters)

    }

    @JvmStatic
    fun trackTipSubmitted(
        tipAmount: Double?,
        rating: String?,
        sourceScreen: String?,
        reason: String?,
        comments: String?
    ) {
        val paramaters = HashMap<String, String>()
        // tipAmount is nullable, and Kotlin's toString on a null Double? returns the text "null",
        // so valueOrNA always receives a string here.
        paramaters.put("amount_tipped", StringUtils.valueOrNA(tipAmount.toString()))
        paramaters.put("rating_given", StringUtils.valueOrNA(rating))
        paramaters.put("source", StringUtils.valueOrNA(sourceScreen))
        paramaters.put("reason", StringUtils.valueOrNA(reason))
        paramaters.put("user_comments", StringUtils.valueOrNA(comments))
        Analytics.trackEvent("tipping_submit_clicked", paramaters)
    }

    @JvmStatic
    fun trackTippingSucceeded() {
        Analytics.trackEvent("tipping_success_response")
    }

    @JvmStatic
    fun trackFeedDialogShown(
        isDatFromConnectApi: Boolean,
        feedbackInteractionMade: Boolean,
        campaignRideEndTime: Long,
        rideEndTimeDiffMinutes: Long,
        configThresholdMinutes: Long,
        isAppLaunchState: Boolean,
        feedLoadConfigTime: Long,
        appLaunchDiffSeconds: Long,
        landingPage: String?
    ) {
        // Records the inputs behind the decision to show the feedback dialog. Longs and Booleans
        // are stored raw, for example "45" for a 45-minute ride-end difference, and only
        // landingPage goes through valueOrNA.
        val parameters = HashMap<String, String>()
        parameters.put("is_data_from_connect_api", isDatFromConnectApi.toString())
        parameters.put("feedback_interaction_made", feedbackInteractionMade.toString())
        parameters.put("campaign_ride_end_time", campaignRideEndTime.toString())
        parameters.put("ride_end_time_diff_minutes", rideEndTimeDiffMinutes.toString())
        parameters.put("config_ride_end_threshold_minutes", configThresholdMinutes.toString())
        parameters.put("is_app_launc_state", isAppLaunchState.toString())
        parameters.put("feed_load_config_time", feedLoadConfigTime.toString())
        parameters.put("app_launch_diff_seconds", appLaunchDiffSeconds.toString())
        parameters.put("landing_page", StringUtils.valueOrNA(landingPage))

        Analytics.trackEvent("is_to_show_feedback_dialog", parameters)
    }


}
