/*
 * Feeds a RecyclerView with payment offer rows. Each row shows the offer title, a rounded
 * background image and an icon. Background and icon images load through Glide. Because holders are
 * recycled, each bind cancels the row's previous background load and resets icon visibility before
 * applying the new offer. Tapping any row reports onPaymentClick(true) to the optional sheet
 * listener.
 */
package yoda.rearch.core.rideservice.trackride

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lorvinor.customer.GlideHelper
import com.lorvinor.customer.databinding.PaymentOfferItemBinding
import com.lorvinor.customer.payments.utils.PaymentUtils
import daltetia.cards.CornerTransform
import daltetia.utils.Utils
import yoda.extensions.setDebounceClickListenerWithView
import yoda.payment.model.PaymentOffer
import yoda.utils.ObjectsUtils

class PaymentOffersAdapter(private val items: ArrayList<PaymentOffer>, val listener: InTripBlockerSheetView.SheetListener?)
    : RecyclerView.Adapter<PaymentOffersAdapter.OfferViewHolder>() {

    override fun getItemCount()= items.size

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        holder.bind(items[position])
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        // The row is inflated without the parent view group.
        val itemBinding = PaymentOfferItemBinding.inflate(LayoutInflater.from(parent.context))
        return OfferViewHolder(itemBinding)
    }

    inner class OfferViewHolder(val binding: PaymentOfferItemBinding)
        : RecyclerView.ViewHolder(binding.root) {
        /**
         * This holds the pending background load, so a recycled holder can cancel it before
         * loading the next offer's image.
         */
        private var bgTarget: CustomTarget<Bitmap>? = null

        fun bind(listItem: PaymentOffer) {

            // Clearing the old target cancels its request. Without this, a slow image from the
            // row's previous offer could land on this offer's background.
            bgTarget?.let { GlideHelper.withContext(itemView.context).clear(it) }
            bgTarget = GlideHelper.withContext(itemView.context).asBitmap()
                    .load(listItem.bgUrl)
                    .apply(RequestOptions.bitmapTransform(CornerTransform(itemView.context,
                            Utils.dpToPx(itemView.context, 6f),
                            CornerTransform.CornerPosition.EXCEPT_TOP_RIGHT)))
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {}
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The background is set only when the bitmap arrives, so until then
                            // the row shows whatever background it already has.
                            binding.offerLayout.setBackgroundDrawable(BitmapDrawable(resource))
                        }
                    })
            binding.offerText.text = listItem.title

                // Visibility is reset first because a recycled holder may have been hidden by an
                // earlier bind. The icon is the iconUrl image when present, then the card brand
                // icon, otherwise it is hidden.
                binding.offerIcon.visibility = View.VISIBLE
                if (ObjectsUtils.isNotEmpty(listItem.iconUrl))
                    GlideHelper.withContext(itemView.context)
                            .load(listItem.iconUrl)
                            .into(binding.offerIcon)
                else if(ObjectsUtils.isNotEmpty(listItem.brand))
                    binding.offerIcon.setImageResource(PaymentUtils.getCardBrandIcon(listItem.brand))
                else
                    binding.offerIcon.visibility = View.GONE

            itemView.setDebounceClickListenerWithView {
                // The click carries no offer data: every row sends the same onPaymentClick(true).
                listener?.onPaymentClick(true)
            }
        }
    }
}
