/*
 * Requests vouchers for the SIM's country and publishes the outcome into a LiveData owned by the
 * caller. fetchVouchers puts the country code in the query map and enqueues the call with an
 * optional token. The nested callback wraps the response in a success Resource or the error in a
 * failure Resource.
 */
package yoda.rearch.marketingconsent.repo

import androidx.lifecycle.MutableLiveData
import com.ixtatix.network.ResponseListener
import com.lorvinor.customer.model.HttpsErrorCodes
import java.util.Locale
import yoda.rearch.core.arch.Resource
import yoda.rearch.marketingconsent.service.VouchersService
import yoda.rearch.models.marketingconsent.model.VouchersModel
import yoda.utils.SimUtils

class VouchersRepository(private val vouchersService: VouchersService) {

    fun fetchVouchers(liveData: MutableLiveData<Resource<VouchersModel, HttpsErrorCodes>>, token: String?) {
        val requestMap = HashMap<String, String>()
        val simCountryCode: String = SimUtils.getSIMCountryCode()
        // The code is upper-cased with the device's default locale before it is sent as
        // sim_country_iso.
        requestMap["sim_country_iso"] = simCountryCode.uppercase(Locale.getDefault())
        vouchersService.getVouchers(requestMap, token).enqueue("GET_ALL_VOUCHERS", VouchersCallback(liveData))
    }

     class VouchersCallback(private val liveData: MutableLiveData<Resource<VouchersModel, HttpsErrorCodes>>) :
            ResponseListener<VouchersModel, HttpsErrorCodes> {

        override fun onFailure(t: Throwable, errorResponse: HttpsErrorCodes?) {
            liveData.value = Resource.failure(errorResponse)
        }

        override fun onSuccess(response: VouchersModel) {
            liveData.value = Resource.success(response)
        }
    }

}
