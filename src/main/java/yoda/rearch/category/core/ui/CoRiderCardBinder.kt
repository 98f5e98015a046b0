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
     * Set only by inflateCard, so getRootView throws if called first.
     */
    private lateinit var binding: DetailCardBinding

    fun getRootView(): View {
        return binding.root
    }

    fun inflateCard() {
        // context is a non-null type, so this block always runs.
        context?.let {
            val inflater = it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            bindCardViews(inflater)
        }
    }

    private fun bindCardViews(inflater: LayoutInflater) {
        binding = DetailCardBinding.inflate(inflater)

        binding.labelView.text = coRiderStatus.header
        binding.priceView.text = coRiderStatus.subHeader
        // The price row is hidden only when both amounts are empty. Otherwise both texts are set,
        // even if one of them is empty.
        if (!ObjectsUtils.isNotEmpty(coRiderStatus.upfrontAmount)
                && !ObjectsUtils.isNotEmpty(coRiderStatus.upfrontStrikeAmount)) {
            binding.linearLayout.visibility = View.GONE
        } else {
            binding.linearLayout.visibility = View.VISIBLE
            binding.captionView.text = coRiderStatus.upfrontAmount
            binding.subtitleView.text = coRiderStatus.upfrontStrikeAmount
        }
        binding.titleView.text = coRiderStatus.ctaText
        // Clicks do nothing while listener is null.
        binding.titleView.setOnClickListener { view ->
            listener?.onCtaClick()
        }
        var url = coRiderStatus.imageUrl
        // With an empty URL, no image is loaded and the icon keeps its layout default.
        if (ObjectsUtils.isNotEmpty(url)) {
            GlideHelper.withContext(binding.iconView.context)
                .load(url)
                .a0(R.drawable.bgr_gray_placeholder)
                .i(R.drawable.bgr_gray_placeholder)
                .into(binding.iconView)
        }
    }

    interface CardClickListener {
        fun onCtaClick()
    }

}
