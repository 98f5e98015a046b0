/*
 * Loads vouchers through the repository and exposes the outcome read-only as vouchersResult, which
 * is backed by a private mutable LiveData that the repository fills.
 */
package yoda.rearch.marketingconsent.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Resource
import yoda.rearch.marketingconsent.repo.VouchersRepository
import yoda.rearch.models.marketingconsent.model.VouchersModel

class VouchersViewModel(private val vouchersRepo: VouchersRepository) : ViewModel() {

    val vouchersResult: LiveData<Resource<VouchersModel, HttpsErrorCodes>>
        get() = _vouchersResult

    private val _vouchersResult = MutableLiveData<Resource<VouchersModel, HttpsErrorCodes>>()


    fun loadVouchers(){
        // The token is the current value of the shared booking repository's bookingIdLive, or null
        // when that LiveData or its value is absent.
        vouchersRepo.fetchVouchers(_vouchersResult, BookingRepository.getInstance().bookingIdLive?.value)
    }
}
