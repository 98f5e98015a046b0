package yoda.utils

import android.content.Context
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.communication_hub.PostCallParams

/**
 * Builds the post params of a communication hub page: the static params as given, and each
 * dynamic param name filled with its value on this device. Names with no value here are left out.
 */
class HubParamsBuilder(private val context: Context) {

    fun buildParams(postParams: PostCallParams?, source: String?): HashMap<String, String> {
        val params = HashMap<String, String>()
        postParams?.staticParams?.let { params.putAll(it) }
        postParams?.dynamicParams?.forEach { name ->
            valueOf(name, source)?.let { params[name] = it }
        }
        return params
    }

    private fun valueOf(name: String, source: String?): String? {
        val profile = UserProfile.getInstance(context)
        return when (name) {
            "access_token" -> tokenStore()?.sessionId
            "auth_refresh_token" -> tokenStore()?.refreshToken
            "current_lat" -> profile.userLocation?.latitude?.toString()
            "current_lng" -> profile.userLocation?.longitude?.toString()
            "current_location_accuracy" -> profile.userLocation?.accuracy?.toString()
            "pickup_city_name" -> profile.city
            "pickup_country_code" -> profile.country
            "os_name" -> DeviceInfo.getOsType()
            "os_version" -> DeviceInfo.getOsVersion()
            "device_model" -> DeviceInfo.getPhoneModel()
            "source" -> source
            else -> null
        }
    }

    private fun tokenStore() = (context.applicationContext as? OlaApp)?.authManager?.store
}
