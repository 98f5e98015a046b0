/*
 * Reads a JSON object of phone number pairs from secure preferences and looks an entry up from
 * either side. Callers get one shared mapper per process through the companion's getInstance,
 * which hands off to Singleton. Singleton builds the mapper on the first call with the context it
 * is given and stores it in the companion's instance field. Later calls return that same object
 * and ignore their context argument.
 */
package com.razorpay.upi.turbo_view

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PhoneNumberMapper(internal val context: Context) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: PhoneNumberMapper? = null

        val singleton: Singleton = Singleton()

        @JvmStatic
        fun getInstance(context: Context): PhoneNumberMapper = singleton.getInstance(context)
    }

    /**
     * Looks up the stored number map in either direction: by the merchant-passed number
     * (returns the mapped number) or by the mapped number (returns the merchant-passed one).
     * Only one of the two may be given.
     */
    @OptIn(InternalTurboUiApi::class)
    fun getMappedEntry(
        merchantPassedMobileNumber: String?,
        mappedNumber: String?,
    ): String {
        val merchantPassedNumberMappedTo = SecurePrefs.getSecure(
            context,
            UtilConstants.SHARED_PREF_KEYS.TURBO_UI_NUMBER_MAP,
        )?: return ""

        val type = object : TypeToken<HashMap<String, String>>() {}.type
        // Parsing runs before the argument check, so the stored text must be a JSON object of
        // strings for any call to get past this line.
        val pairMap: HashMap<String, String> = Gson().fromJson(merchantPassedNumberMappedTo, type)

        // Passing both numbers throws, while passing neither falls through to an empty result.
        if (merchantPassedMobileNumber != null && mappedNumber != null)
            throw Exception("Both merchantPassedMobileNumber && mappedNumber shouldn't be passed")
        if (merchantPassedMobileNumber != null) {
            return pairMap.entries.find { it.key == merchantPassedMobileNumber }?.value ?: ""
        } else if (mappedNumber != null) {
            // The reverse lookup scans values, so if two keys map to the same number, whichever
            // entry the map iterates first wins.
            return pairMap.entries.find { it.value == mappedNumber }?.key ?: ""
        }

        return ""
    }

    class Singleton {
        fun getInstance(context: Context): PhoneNumberMapper =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null
                // outside it from building two mappers.
                instance ?: PhoneNumberMapper(context).also { instance = it }
            }
    }
}
