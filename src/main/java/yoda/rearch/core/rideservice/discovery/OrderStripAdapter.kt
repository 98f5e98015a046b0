/*
 * Binds order strip items into RecyclerView rows. Each row shows a title, a description with an
 * optional styled placeholder, a main icon and an optional circular overlapping icon. Colors are
 * read at bind time from the order strip style template in the BookingRepository configuration,
 * with resource colors used where the code supplies a fallback. A row that has a cta sends taps to
 * the OrderStripClickListener with its bound position. updatePageItems replaces the whole list.
 */
package yoda.rearch.core.rideservice.discovery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mapbox.android.gestures.Utils
import com.lorvinor.customer.databinding.OrderStripItemBinding
import com.razorpay.R
import yoda.rearch.core.BookingRepository
import yoda.rearch.models.OrderStripsData.OrderStrips
import yoda.utils.CircleBitmap

class OrderStripAdapter(private var pageItems: List<OrderStrips>,
                        private val context: Context,
                        private val orderStripClickListener: OrderStripClickListener
) :
    RecyclerView.Adapter<OrderStripAdapter.OrderStripViewHolder>() {
    companion object
    class OrderStripViewHolder(private val binding: OrderStripItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("SetTextI18n")
        fun bind(
            pageItem: OrderStrips,
            context: Context,
            orderStripClickListener: OrderStripClickListener?,
            position: Int
        ) {
            binding.tvTrackTitle.text = pageItem.stripData?.title

            val bookingRepository = BookingRepository.getInstance()
            // The configuration is read from the LiveData's current value on every bind. If it or
            // the template color is null, setTextColor is not called. Color.parseColor throws on a
            // string it cannot parse.
            val configuration = bookingRepository.configurationLive.value
            var orderstripForegroundColor = configuration?.orderStripStyleTemplate?.foregroundColor
            orderstripForegroundColor?.let {
                binding.tvTrackTitle.setTextColor(Color.parseColor(it))
            }

            if (pageItem.cta != null) {
                // The lambda captures the position passed in at bind time.
                binding.root.setOnClickListener {
                    orderStripClickListener?.onStripClicked(pageItem, position)
                }
            } else {
                // Holders are recycled, so the listener must be cleared here. Otherwise a row
                // without a cta would keep a click handler left over from an earlier item.
                binding.root.setOnClickListener(null)
            }

            val orderstripDescriptionColor =
                configuration?.orderStripStyleTemplate?.descriptionColor
            orderstripDescriptionColor?.let {
                binding.tvTrackDesc.setTextColor(Color.parseColor(it))
            }


            // Formatting description
            pageItem.stripData?.desc?.let { desc ->
                val text = desc.text?.replace(desc.placeholder?.name ?: "", desc.placeholder?.value ?: "")
                // text is the description after the first and every later match of the placeholder
                // name has been replaced by its value.
                val spannable = SpannableString(text)
                // Example: text "Pay {amt} now", name "{amt}", value "120" becomes "Pay 120 now"
                // with start 4 and end 7. indexOf takes the first match of the name in the
                // original text. An empty value gives start == end, so no span is set.
                val start = desc.text?.indexOf(desc.placeholder?.name ?: "") ?: -1
                val end = start + (desc.placeholder?.value?.length ?: 0)

                // The check skips styling when the name was not found (start is -1) or the value
                // is empty.
                if (start >= 0 && start < end) {
                    // Only style "s1" adds spans. "s2" and any other style leave the text plain.
                    when (desc.placeholder?.style) {
                        "s1" -> {
                            // The text color defaults to white from the imported R and is replaced
                            // by the template description color when one is present.
                            var placeholderTextColor = context.getColor(R.color.white)
                            orderstripDescriptionColor?.let {
                                placeholderTextColor = Color.parseColor(it)
                            }
                            val boldSpan = StyleSpan(android.graphics.Typeface.BOLD)
                            // Draws the placeholder background in dk_black_43, using the chosen
                            // placeholder text color.
                            val backgroundSpan = PlaceholderBackgroundSpan(
                                context.getColor(com.lorvinor.customer.R.color.dk_black_43),
                                placeholderTextColor,
                                4f,
                                8f
                            )
                            val letterSpacingSpan = LetterSpacingSpan(4f)
                            // All three spans cover the same [start, end) range. With
                            // SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not take
                            // on the style.
                            spannable.setSpan(
                                boldSpan,
                                start,
                                end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannable.setSpan(
                                backgroundSpan,
                                start,
                                end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannable.setSpan(
                                letterSpacingSpan,
                                start,
                                end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }

                        "s2" -> {
                        }
                    }
                }
                // The block ends in an assignment, so the let yields Unit. The elvis branch below
                // therefore runs only when stripData or desc is null.
                binding.tvTrackDesc.text = spannable
            } ?: run {
                // The text is cleared so a recycled row does not show the previous item's
                // description.
                binding.tvTrackDesc.text = ""
            }

            pageItem.stripData?.let {
                // The main icon is 67dp wide when it is alone and 48dp when an overlapping image
                // also exists. When imgUrl is null, the Glide request on imgIcon1 is cleared so a
                // recycled row does not keep an old image.
                it.imgUrl?.let { imgUrl ->
                    Glide.with(context).load(imgUrl).into(binding.imgIcon1)
                    var width = if (it.overlappingImgUrl == null) Utils.dpToPx(67f) else Utils.dpToPx(48f)
                    val lytParam = binding.imgIcon1.layoutParams
                    // dpToPx returns a float, and toInt truncates any fraction of a pixel.
                    lytParam.width = width.toInt()
                    binding.imgIcon1.layoutParams = lytParam
                } ?: Glide.with(context).clear(binding.imgIcon1)
            }
            pageItem.stripData?.let {
                it.overlappingImgUrl?.let { overlappingImgUrl ->
                    binding.imgIcon2.visibility = View.VISIBLE
                    // Uses the template background color when one is set, and dk_black_86
                    // otherwise.
                    val bgColor = if(configuration?.orderStripStyleTemplate?.backgroundColor != null) Color.parseColor(
                        configuration?.orderStripStyleTemplate?.backgroundColor
                    ) else context.getColor(com.lorvinor.customer.R.color.dk_black_86)

                    CircleBitmap.loadCircularImage(
                        binding.imgIcon2,
                        overlappingImgUrl,
                        2f,bgColor
                    )
                }
            } ?: run {
                // The let chain yields null when stripData or overlappingImgUrl is null, and in
                // that case the elvis hides the second icon.
                binding.imgIcon2.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int = pageItems.size

    override fun onBindViewHolder(holder: OrderStripViewHolder, position: Int) {
        val pageItem = pageItems[position]
        holder.bind(pageItem, context, orderStripClickListener, position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderStripViewHolder {
        val binding = OrderStripItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return OrderStripViewHolder(binding)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updatePageItems(newPageItems: List<OrderStrips>) {
        pageItems = newPageItems
        notifyDataSetChanged()
    }
}
