/*
 * A LiveData observer that passes each error-code value, null included, to the fragment's static
 * handler along with its fragment.
 */
package yoda.rearch.bikePackage

import androidx.lifecycle.Observer

import com.lorvinor.customer.model.HttpsErrorCodes

class ErrorCodesObserver(private val fragment: BikePackageBookingFragment) : Observer<HttpsErrorCodes?> {

    override fun onChanged(httpsErrorCodes: HttpsErrorCodes?) {
        BikePackageBookingFragment.handleHttpsErrorCodes(fragment, httpsErrorCodes)
    }
}
