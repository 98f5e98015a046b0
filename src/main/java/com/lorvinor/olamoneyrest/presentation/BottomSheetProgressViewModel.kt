/*
 * Acts as an activity-scoped hub between the payment flow and the progress sheet. Producers push
 * results, status strings, polling listeners and finish or dismiss requests into SingleLiveData
 * sources, and the sheet observes their read-only LiveData views. requestDismiss, requestFinish
 * and postPollingEvents set values directly and so must run on the main thread. postStatus and
 * postPaymentResult use postValue and may be called from any thread.
 */
package com.lorvinor.olamoneyrest.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lorvinor.olamoneyrest.core.SingleLiveData
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents

class BottomSheetProgressViewModel : ViewModel() {
    private val tag = BottomSheetProgressViewModel::class.java.simpleName
    private val paymentResultSource = SingleLiveData<InAppPaymentDialog.InAppResultWrapper>()
    val paymentResult: LiveData<InAppPaymentDialog.InAppResultWrapper> get() = paymentResultSource
    private val finishSource = SingleLiveData<Boolean>()
    val finishSignal: LiveData<Boolean> get() = finishSource
    private val dismissSource = SingleLiveData<Boolean>()
    val dismissSignal: LiveData<Boolean> get() = dismissSource
    private val statusSource = SingleLiveData<String>()
    val statusUpdates: LiveData<String> get() = statusSource
    private val pollingEventsSource = SingleLiveData<PollingEvents>()
    val pollingEventsUpdates: LiveData<PollingEvents> get() = pollingEventsSource
    /**
     * Last listener given to postPollingEvents, kept so getPollingEvents can return it without
     * observing; null until then.
     */
    private var pollingEvents: PollingEvents? = null
    /**
     * Requests the dialog to be dismissed.
     */
    fun requestDismiss() {
        dismissSource.value = true
    }
    fun requestFinish() {
        finishSource.value = true
    }
    fun postStatus(status: String?) {
        statusSource.postValue(status)
    }
    fun postPollingEvents(mPollingEvents: PollingEvents) {
        this.pollingEvents = mPollingEvents
        pollingEventsSource.value = mPollingEvents
    }
    fun getPollingEvents(): PollingEvents? {
        return pollingEvents
    }
    fun postPaymentResult(bottomSheetCallBack: InAppPaymentDialog.InAppResultWrapper) {
        paymentResultSource.postValue(bottomSheetCallBack)
    }
}
