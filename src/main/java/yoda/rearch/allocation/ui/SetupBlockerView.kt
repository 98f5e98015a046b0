/*
 * Builds a guideline card from OlaPaySetupBlockerData: a header, one row per sub-text, two
 * call-to-action labels and an optional icon loaded with Glide. show inflates the binding and
 * fills it, and view returns that binding's root, so show must be called before view is read;
 * otherwise the lateinit binding throws. Taps on the primary and secondary labels are forwarded to
 * the optional Listener.
 */
package yoda.rearch.allocation.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.lorvinor.customer.GlideHelper
import com.lorvinor.customer.R
import com.lorvinor.customer.daltetia.databinding.GuidelineCardBinding
import com.lorvinor.customer.model.ConfigurationResponse
import yoda.rearch.models.pricing.FooterData
import yoda.utils.ObjectsUtils

class SetupBlockerView constructor(
    private val context: Context,
    private val olaPaySetupBlockerData: ConfigurationResponse.OlaPaySetupBlockerData,
    private val listener: Listener?
) {
    /**
     * Only bindLayout assigns this binding, and each call to show inflates a fresh card that
     * replaces the previous one.
     */
    private lateinit var binding: GuidelineCardBinding

    val view: View
        get() {
            return binding.root
        }

    /**
     * A null or empty list adds nothing; each entry appends one row to detailsLayout.
     */
    private fun addSubTexts(list: ArrayList<FooterData>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        for (data in list) {
            // The row is inflated with attachToRoot set to false so that it takes its layout
            // params from detailsLayout, and it is added explicitly at the end of the loop. Its
            // image is loaded only when a URL is present, and a grey placeholder shows while
            // loading and on error.
            val childView = LayoutInflater.from(context).inflate(R.layout.list_text_item_view, binding.detailsLayout, false)
            childView.findViewById<TextView>(R.id.bullet_point).text = data.text
            val imageView = childView.findViewById<AppCompatImageView>(R.id.image_view)
            if (ObjectsUtils.isNotEmpty(data.imageUrl)) GlideHelper.withContext(imageView.context).load(data.imageUrl)
                .placeholder(R.drawable.bgr_gray_placeholder)
                .error(R.drawable.bgr_gray_placeholder)
                .into(imageView)
            binding.detailsLayout.addView(childView)
        }
    }

    /**
     * Fills the card in this order: title, sub-text rows, primary and secondary labels with their
     * click handlers, then the icon, which loads only when imageUrl is non-empty.
     */
    private fun bindLayout(inflater: LayoutInflater) {
        binding = GuidelineCardBinding.inflate(inflater)
        binding.titleText.text = olaPaySetupBlockerData.header
        addSubTexts(olaPaySetupBlockerData.subTextList)
        binding.primaryText.text = olaPaySetupBlockerData.primaryCta
        binding.primaryText.setOnClickListener { onPrimaryClick(it) }
        binding.secondaryText.text = olaPaySetupBlockerData.secondaryCta
        binding.secondaryText.setOnClickListener { onSecondaryClick(it) }

        val imageUrl = olaPaySetupBlockerData.imageUrl
        if (ObjectsUtils.isNotEmpty(imageUrl)) GlideHelper.withContext(binding.iconImage.context)
            .load(imageUrl)
            .placeholder(R.drawable.bgr_gray_placeholder)
            .error(R.drawable.bgr_gray_placeholder)
            .into(binding.iconImage)
    }

    /**
     * With a null listener, taps on either label do nothing.
     */
    private fun onPrimaryClick(view: View) {
        listener?.onPrimaryTap()
    }

    private fun onSecondaryClick(view: View) {
        listener?.onSecondaryTap()
    }

    fun show() {
        // The inflater comes from the context's layout inflater system service and is passed to
        // bindLayout.
        val inf = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        bindLayout(inf)
    }

    interface Listener {
        fun onSecondaryTap()
        fun onPrimaryTap()
    }
}
