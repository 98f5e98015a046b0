/*
 * Keeps one shared preloader that asks RazorpayManager for the linked UPI accounts, then matches
 * them against the account from the response's "upi_account" instrument. The preloading flag
 * blocks a second fetch until the callback clears it on success or error. updateDefaultInstrument
 * matches the instrument from BookingRepository's latest payment result without fetching.
 */
package yoda.payment

import com.lorvinor.customer.model.RideSession
import com.lorvinor.customer.ui.TurboPaymentBridge
import com.razorpay.upi.UpiAccount
import yoda.payment.listeners.ResultCallback
import yoda.payment.model.OlaUpiAccount
import yoda.payment.model.PaymentResponse
import yoda.rearch.core.BookingRepository

class TurboAccountPreloader private constructor() {
    companion object {
        private var instance: TurboAccountPreloader? = null
        fun getInstance(): TurboAccountPreloader {
            if(instance == null) instance = TurboAccountPreloader()
            return instance!!
        }
    }
    private var preloading: Boolean = false

    fun updateDefaultInstrument(){
        val instrument = BookingRepository.getInstance().paymentResultLive.value.findInstrument()
        if (instrument != null){
            val linkedAccount = OlaUpiAccount(instrument.attributes.title, instrument.attributes.subTitle, instrument.attributes.bankIfsc, "")
            RazorpayManager.matchLinkedAccount(linkedAccount)
        }
    }

    fun preloadTurboAccounts(paymentResponse: PaymentResponse, ui: RideSession){
        // A call made while a fetch is running is dropped, not queued, so its paymentResponse and
        // ui are ignored.
        if (!preloading){
            preloading = true
            RazorpayManager.fetchLinkedAccounts(false, PreloadRequest(paymentResponse, ui).callback)
        }
    }

    class PreloadRequest(paymentResponse: PaymentResponse, ui: RideSession) {
        val callback = object : ResultCallback<List<UpiAccount>> {
            override fun onError(error: Exception?) {
                // The flag is cleared through the shared instance so that the next
                // preloadTurboAccounts call can fetch again.
                instance?.preloading = false
                TurboPaymentBridge.log("Error on Turbo PreLoad ${error?.message}")
            }

            override fun onSuccess(data: List<UpiAccount>) {
                instance?.preloading = false
                TurboPaymentBridge.log("Success callback Turbo detect")
                // Matching uses the instrument's title, subtitle, IFSC and icon URL. A missing
                // instrument or missing attributes falls through to the NOT SET log.
                val instrument = paymentResponse.findInstrument("upi_account")
                instrument?.let { yInstrument ->
                    yInstrument.attributes?.let {
                        val linkedAccount = OlaUpiAccount(
                            it.title,
                            it.subTitle,
                            it.bankIfsc,
                            it.iconUrl
                        )
                        RazorpayManager.matchLinkedAccount(linkedAccount)
                        ui.setUpiInstrumentData(it)
                        TurboPaymentBridge.log("turbo account set 1")
                        // Returning here means the NOT SET log below runs only when no attributes
                        // were found.
                        return
                    }
                }
                TurboPaymentBridge.log("turbo NOT SET")
            }
        }
    }
}
