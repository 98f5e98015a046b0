/*
 * Builds one card view from a co-rider status by inflating DetailCardBinding and filling its
 * header, subtitle, an optional amount row, a footer action and an icon. inflateCard has to run
 * before getRootView, because the binding is lateinit and is set only when the card is inflated.
 */
package yoda.rearch.category.core.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.lorvinor.customer.GlideHelper
import com.lorvinor.customer.R
import com.lorvinor.customer.daltetia.databinding.DetailCardBinding
import yoda.rearch.models.track.TrackResponseModel
import yoda.utils.ObjectsUtils

class CoRiderCardBinder(private val context: Context,
                        private val coRiderStatus: TrackResponseModel.CoRiderStatus,
                        private var listener: CardClickListener?) {

    /**
     * Assigned only in bindCardViews; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: DetailCardBinding

    fun getRootView(): View {
        return binding.root
    }

    fun inflateCard() {
        context?.let {
            val inflater = it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            bindCardViews(inflater)
        }
    }

    private fun bindCardViews(inflater: LayoutInflater) {
        binding = DetailCardBinding.inflate(inflater)

        binding.headerText.text = coRiderStatus.header
        binding.subtitleText.text = coRiderStatus.subHeader
        // The amount row is hidden only when both amounts are empty. Amount "120" with an empty
        // strike amount still shows the row, with empty secondary text.
        if (!ObjectsUtils.isNotEmpty(coRiderStatus.upfrontAmount)
                && !ObjectsUtils.isNotEmpty(coRiderStatus.upfrontStrikeAmount)) {
            binding.detailsContainer.visibility = View.GONE
        } else {
            binding.detailsContainer.visibility = View.VISIBLE
            binding.primaryText.text = coRiderStatus.upfrontAmount
            binding.secondaryText.text = coRiderStatus.upfrontStrikeAmount
        }
        binding.footerText.text = coRiderStatus.ctaText
        // With a null listener, a tap on the footer does nothing.
        binding.footerText.setOnClickListener { view ->
            listener?.onCtaClick()
        }
        var url = coRiderStatus.imageUrl
        // With an empty URL, the icon keeps whatever the layout sets; otherwise the gray
        // placeholder shows while loading and on failure.
        if (ObjectsUtils.isNotEmpty(url)) {
            GlideHelper.withContext(binding.cardIcon.context)
                .load(url)
                .placeholder(R.drawable.bgr_gray_placeholder)
                .error(R.drawable.bgr_gray_placeholder)
                .into(binding.cardIcon)
        }
    }

    /**
     * Implemented by the host to handle the footer action tap.
     */
    interface CardClickListener {
        fun onCtaClick()
    }

}
