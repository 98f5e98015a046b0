/*
 * Inflates a strip layout that shows a header, a body text and a CTA label for postpaid
 * outstanding dues, and fills it from a mutable model. Views are inflated and looked up once at
 * construction, so bind can be called repeatedly on the same strip. Callers read parentLayout to
 * place the strip, and taps on the whole strip report the model's CTA URL to its listener.
 */
package yoda.rearch.payment

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.lorvinor.customer.R

class OutstandingPostPaidStripSheet(private val context: Context) {

    private lateinit var headerView: AppCompatTextView
    private lateinit var textView: AppCompatTextView
    private lateinit var ctaTextView: AppCompatTextView
    lateinit var parentLayout: ViewGroup

    init {
        initViews()
    }

    private fun initViews() {
        // Inflating with a null parent leaves the root unattached and ignores its layout_*
        // attributes, so the caller must add parentLayout to a container itself.
        parentLayout = LayoutInflater.from(context)
            .inflate(
                R.layout.layout_outstanding_postpaid,
                null,
                false
            ) as ViewGroup
        headerView = parentLayout.findViewById(R.id.header)
        // The body text id comes from the com.razorpay R class, not the app's own R, so the layout
        // must contain a view with that id.
        textView = parentLayout.findViewById(com.razorpay.R.id.text)
        ctaTextView = parentLayout.findViewById(R.id.cta)
    }

    /**
     * Null text fields show as empty text. The click handler is installed only when both listener
     * and ctaUrl are non-null, and it is never removed, so a later bind with nulls keeps the
     * earlier handler.
     */
    fun bind(uiModel: PostPaidStripModel) {
        headerView.text = uiModel.headerText
        textView.text = uiModel.text
        ctaTextView.text = uiModel.ctaText
        val listener = uiModel.listener
        listener?.let {
            uiModel.ctaUrl?.let { ctaUrl ->
                parentLayout.setOnClickListener {
                    listener.onAction(ctaUrl)
                }
            }
        }
    }

    class PostPaidStripModel {
        var headerText: String? = null
        var text: String? = null
        var ctaText: String? = null
        var ctaUrl: String? = null
        var listener: ActionListener? = null
    }

    interface ActionListener {
        fun onAction(action: String)
    }
}
