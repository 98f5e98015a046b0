package yoda.rearch.category.core.ui.fare

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.FareDisclaimerBinding
import yoda.rearch.models.pricing.DisclaimerInfoSection

/**
 * Wraps one DisclaimerInfoSection in an inflated FareDisclaimerBinding. Call getRootView to add it
 * to a parent.
 */
class FareDisclaimerView(private val context: Context,
                         private val disclaimerInfoSection: DisclaimerInfoSection,
                         private val listener: OnDisclaimerActionListener?) {

    interface OnDisclaimerActionListener {
        fun onCtaClick()
    }

    private lateinit var binding: FareDisclaimerBinding

    /**
     * binding is assigned only when the layout inflater service is available. Otherwise
     * getRootView throws UninitializedPropertyAccessException.
     */
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

        inflater?.let { bindViews(it) }

    }

    private fun bindViews(inflater: LayoutInflater) {
        binding = FareDisclaimerBinding.inflate(inflater)

        // Empty or null server text leaves the layout's own text in place rather than blanking it.
        if(!TextUtils.isEmpty(disclaimerInfoSection.text)) {
            binding.fareDiscTitle.text = disclaimerInfoSection.text
        }
        loadIcon(binding.fareDiscImg, disclaimerInfoSection.iconUrl)
        if(!TextUtils.isEmpty(disclaimerInfoSection.ctaText)) {
            binding.fareCtaButton.text = disclaimerInfoSection.ctaText
        }
        // Only the first two info entries are shown
        if(disclaimerInfoSection.info!=null && !disclaimerInfoSection.info.isEmpty()){
            if(disclaimerInfoSection.info.size == 1){
                val infoOne = disclaimerInfoSection.info[0]
                // An info entry is shown only when both title and subTitle are non-empty. A
                // partial entry leaves both fields at their layout values.
                if(!TextUtils.isEmpty(infoOne.title) && !TextUtils.isEmpty(infoOne.subTitle)){
                    binding.fareOne.text = infoOne.title
                    binding.fareDescOne.text = infoOne.subTitle
                }
            }
            else {
                // This branch runs only for two or more entries, so index 1 is always present.
                val infoOne = disclaimerInfoSection.info[0]
                if(!TextUtils.isEmpty(infoOne.title) && !TextUtils.isEmpty(infoOne.subTitle)){
                    binding.fareOne.text = infoOne.title
                    binding.fareDescOne.text = infoOne.subTitle
                }

                val infoTwo = disclaimerInfoSection.info[1]
                if(!TextUtils.isEmpty(infoTwo.title) && !TextUtils.isEmpty(infoTwo.subTitle)){
                    binding.fareTwo.text = infoTwo.title
                    binding.fareDescTwo.text = infoTwo.subTitle
                }
            }
        }
        // With a null listener the button is still clickable but does nothing.
        binding.fareCtaButton.setOnClickListener{listener?.onCtaClick()}

    }

    private fun loadIcon(view: AppCompatImageView, url: String?) {
        val options = (RequestOptions().placeholder(R.drawable.bgr_gray_placeholder) as RequestOptions)
                .i(R.drawable.bgr_gray_placeholder) as RequestOptions
        Glide.with(view.context).load(url).apply(options).into(view)
    }

    fun getRootView(): View {
        return binding.root
    }
}
