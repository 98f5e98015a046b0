/*
 * A Fragment that implements View.OnClickListener, so it can be registered as a click handler.
 */
package com.lorvinor.olamoneyrest.presentation

import android.view.View
import androidx.fragment.app.Fragment

class PaymentSuccessFragment: Fragment(), View.OnClickListener {
    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }
}
