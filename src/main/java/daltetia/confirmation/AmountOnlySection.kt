/*
 * Shows an amount with an optional subtext on top of the ProfileSection layout, with no button.
 * initView binds the views only when isBook() is true and must run before setAmount.
 */
package daltetia.confirmation

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvinor.customer.daltetia.ViewIds

class AmountOnlySection(context: Context, ctaType: CtaType) : ProfileSection(context, ctaType) {
    private lateinit var amountTv: TextView
    private lateinit var amountSubtextTv: TextView

    /**
     * @param subText - Text to be displayed below amount
     */
    fun setAmount(amountText: String, subText: String?) {
        amountTv.text = amountText
        // A null or blank subText leaves the subtext view unchanged, including any text shown by
        // an earlier call.
        if (!subText.isNullOrBlank()) {
            amountSubtextTv.visibility = View.VISIBLE
            amountSubtextTv.text = subText
        }
    }

    override fun initView() {
        if(isBook()) {
            super.initView()
            val amountContainer = parentView.findViewById<LinearLayout>(ViewIds.amount_container)

            amountContainer.visibility = View.VISIBLE

            // Views are looked up across the whole parentView rather than inside amountContainer,
            // and the container's orientation is left as the layout defines it.
            amountTv = parentView.findViewById(ViewIds.amount_tv)
            amountTv.visibility = View.VISIBLE

            amountSubtextTv = parentView.findViewById(ViewIds.amount_subtext_tv)
        }
    }
}
