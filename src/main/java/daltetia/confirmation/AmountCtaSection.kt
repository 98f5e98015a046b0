/*
 * Builds a booking call-to-action section on top of the ProfileSection layout, adding an amount
 * row and a book button with a loading indicator. initView must run first, and it binds views only
 * when isBook() is true; setAmount, setCtaText2 and showLoading then write to those views.
 * showLoading and setCtaText2 switch the same progress bar and button label, so the button area
 * shows either text or the three-dot animation.
 */
package daltetia.confirmation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.lorvinor.customer.daltetia.ColorRes
import com.lorvinor.customer.daltetia.Dimens
import com.lorvinor.customer.daltetia.ViewIds
import daltetia.loaders.ThreeDotsDrawable

class AmountCtaSection(context: Context, ctaType: CtaType) : ProfileSection(context, ctaType) {
    private lateinit var amountTv: TextView
    private lateinit var amountSubtextTv: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var btnBook: AppCompatTextView

    /**
     * @param subText - Text to be displayed below amount
     */
    fun setAmount(amountText: String, subText: String?) {
        amountTv.text = amountText
        // A null or blank subText leaves the subtext view's visibility and text as they were, so a
        // subtext shown by an earlier call stays visible.
        if (!subText.isNullOrBlank()) {
            amountSubtextTv.visibility = View.VISIBLE
            amountSubtextTv.text = subText
        }
    }

    /**
     * Hides the loading indicator and sets the label, which undoes showLoading.
     */
    fun setCtaText2(cta: String) {
        progressBar.visibility = View.GONE
        btnBook.text = cta
    }

    /**
     * To display loading animation
     */
    fun showLoading() {
        progressBar.visibility = View.VISIBLE
        // The label is cleared so it does not show alongside the progress bar's animation.
        btnBook.text = ""
    }

    override fun initView() {
        // When isBook() is false nothing is bound and every lateinit view stays unset, so the
        // setters above throw UninitializedPropertyAccessException if they are called.
        if(isBook()) {
            super.initView()
            val amountContainer = parentView.findViewById<LinearLayout>(ViewIds.amount_container)
            val ctaContainer2 = parentView.findViewById<FrameLayout>(ViewIds.progress_container)

            amountContainer.visibility = View.VISIBLE
            amountContainer.orientation = LinearLayout.HORIZONTAL

            amountTv = amountContainer.findViewById(ViewIds.amount_tv)
            amountTv.visibility = View.VISIBLE

            amountSubtextTv = amountContainer.findViewById(ViewIds.amount_subtext_tv)
            amountSubtextTv.textSize = 16f

            progressBar = ctaContainer2.findViewById(ViewIds.progressbar)
            btnBook = ctaContainer2.findViewById(ViewIds.btn_book)

            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // Margins are in pixels: a 15 px start margin separates the subtext from the amount in
            // the horizontal row.
            params.setMargins(15, 0 ,0 ,0)
            amountSubtextTv.layoutParams = params
            progressBar.indeterminateDrawable = ThreeDotsDrawable(context.resources.getDimension(Dimens.progressSize), context.resources.getColor(ColorRes.progressColor))
        }
    }
}
