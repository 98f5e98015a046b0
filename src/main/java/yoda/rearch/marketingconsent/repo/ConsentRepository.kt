/*
 * Sends a marketing consent choice to the server and reports the outcome through a LiveData
 * supplied by the caller. updateConsent builds the request body and enqueues the call. The nested
 * callback then writes a success or failure Resource into that same LiveData, so the caller
 * observes results instead of receiving a return value.
 */
package yoda.rearch.marketingconsent.repo

import androidx.lifecycle.MutableLiveData
import com.ixtatix.network.ResponseListener
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.arch.Resource
import yoda.rearch.marketingconsent.service.ConsentService
import yoda.rearch.marketingconsent.viewmodel.MarketingConsentViewModel
import yoda.rearch.models.marketingconsent.model.MarketingConsentModel

class ConsentRepository(private val consentService: ConsentService) {

    fun updateConsent(requestParams: MarketingConsentViewModel.RequestParams, liveData: MutableLiveData<Resource<MarketingConsentModel, HttpsErrorCodes>>) {
        val requestMap = HashMap<String, String>()
        // The Boolean is sent as text, so true becomes "true" and a null consent becomes "null".
        requestMap["consent"] = requestParams.consent.toString()
        consentService.updateConsents(requestMap).enqueue("UPDATE_MARKETING_CONSENTS", ConsentCallback(liveData))
    }

     class ConsentCallback(private val liveData: MutableLiveData<Resource<MarketingConsentModel, HttpsErrorCodes>>) :
            ResponseListener<MarketingConsentModel, HttpsErrorCodes> {

        override fun onFailure(t: Throwable, errorResponse: HttpsErrorCodes?) {
            liveData.value = Resource.failure(errorResponse)
        }

        override fun onSuccess(response: MarketingConsentModel) {
            liveData.value = Resource.success(response)
        }
    }

}
