/*
 * Turns the timed in-trip messages of a ride booking into one message at a time for the UI,
 * published through LiveData. updateBrandingData builds a list of BrandingSchedule entries sorted
 * by delay, anchors them to local time when the booking state began, and updateBranding shows the
 * entry whose window holds the current time. Each shown detail may carry a timer that
 * publishDetail hands to brandingTimerHandler, whose callback re-enters through showMessage and
 * fillDetail to show the next message or the next rotating text. brandingMessages, the stored
 * state flags and the handler's pending messages are shared state, cleared together by reset
 * before any rebuild.
 */
package yoda.rearch.core.rideservice.trackride.branding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import yoda.extensions.StringUtils
import yoda.rearch.models.track.InTripConfigurationDetails
import yoda.rearch.models.track.InTripExpandedView
import yoda.rearch.models.track.InTripMessages
import yoda.rearch.models.track.InTripOverrideConfig

class BrandingViewModel : ViewModel() {

    companion object

    /**
     * Bridges handler callbacks back into showMessage, so every timed step is built by fillDetail
     * just like the first one.
     */
    private val timerListener = object : BrandingMessageHandler.BrandingCallback {
        override fun onBrandingChanged(messageIndex: Int, subIndex: Int) = showMessage(messageIndex, subIndex)
    }

    fun logScroll(
        bookingId: String?,
        bookingState: String?,
        latitude: String,
        longitude: String,
        lastVisibleItem: Int,
        totalItems: Int,
        isScrolledTillLast: Boolean,
        isCTALinkPresent: Boolean
    ) {
        BrandingAnalyticsHelper.trackIconsScroll(
            bookingId, bookingState, latitude, longitude, lastVisibleItem, totalItems, isScrolledTillLast, isCTALinkPresent
        )
    }

    /**
     * isNested comes from the view data, so it is true only while rotating texts of a brand text
     * array are shown.
     */
    fun logMessageView(
        brandingMessageDetail: BrandingMessageViewData,
        bookingId: String?,
        bookingState: String?,
        latitude: String,
        longitude: String,
        isExpandedViewShown: Boolean
    ) {
        BrandingAnalyticsHelper.trackEnggComm(
            bookingId,
            bookingState,
            brandingMessageDetail.isNested,
            brandingMessageDetail.message,
            latitude,
            longitude,
            isExpandedViewShown
        )
    }

    /**
     * Gives "CALL_DRIVER" a separate value only while the last update reported the driver location
     * as not updated; any other state passes through unchanged.
     */
    fun resolveBookingState(bookingState: String?): String? {
        return if (isCallDriverState(bookingState)) "call_driver_with_driver_offline" else bookingState
    }

    /**
     * Holds the view data for the current message; after initialize it holds an empty
     * BrandingMessageViewData rather than null, because updateDetail(null) publishes one.
     */
    private val brandingMessageLiveData: MutableLiveData<BrandingMessageViewData> = MutableLiveData()

    fun getBrandingMessageLiveData(): LiveData<BrandingMessageViewData> {
        return brandingMessageLiveData
    }

    /**
     * Rebuilds only when the booking state, the driver flag or the presence of an override differs
     * from the last rebuild; other changes in the data are ignored.
     */
    fun updateBrandingData(brandingData: BrandingViewModelData) {
        constructBrandingArray(brandingData)
    }

    /**
     * Long.MIN_VALUE means there is no entry at this index, and buildTextDetail reads it as no
     * upper limit for its timer.
     */
    private fun getMessageTimestamp(messages: List<BrandingSchedule>, index: Int): Long {
        return if (index in 0 until messages.size) {
            val brandingSchedule = messages[index]
            return brandingSchedule.timestampMillis
        } else {
            Long.MIN_VALUE
        }
    }

    private fun toMillis(seconds: Int): Int = seconds * 1000

    /**
     * A detail without a message publishes empty view data but still schedules its timer, which is
     * how a wait before the first message is shown as nothing.
     */
    private fun publishDetail(detail: BrandingMessageDetail?) {
        val brandingMessage = detail?.message

        // isNested comes from the timer, not the message: buildTextDetail always sets a sub index
        // of at least 1, while buildDetailAt leaves it at -1.
        brandingMessageLiveData.value = if (detail != null && brandingMessage != null) {
            BrandingMessageViewData(
                brandingMessage.message,
                brandingMessage.iconUrl,
                detail.timer?.messageSubIndex?.let { it > -1 } ?: false,
                brandingMessage.expandedView,
                brandingMessage.cta,
                ctaType = brandingMessage.ctaType
            )
        } else {
            BrandingMessageViewData()
        }

        detail?.timer?.let { brandingTimeDate ->
            val message =
                brandingTimerHandler.obtainBrandingMessage(
                    brandingTimeDate.messageIndex,
                    brandingTimeDate.messageSubIndex,
                    now(),
                    brandingTimeDate.timestamp
                )
            brandingTimerHandler.sendMessage(message)
        }
    }

    /**
     * Fills the given detail in place: a message with brand texts rotates them, otherwise the
     * plain message is shown with a timer for the next entry.
     */
    private fun fillDetail(
        detail: BrandingMessageDetail,
        messages: ArrayList<BrandingSchedule>,
        messageIndex: Int,
        subIndex: Int
    ): BrandingMessageDetail {
        if (hasBrandText(messages[messageIndex].message)) {
            val now = now()
            // Skips ahead when the timer fired late. For example, if entry 2 starts at 1_020_000
            // and now is 1_020_500, entry 2 is shown instead of another text of entry 1.
            if (!isLastIndex(messages, messageIndex) && now > messages[messageIndex + 1].timestampMillis) {
                buildDetailAt(messages, messageIndex + 1).let {
                    detail.apply {
                        message = it.message
                        timer = it.timer
                    }
                }
            } else {
                // The next entry's timestamp, or the sentinel on the last entry, limits how far
                // the text timer may reach.
                buildTextDetail(
                    messages[messageIndex].message,
                    messageIndex,
                    subIndex,
                    now,
                    getMessageTimestamp(messages, messageIndex + 1)
                ).let {
                    detail.apply {
                        message = it.message
                        timer = it.timer
                    }
                }
            }
        } else {
            buildDetailAt(messages, messageIndex).let {
                detail.apply {
                    message = it.message
                    timer = it.timer
                }
            }
        }
        return detail
    }

    /**
     * Maps the start of the booking state to device time. With server time 50_000, state start
     * 40_000 and now 1_000_000, the state began at 990_000; if server time is before the start,
     * now is used.
     */
    private fun remainingTime(currentServerTimeStamp: Long, bookingStateStartTimestamp: Long): Long {
        val now = now()
        return if (currentServerTimeStamp >= bookingStateStartTimestamp) {
            now - (currentServerTimeStamp - bookingStateStartTimestamp)
        } else {
            now
        }
    }

    private fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Rejects an empty array too, which keeps the modulo in buildTextDetail from dividing by zero
     * on this path.
     */
    private fun hasBrandText(inTripMessageDetail: InTripConfigurationDetails?): Boolean {
        return inTripMessageDetail != null && !inTripMessageDetail.brandTextArray.isNullOrEmpty()
    }

    private fun isLastIndex(messages: List<BrandingSchedule>, messageIndex: Int): Boolean {
        return messageIndex == messages.size - 1
    }

    /**
     * Both ends are inclusive and the caller must make sure modifiedIndex + 1 exists.
     */
    private fun isCurrentWindow(now: Long, messages: ArrayList<BrandingSchedule>, modifiedIndex: Int): Boolean {
        val currentTimeStamp = messages[modifiedIndex].timestampMillis
        val nextTimeStamp = messages[modifiedIndex + 1].timestampMillis
        return now <= nextTimeStamp && currentTimeStamp <= now
    }

    private fun showMessage(messageIndex: Int, subIndex: Int) {
        updateDetail(fillDetail(BrandingMessageDetail(), brandingMessages, messageIndex, subIndex))
    }

    // Shows the message whose time window contains the current time; the last one stays once reached.
    private fun updateBranding() {
        val now = now()
        val lastIndex = brandingMessages.size - 1
        // Windows run from one sorted timestamp to the next, so at most one is picked before the
        // loop returns; the last entry has no window end.
        for (messageIndex in 0..lastIndex) {
            if (messageIndex + 1 <= lastIndex) {
                if (isCurrentWindow(now, brandingMessages, messageIndex)) {
                    updateDetail(fillDetail(BrandingMessageDetail(), brandingMessages, messageIndex, -1))
                    return
                }
            } else {
                // Also reached when now precedes every timestamp. Nothing is shown then, and a
                // timer is scheduled for the first message.
                if (now >= brandingMessages[messageIndex].timestampMillis) {
                    updateDetail(fillDetail(BrandingMessageDetail(), brandingMessages, messageIndex, -1))
                } else {
                    updateDetail(BrandingMessageDetail().apply {
                        timer = BrandingMessageTimer(messageIndex = 0, timestamp = brandingMessages[0].timestampMillis)
                    })
                }
                if (messageIndex == lastIndex) {
                    return
                }
            }
        }
    }

    /**
     * Indices out of range give a detail without a message or without a timer; on the last entry
     * no timer is set, so no further callback is scheduled.
     */
    private fun buildDetailAt(messages: ArrayList<BrandingSchedule>, modifiedIndex: Int): BrandingMessageDetail {
        val detail = BrandingMessageDetail()
        if (modifiedIndex in 0 until messages.size) {
            val configDetails = messages[modifiedIndex].message
            detail.message =
                BrandingMessage(
                    modifiedIndex,
                    configDetails?.text,
                    configDetails?.iconUrl,
                    configDetails?.expandedView,
                    configDetails?.cta,
                    configDetails?.type
                )
        }
        if (modifiedIndex + 1 in 0 until messages.size) {
            detail.timer = BrandingMessageTimer(
                messageIndex = modifiedIndex + 1,
                timestamp = messages[modifiedIndex + 1].timestampMillis
            )
        }
        return detail
    }

    /**
     * Shows one text of the brand text array and sets a timer for the next text, keeping
     * messageIndex so the rotation stays on this entry.
     */
    private fun buildTextDetail(
        inTripMessageDetail: InTripConfigurationDetails?,
        messageIndex: Int,
        subIndex: Int,
        now: Long,
        next: Long
    ): BrandingMessageDetail {
        var finalSubIndex = subIndex
        val detail = BrandingMessageDetail()
        if (inTripMessageDetail != null && inTripMessageDetail.brandTextArray != null) {
            var timestamp = now + toMillis(inTripMessageDetail.brandTextDelay)
            // For example, a 5 second delay at now 1_000_000 gives 1_005_000, but with the next
            // entry at 1_003_000 the timer stops at 1_003_000 so the switch is not late.
            if (next != Long.MIN_VALUE && timestamp > next) {
                timestamp = next
            }
            val brandTextArray = inTripMessageDetail.brandTextArray
            if (finalSubIndex < 0) {
                finalSubIndex = 0
            }
            // Wraps the rotation: with three texts, sub index 3 becomes 0; a negative index from
            // updateBranding starts at the first text.
            finalSubIndex %= brandTextArray.size
            detail.message =
                BrandingMessage(message = brandTextArray[finalSubIndex], expandedView = inTripMessageDetail.expandedView, currentMessageIndex = messageIndex)
            // The next sub index is stored unwrapped and is wrapped on the next call.
            detail.timer = BrandingMessageTimer(messageIndex = messageIndex, messageSubIndex = finalSubIndex + 1, timestamp = timestamp)
        }
        return detail
    }

    /**
     * Sorted by delay in ascending order, so timestamps never decrease; it is empty unless the
     * last update built a timer schedule.
     */
    private lateinit var brandingMessages: ArrayList<BrandingSchedule>
    private var bookingState: String? = null
    private var isOverride: Boolean? = null
    private var driverOffline: Boolean? = null
    /**
     * Set by updateDetail each time; only read nowhere else in this class.
     */
    private var currentDetail: BrandingMessageDetail? = null

    /**
     * A stored bookingState of null counts as changed, so the first update after a reset always
     * rebuilds.
     */
    private fun isStateChanged(bookingState: String?, isDriverOffline: Boolean, isOverride: Boolean): Boolean {
        val stateChanged = this.bookingState?.let { StringUtils.isNotEqual(it, bookingState) } ?: true
        val driverOfflineChanged = this.driverOffline != isDriverOffline
        val overrideChanged = this.isOverride != isOverride
        return stateChanged || driverOfflineChanged || overrideChanged
    }

    /**
     * Only the init path creates the handler and the list; later calls reuse them, dropping
     * pending timer messages so no old callback shows a message from a replaced schedule.
     */
    private fun reset(isInit: Boolean) {
        if (isInit) {
            brandingTimerHandler = BrandingMessageHandler(timerListener)
            brandingMessages = ArrayList()
        } else {
            brandingTimerHandler.removeCallbacksAndMessages(null)
            brandingMessages.clear()
        }
        bookingState = null
        isOverride = null
        driverOffline = null
    }

    /**
     * Keeps currentDetail and the published LiveData in step; every change of the shown message
     * goes through here.
     */
    private fun updateDetail(value: BrandingMessageDetail?) {
        currentDetail = value
        publishDetail(value)
    }

    private lateinit var brandingTimerHandler: BrandingMessageHandler

    fun isCallDriverState(bookingState : String?): Boolean {
        return isDriverOffline() && StringUtils.isEqual("CALL_DRIVER", bookingState)
    }

    private fun isDriverOffline() : Boolean {
        return driverOffline ?: false
    }

    /**
     * Must stay below the property declarations above, since Kotlin runs initializers in order and
     * initialize writes to brandingMessageLiveData.
     */
    init {
        initialize(true)
    }

    /**
     * Drops pending timer messages so no callback reaches showMessage after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        initialize(false)
    }

    /**
     * Clears the schedule and stored state so the next update rebuilds, but leaves the published
     * message as it is.
     */
    fun clearBranding() {
        reset(false)
    }

    fun initialize(isInit: Boolean) {
        reset(isInit)
        brandingMessageLiveData.value = null
        updateDetail(null)
    }

    /**
     * Stores the state flags only after the rebuild, so isStateChanged compares against the data
     * that built the current schedule.
     */
    private fun constructBrandingArray(brandingInfo: BrandingViewModelData) {
        val inTripMessages = brandingInfo.inTripMessages
        val hasOverride = inTripMessages?.overrideConfigDetails != null
        if (!isStateChanged(brandingInfo.bookingState, brandingInfo.isDriverLocationNotUpdated, hasOverride)) {
            return
        }
        // Cancels pending timers and empties the schedule before building a new one.
        initialize(false)
        inTripMessages?.let {
            val remainingTimestamp = remainingTime(brandingInfo.currentServerTimeStamp, it.bookingStateStartTime)
            // An override shows one fixed message with no timer, and no schedule is built.
            if (inTripMessages.overrideConfigDetails != null) {
                BrandingMessageDetail().apply {
                    message = BrandingMessage(
                        message = inTripMessages.overrideConfigDetails.text,
                        iconUrl = inTripMessages.overrideConfigDetails.iconUrl,
                        cta = inTripMessages.overrideConfigDetails.cta,
                        ctaType = inTripMessages.overrideConfigDetails.type
                    )
                }.also { detail ->
                    updateDetail(detail)
                }
            } else if (!inTripMessages.inTripTimerConfigurationMap.isNullOrEmpty()) {
                // Keys are seconds as strings and are sorted as numbers, so "10" follows "9"; a
                // key that is not a number throws, and keys equal as numbers collapse into one
                // entry.
                val treeMap = it.inTripTimerConfigurationMap!!.toSortedMap(compareBy<String> { key -> key.toInt() })
                for (config in treeMap.entries) {
                    brandingMessages.add(BrandingSchedule().apply {
                        delaySeconds = config.key.toInt()
                        // With a state start of 990_000 and key "30", the entry starts at
                        // 1_020_000.
                        timestampMillis = remainingTimestamp + delaySeconds * 1000
                        message = config.value
                    })
                }
                updateBranding()
            }
        }
        bookingState = brandingInfo.bookingState
        driverOffline = brandingInfo.isDriverLocationNotUpdated
        isOverride = hasOverride

    }

    /**
     * Compares all four fields; bookingState and inTripMessages may be null, and Kotlin's hashCode
     * on a null value gives 0.
     */
    class BrandingViewModelData(
        val bookingState: String?,
        val currentServerTimeStamp: Long,
        val inTripMessages: InTripMessages?,
        val isDriverLocationNotUpdated: Boolean
    ) {

        override fun equals(other: Any?): Boolean {

            if (this === other) {
                return true
            }
            if (other !is BrandingViewModelData) {
                return false
            }
            if (bookingState != other.bookingState) {
                return false
            }
            if (currentServerTimeStamp != other.currentServerTimeStamp) {
                return false
            }
            if (inTripMessages != other.inTripMessages) {
                return false
            }
            if (isDriverLocationNotUpdated != other.isDriverLocationNotUpdated) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var result = bookingState.hashCode()
            result = 31 * result + currentServerTimeStamp.hashCode()
            result = 31 * result + inTripMessages.hashCode()
            result = 31 * result + (if (isDriverLocationNotUpdated) 1 else 0)
            return result
        }

        override fun toString(): String =
            "BrandingViewModelData(bookingState=$bookingState, currentServerTimeStamp=$currentServerTimeStamp, inTripMessages=$inTripMessages, isDriverLocationNotUpdated=$isDriverLocationNotUpdated)"
    }

    /**
     * Mutable so fillDetail can copy the parts of another detail into it; a null timer ends the
     * chain of scheduled messages.
     */
    class BrandingMessageDetail {
        var message: BrandingMessage? = null
        var timer: BrandingMessageTimer? = null
    }

    class BrandingMessage(
        val currentMessageIndex: Int = -1,
        val message: String? = null,
        val iconUrl: String? = null,
        val expandedView: InTripExpandedView? = null,
        val cta: String? = null,
        val ctaType: String? = null,
        val etaTimerText: String? = null,
        val isEtaChallengeFlow: Boolean = false
    )

    /**
     * A messageSubIndex of -1 marks a plain message; zero or more is a position in a brand text
     * array.
     */
    class BrandingMessageTimer(val messageIndex: Int = -1, val messageSubIndex: Int = -1, val timestamp: Long)

    /**
     * timestampMillis is device time: the state start from remainingTime plus delaySeconds
     * converted to milliseconds.
     */
    class BrandingSchedule {
        var delaySeconds: Int = 0
        var timestampMillis: Long = 0
        var message: InTripConfigurationDetails? = null
    }

    /**
     * What the UI reads; all fields take part in equals and hashCode.
     */
    class BrandingMessageViewData(
        val message: String? = null,
        val iconUrl: String? = null,
        val isNested: Boolean = false,
        val expandableView: InTripExpandedView? = null,
        val cta: String? = null,
        val ctaType: String? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is BrandingMessageViewData) {
                return false
            }
            if (message != other.message) {
                return false
            }
            if (iconUrl != other.iconUrl) {
                return false
            }
            if (isNested != other.isNested) {
                return false
            }
            if (expandableView != other.expandableView) {
                return false
            }
            if (cta != other.cta) {
                return false
            }
            if (ctaType != other.ctaType) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var result = message.hashCode()
            result = 31 * result + iconUrl.hashCode()
            result = 31 * result + (if (isNested) 1 else 0)
            result = 31 * result + expandableView.hashCode()
            result = 31 * result + cta.hashCode()
            result = 31 * result + ctaType.hashCode()
            return result
        }

        override fun toString(): String {
            return "BrandingMessageViewData(message=$message, iconUrl=$iconUrl, isNested=$isNested, expandableView=$expandableView, cta=$cta, ctaType=$ctaType)"
        }
    }
}
