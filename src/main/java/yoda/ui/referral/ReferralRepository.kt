/*
 * Builds request parameters for the referral endpoints of ReferralApi, sends each call
 * asynchronously and hands the outcome back as LiveData. Every public method creates a fresh
 * MutableLiveData, enqueues the call under its own tag and returns the LiveData at once; it stays
 * empty until the listener sets a success or failure Resource. Three of the methods read the
 * tracker's current location once at call time and attach lat and lng only when a value exists,
 * and two send the device id beside the body. getReferralCoupon is the only caller of
 * addTenantParams, which fills the numbered tenant keys.
 */
package yoda.ui.referral

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixtatix.network.ResponseListener
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.GenericResponse
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.location.LocationTracker
import yoda.rearch.core.arch.Resource
import yoda.ui.referral.model.ApplyReferralCodeTemplateModel
import yoda.ui.referral.model.StatusResponse
import yoda.utils.ObjectsUtils

class ReferralRepository(private val referralService: ReferralApi) {

    /**
     * Adds tenant keys to the coupon request params in place. With no tenants list, the single
     * tenant goes under "tenant1", or an empty string when it is null; an empty list adds no
     * tenant key at all.
     */
    private fun addTenantParams(
        shareReferralParams: ReferralViewModel.ShareReferralParams,
        params: HashMap<String, String>
    ) {
        val tenants = shareReferralParams.tenants
        if (tenants == null) {
            params["tenant1"] = shareReferralParams.tenant.orEmpty()
        } else {
            // Each tenant is sent under its own numbered key, starting at "tenant1".
            var key = "tenant"
            for (idx in 0 until tenants.size) {
                // For tenants ["a", "b", "c"] the keys are "tenant1", "tenant2" and
                // "tenant3".
                key = "tenant" + (idx + 1)
                params[key] = tenants[idx]
            }
        }
    }

    /**
     * Sends the entered referral code, empty when null, with the optional location. A success
     * whose body is null sets the LiveData to null rather than to a Resource, so observers then
     * receive null.
     */
    fun applyReferralCode(applyReferralCodeParams: ReferralViewModel.ApplyReferralCodeParams): LiveData<Resource<GenericResponse, HttpsErrorCodes>> {
        val genericLiveData: MutableLiveData<Resource<GenericResponse, HttpsErrorCodes>> =
            MutableLiveData()
        val params = HashMap<String, String>()
        // Only the value the tracker's LiveData holds right now is used; no new location is
        // requested, so a null value simply leaves lat and lng out.
        val location = LocationTracker.INSTANCE.currentLocation().value
        params["referral_code"] = applyReferralCodeParams.referralCode.orEmpty()
        if (ObjectsUtils.isNonNull(location)) {
            params["lat"] = location!!.latitude.toString()
            params["lng"] = location.longitude.toString()
        }
        referralService.applyReferralCode(params).enqueue("APPLY_REFERRAL_CODE", object :
            ResponseListener<GenericResponse, HttpsErrorCodes> {
            override fun onFailure(t: Throwable, error: HttpsErrorCodes?) {
                genericLiveData.setValue(Resource.failure(error))
            }

            override fun onSuccess(response: GenericResponse?) {
                genericLiveData.setValue(response?.let {
                    Resource.success(it)
                })
            }
        })
        return genericLiveData
    }

    /**
     * Asks for the referral status of the given phone numbers. The map is typed to Any because
     * value_list carries a list rather than a string; a null list is sent as an empty list and a
     * null user id as an empty string.
     */
    fun getContactStatus(contactStatusParams: ReferralViewModel.ContactStatusParams): LiveData<Resource<StatusResponse, HttpsErrorCodes>> {
        val statusResponseLiveData = MutableLiveData<Resource<StatusResponse, HttpsErrorCodes>>()
        val location = LocationTracker.INSTANCE.currentLocation().value
        val params: HashMap<String, Any> = HashMap()
        params["value_list"] = contactStatusParams.phoneNos ?: emptyList<String>()
        params["user_id"] = contactStatusParams.userId.orEmpty()
        if (ObjectsUtils.isNonNull(location)) {
            params["lat"] = location!!.latitude.toString()
            params["lng"] = location.longitude.toString()
        }
        val deviceId = DeviceInfo.getDeviceId()
        // The device id goes as its own argument beside the params, replaced by an empty string
        // when ObjectsUtils reports it empty.
        referralService.getReferralContacts(
            params,
            if (ObjectsUtils.isNotEmpty(deviceId)) deviceId else ""
        ).enqueue(
            "CONTACT_REFERRAL_STATUS",
            object : ResponseListener<StatusResponse, HttpsErrorCodes> {
                override fun onSuccess(response: StatusResponse) {
                    statusResponseLiveData.setValue(Resource.success(response))
                }

                override fun onFailure(t: Throwable, error: HttpsErrorCodes?) {
                    statusResponseLiveData.setValue(Resource.failure(error))
                }
            }
        )
        return statusResponseLiveData
    }

    /**
     * Fetches the vouchers for the referral event, sent under the "event" key. pageSize is passed
     * as "next_page": with the default it goes as "-1", and 20 would go as "20". As in
     * applyReferralCode, a null success body sets the LiveData to null.
     */
    fun getReferralCoupon(
        shareReferralParams: ReferralViewModel.ShareReferralParams,
        pageSize: Int = -1
    ): LiveData<Resource<ApplyReferralCodeTemplateModel, HttpsErrorCodes>> {
        val apiResponse1LiveData =
            MutableLiveData<Resource<ApplyReferralCodeTemplateModel, HttpsErrorCodes>>()
        val params = HashMap<String, String>()
        params["event"] = shareReferralParams.referralCode.orEmpty()
        params["next_page"] = pageSize.toString()
        addTenantParams(shareReferralParams, params)
        referralService.getUserVouchers(params).enqueue("REFERRAL_COUPON", object :
            ResponseListener<ApplyReferralCodeTemplateModel, HttpsErrorCodes> {
            override fun onSuccess(response: ApplyReferralCodeTemplateModel?) {
                apiResponse1LiveData.setValue(response?.let {
                    Resource.success(it)
                })
            }

            override fun onFailure(t: Throwable, error: HttpsErrorCodes?) {
                apiResponse1LiveData.setValue(Resource.failure(error))
            }
        })
        return apiResponse1LiveData
    }

    /**
     * Sends the referral body as given after writing the current location into it, so the caller's
     * params object is changed. Without a location, lat and lng keep whatever values the object
     * already held.
     */
    fun sendReferral(sendReferralsParams: ReferralViewModel.SendReferralParams): LiveData<Resource<GenericResponse, HttpsErrorCodes>> {
        val genericLiveData: MutableLiveData<Resource<GenericResponse, HttpsErrorCodes>> =
            MutableLiveData()
        val location = LocationTracker.INSTANCE.currentLocation().value
        if (ObjectsUtils.isNonNull(location)) {
            sendReferralsParams.lat = location!!.latitude.toString()
            sendReferralsParams.lng = location.longitude.toString()
        }
        val deviceId = DeviceInfo.getDeviceId()
        referralService.sendReferrals(
            sendReferralsParams,
            if (ObjectsUtils.isNotEmpty(deviceId)) deviceId else ""
        ).enqueue(
            "SEND_REFERRAL",
            object : ResponseListener<GenericResponse, HttpsErrorCodes> {
                override fun onSuccess(response: GenericResponse) {
                    genericLiveData.setValue(Resource.success(response))
                }

                override fun onFailure(t: Throwable, error: HttpsErrorCodes?) {
                    genericLiveData.setValue(Resource.failure(error))
                }
            }
        )
        return genericLiveData
    }
}
