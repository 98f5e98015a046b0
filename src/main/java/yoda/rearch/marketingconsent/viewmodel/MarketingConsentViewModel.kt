/*
 * Holds the consent screen's state and forwards consent updates to the repository. The repository
 * writes the server result into a private mutable LiveData that is exposed read-only as
 * consentResult.
 */
package yoda.rearch.marketingconsent.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.arch.Resource
import yoda.rearch.marketingconsent.repo.ConsentRepository
import yoda.rearch.models.marketingconsent.model.MarketingConsentModel

class MarketingConsentViewModel(private val consentRepo: ConsentRepository) : ViewModel() {
    val consentState = MutableLiveData<Boolean>()

    val consentResult: LiveData<Resource<MarketingConsentModel, HttpsErrorCodes>>
        get() = _consentResult

    private val _consentResult = MutableLiveData<Resource<MarketingConsentModel, HttpsErrorCodes>>()

    /**
     * Each call starts a new request, and its result replaces whatever consentResult held before.
     */
    fun updateConsent(consent: Boolean) {
        val requestParams = RequestParams()
        requestParams.consent = consent
        consentRepo.updateConsent(requestParams, _consentResult)
    }

     /**
      * Carries the request values. consent stays null until it is set, and updateConsent always
      * sets it.
      */
     class RequestParams{
        var consent: Boolean?= null
    }
}
