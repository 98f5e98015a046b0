/*
 * Starts coin redemption for a booking on the IO dispatcher and posts the outcome to one of two
 * LiveData streams: the response on success, error text on failure. A volatile flag marks a
 * request in progress from the call until the repository answers.
 */
package yoda.rearch.core.rideservice

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.rideservice.api.CoinsRedemptionApi
import yoda.rearch.models.BasicResponse2

class CoinsViewModel : ViewModel() {

    private val redemptionResult: MutableLiveData<BasicResponse2> = MutableLiveData()
    private val errorMessage: MutableLiveData<String> = MutableLiveData()
    @Volatile
    private var redeeming = false
    private val coinsRepository: CoinsRepository by lazy {
        CoinsRepository(
            BookingRepository.getInstance().createService(CoinsRedemptionApi::class.java)
        )
    }

    fun getErrorMessage(): LiveData<String> {
        return errorMessage
    }

    fun getRedemptionResult(): LiveData<BasicResponse2> {
        return redemptionResult
    }

    fun clearResults() {
        // setValue runs synchronously and needs the main thread; resetting to null stops a new
        // observer from receiving an earlier result again.
        errorMessage.setValue(null)
        redemptionResult.setValue(null)
    }

    fun redeemCoins(state: Boolean, bookingId: String?) {
        // Set before launch, so isRedeeming returns true as soon as redeemCoins returns.
        redeeming = true
        viewModelScope.launch(Dispatchers.IO) {
            val map: MutableMap<String, Any?> = HashMap()
            map["booking_id"] = bookingId
            map["redeem_coins"] = state
            val resource = coinsRepository.coinsRedemption(map)
            // A null resource or any other state only clears the flag and posts nothing.
            when (resource?.state) {
                "SUCCESS" -> {
                    redeeming = false
                    // postValue is needed because this runs on an IO thread.
                    redemptionResult.postValue(resource.getData())
                }
                "FAILURE" -> {
                    redeeming = false
                    errorMessage.postValue(resource.getError())
                }
                else -> {
                    redeeming = false
                }
            }

        }
    }

    fun isRedeeming(): Boolean {
        return redeeming
    }

}
