/*
 * Holds the title, CTA and icon views of a setup-payment card and applies integer resource ids to
 * them. The views are looked up once in init, and bind can be repeated.
 */
package yoda.rearch.payment

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.razorpay.R

class SetupPaymentCardUi(view: View) {

    private val titleView: AppCompatTextView
    val ctaView: AppCompatTextView
    val rootView: View
    private val iconView: AppCompatImageView

    init {
        this.rootView = view
        // The title and image ids come from com.razorpay's R class, while the CTA id comes from
        // the app's R.
        titleView = view.findViewById(R.id.title)
        ctaView = view.findViewById(com.lorvinor.customer.R.id.cta)
        iconView = view.findViewById(R.id.image)
    }

    fun bind(uiModelData: UiModel) {
        // let on a non-null Int always runs, so all three ids are applied as-is and must be valid
        // resources before bind is called.
        uiModelData.titleRes.let {
            titleView.setText(it)
        }
        uiModelData.ctaTextRes.let {
            ctaView.setText(it)
        }
        uiModelData.iconRes.let {
            iconView.setImageResource(it)
        }
    }

    class UiModel {
        var titleRes: Int = 0
        var ctaTextRes: Int = 0
        var iconRes: Int = 0
    }
}
