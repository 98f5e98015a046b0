/*
 * Decides whether driver tipping is offered during booking allocation and publishes the result to
 * the UI through two LiveData streams. A caller passes a RetryModel to
 * computeDriverTippingIfApplicable, which picks a time check by tipping template. Each check ends
 * in updateAllocationFlowType, which posts the enabled flag and, when tipping is enabled, builds
 * or refreshes a TippingViewModel on the main thread. Custom tip amounts are matched against rules
 * read once from the repository configuration, and the matched rule is handed to the current
 * TippingViewModel.
 */
package yoda.rearch.allocation.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinor.composeui.allocation.TippingCallback
import com.lorvinor.composeui.allocation.TippingViewModel
import com.lorvinor.composeui.models.allocation.tipping.AllocationDriverTipping
import com.lorvinor.composeui.models.allocation.tipping.TippingRule
import com.lorvinor.paymentsreact.extension.logLazy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import yoda.extensions.StringUtils
import yoda.rearch.allocation.AllocationAnalyticsKt
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.UniqueContentLiveData
import yoda.rearch.models.allocation.RetryModel
import yoda.rearch.utils.EvaluateCustomTipRules

class BookingAllocationViewModelKt :ViewModel()  {
    private val evaluator by lazy { EvaluateCustomTipRules() }
    private val tippingLiveData = UniqueContentLiveData<TippingViewModel?>()
    val tippingLiveDataPublic :LiveData<TippingViewModel?> = tippingLiveData
    private val tippingEnabledLiveData = UniqueContentLiveData<Boolean?>()
    val tippingEnabledLiveDataPublic :LiveData<Boolean?> = tippingEnabledLiveData
    /**
     * Set only by the first computeDriverTippingIfApplicable call; updateTippingDetails reads it
     * and is reached only after that call.
     */
    private lateinit var tipSelectionListener: TippingCallback
    private val analytics = AllocationAnalyticsKt();
    /**
     * Read from the configuration on first access and then cached, so later configuration changes
     * are not seen. A missing configuration or rule list gives an empty list, while a rule with a
     * null condition or text throws on first access.
     */
    private val tippingRules: List<TippingRule> by lazy {
        BookingRepository.getInstance().configurationLive.value?. customTipRules?.map {
            TippingRule(
                condition = it?.condition!!,
                text = it.text!!,
                allowed = it.allowed,
                colorCode = it.colorCode
            )
        }.orEmpty()
    }

    private fun updateTippingDetails(retryModel: RetryModel){
        viewModelScope.launch(Dispatchers.Main) {
            // Reusing the existing model keeps its state across repeated retry updates; a new one
            // is built only on first use or after clearTippingDetails. A missing timeLeft is
            // passed as 0.
            val tippingViewModel = tippingLiveData.value ?: TippingViewModel(tipSelectionListener)
            tippingViewModel.updateAllocationTipping(
                retryModel.driverTipping,
                retryModel.retryDetails?.timeLeft ?: 0
            )
            tippingLiveData.value = tippingViewModel
            logLazy("custom_tip") { "computeTippingDetails() DATA COMPUTED ***** " }
        }

    }

    // Tipping is enabled once the remaining time drops to the tipping start time
    private fun evaluateMaxTipping(retryModel: RetryModel) {
        // -1 marks a missing value, and any missing value disables tipping.
        val timeLeft: Int = retryModel.retryDetails?.timeLeft ?: -1
        val startTime: Int = retryModel?.driverTipping?.startTime ?: -1
        if (timeLeft != -1 && startTime != -1) {
            // For example, with startTime 45, a timeLeft of 30 enables tipping and a timeLeft of
            // 50 disables it.
            if (timeLeft <= startTime) {
                updateAllocationFlowType(true,retryModel)
            } else {
                updateAllocationFlowType(false,retryModel)
            }
        } else {
            updateAllocationFlowType(false,retryModel)
        }
    }

    // Tipping is enabled while the remaining time lies between expiry and start time
    private fun evaluateRangeTipping(retryModel: RetryModel) {
        val timeLeft: Int = retryModel.retryDetails?.timeLeft ?: -1
        val startTime: Int = retryModel?.driverTipping?.startTime ?: -1
        val expiryTime: Int = retryModel?.driverTipping?.expiryTime ?: -1
        if (timeLeft != -1 && startTime != -1 && expiryTime != -1) {
            // Both bounds are inclusive: with expiryTime 10 and startTime 45, any timeLeft from 10
            // to 45 enables tipping, while 5 or 50 disables it.
            if (expiryTime <= timeLeft && timeLeft <= startTime) {
                updateAllocationFlowType(true,retryModel)
            } else {
                updateAllocationFlowType(false,retryModel)
            }
        } else {
            updateAllocationFlowType(false,retryModel)
        }
    }
    private fun updateAllocationFlowType(isTippingEnabled: Boolean,retryModel: RetryModel) {
        logLazy("custom_tip") { "updateAllocationFlowType() isTippingEnabled $isTippingEnabled" }
        if (isTippingEnabled) {
            updateTippingDetails(retryModel)

            viewModelScope.launch(Dispatchers.Main) {
                // postValue delivers the flag on a later main-loop pass, even though this
                // coroutine already runs on Main.
                tippingEnabledLiveData.postValue(true)
            }
        } else {
                viewModelScope.launch(Dispatchers.Main) {
                    tippingEnabledLiveData.postValue(false)
                }

        }
    }
    private fun updateTippingComposeDataOnMain(tippingViewModel: TippingViewModel?) {
        viewModelScope.launch(Dispatchers.Main) {
            tippingLiveData.postValue(tippingViewModel)
        }
    }
    fun clearTippingDetails() {
        viewModelScope.launch(Dispatchers.Main) {
            // State is reset before the reference is dropped, so the next enable builds a fresh
            // TippingViewModel.
            tippingLiveData.value?.resetState()
            tippingLiveData.value = null
        }
    }
    fun computeDriverTippingIfApplicable(
        retryModel: RetryModel,
        tipSelectionListener: TippingCallback
    ) {
        // The checks run on Default, and every LiveData write they trigger is relaunched on Main.
        viewModelScope.launch(Dispatchers.Default) {
            logLazy("custom_tip") { "computeDriverTippingIfApplicable()" }
            // Only the first listener is kept, and listeners passed in later calls are ignored.
            if (!this@BookingAllocationViewModelKt::tipSelectionListener.isInitialized) {
                this@BookingAllocationViewModelKt.tipSelectionListener = tipSelectionListener
            }
            // A null or empty template, or any template other than the two handled, disables
            // tipping.
            if (StringUtils.isNotEmpty(retryModel.driverTipping?.tippingTemplate)) {
                // "T1": max tipping template, "T2": range tipping template
                when (retryModel.driverTipping?.tippingTemplate) {
                    "T1" -> {
                        evaluateMaxTipping(retryModel)
                    }

                    "T2" -> {
                        evaluateRangeTipping(retryModel)
                    }

                    else -> {
                        updateAllocationFlowType(false,retryModel)
                    }
                }
            } else {
                updateAllocationFlowType(false,retryModel)
            }
        }
    }
    fun trackBooking(bookingId: String?) {
        analytics.trackCustomTipClicked(bookingId)
    }
    fun trackTippingAmount(bookingId: String?,amount:String) {
        analytics.trackCustomTipConfirmClicked(bookingId,amount)
    }
    /**
     * Runs on the caller's thread and reads the tipping LiveData value directly.
     */
    fun computeCustomTip(tippingValues: MutableMap<String, Int>?, providedCustomTip: String) {
        val rule = evaluator.findFirstApplicableRule(
            tippingValues,
            providedCustomTip,
            tippingRules,
        )
        // If no TippingViewModel exists, because tipping was never enabled or was cleared, the
        // matched rule is dropped.
        tippingLiveData.value?.postMatchedTipRule(rule)
    }
}
