/*
 * Holds the views of one offer row and fills them from a PaymentOffer in bind. The brand icon
 * comes either from a remote image loaded by Glide or from a bundled drawable, and the title,
 * sub-title and CTA texts are set straight from the offer. Tapping the CTA passes the offer's url
 * to the listener supplied by the adapter.
 */
package com.lorvinor.customer.payments.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.payments.utils.PaymentUtils;

import yoda.payment.model.PaymentOffer;
import yoda.utils.ObjectsUtils;

public class OfferViewHolder extends RecyclerView.ViewHolder {

    private AppCompatImageView brandImage;
    private AppCompatTextView titleView;
    private AppCompatTextView subTitleView;
    private AppCompatTextView ctaView;
    private RequestOptions imageOptions;

    public OfferViewHolder(View view) {
        super(view);
        this.brandImage = view.findViewById(R.id.offer_brand);
        this.titleView = view.findViewById(R.id.offer_title);
        this.subTitleView = view.findViewById(R.id.offer_sub_title);
        this.ctaView = view.findViewById(R.id.offer_cta);

        // The same mock drawable stands in while a remote icon loads and when that load fails.
        imageOptions = new RequestOptions()
                .placeholder(R.drawable.drawable_mock_image)
                .error(R.drawable.drawable_mock_image);

    }

    /**
     * A null listener makes the tap do nothing; the offer's url is passed on as it is, null
     * included.
     */
    private static void onCtaClicked(OfferAdapter.OfferClickListener listener, PaymentOffer offer, View view) {
        if (listener != null) {
            listener.onOfferUrlSelected(offer.url);
        }
    }


    public void bind(PaymentOffer offer, OfferAdapter.OfferClickListener listener) {
        // Icon priority: the remote iconUrl first, then a bundled card icon for brand, where an
        // unknown brand gives meru_money_placeholder. If both are empty, this bind clears the
        // image view.
        if (ObjectsUtils.isNotEmpty(offer.iconUrl)) {
            GlideHelper.withContext(itemView.getContext())
                    .load(offer.iconUrl)
                    .apply(imageOptions)
                    .into(this.brandImage);
        } else {
            // Clearing first cancels any Glide load still pending from an earlier offer bound to
            // this recycled row, so it cannot finish later and overwrite the drawable set below.
            Glide.with(itemView.getContext()).clear(this.brandImage);
            if (ObjectsUtils.isNotEmpty(offer.brand)) {
                this.brandImage.setImageResource(PaymentUtils.getCardIconWithFallback(offer.brand, true));
            } else {
                this.brandImage.setImageDrawable(null);
            }
        }

        this.titleView.setText(offer.title);
        this.subTitleView.setText(offer.subTitle);
        this.ctaView.setText(offer.cta);
        // The listener is replaced on every bind, so a recycled row reports the offer it shows now
        // rather than the one it showed before.
        this.ctaView.setOnClickListener(view -> onCtaClicked(listener, offer, view));
    }
}
