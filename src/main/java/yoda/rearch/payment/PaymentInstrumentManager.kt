package yoda.rearch.payment

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.lorvinor.customer.model.ServiceInfo
import com.lorvinor.customer.payments.models.InstrumentWrapper
import v2.payment.PaymentOptionsRequest

/**
 * The instruments a purchase made in the app can be paid with, from the rider's payment details as the payments list
 * builds them.
 */
class PaymentInstrumentManager private constructor(private val context: Context) {

    /**
     * The instruments of the rider's payment details, in the server's order; excludeCash leaves out cash, which only a
     * driver takes. Empty while the payment details are not loaded.
     */
    fun getAvailableInstruments(request: PaymentRequest?, optionsRequest: PaymentOptionsRequest?, instrumentSelectionEnabled: Boolean,
                                flowName: String?, corporateEnabled: Boolean, addInstrumentEnabled: Boolean, offersEnabled: Boolean,
                                preferredInstrumentId: String?, category: String?, serviceInfo: MutableLiveData<ServiceInfo>?,
                                excludeCash: Boolean): List<InstrumentWrapper> {
        val modes = PaymentOptionsManager.getInstance(context).setFlowSource(flowName).getPaymentModes(null, null) ?: return emptyList()
        return modes.map { InstrumentWrapper(it) }
                .filter { it.instrumentId != null && !(excludeCash && "cash".equals(it.type, true)) }
    }

    companion object {
        @Volatile
        private var instance: PaymentInstrumentManager? = null

        @JvmStatic
        fun getInstance(context: Context): PaymentInstrumentManager =
                instance ?: synchronized(this) { instance ?: PaymentInstrumentManager(context.applicationContext).also { instance = it } }
    }
}
