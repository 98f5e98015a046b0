/*
 * Displays add-on cards in a RecyclerView, each with a title, an image loaded through Glide, and
 * either a subtitle or a call-to-action button. The host passes an AddOnCardListener at
 * construction and a list through setItems. Each bind reports insurance or donation cards to that
 * listener and wires the button so that a tap hands the bound card back.
 */
package com.lorvinor.customer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.trackride.AddOnCardInfo;

import java.util.ArrayList;

import yoda.utils.ObjectsUtils;

/**
 * Shows add-on cards.
 */
public class AddOnCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 before setItems runs; setItems may also store null, which
     * getItemCount treats as zero items.
     */
    private ArrayList<AddOnCardInfo> items = new ArrayList<>();
    private AddOnCardListener listener;

    public AddOnCardAdapter(AddOnCardListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and asks for a full refresh because no
     * differences are computed.
     */
    public void setItems(ArrayList<AddOnCardInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AddOnCardViewHolder)holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_on_ride_item, parent, false);
        return new AddOnCardViewHolder(view);
    }

    private class AddOnCardViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private TextView titleText;
        private TextView subTitleText;
        private TextView ctaButton;
        private ImageView imageView;
        private AddOnCardInfo card;

        public AddOnCardViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.insurance_text);
            subTitleText = itemView.findViewById(R.id.insurance_sub_text);
            ctaButton = itemView.findViewById(R.id.add_on_cta);
            imageView = itemView.findViewById(R.id.insurance_image);
        }

        /**
         * Stores the card at this position in the card field, so onClick reports whatever this
         * recycled holder shows last; a null entry skips every view update and leaves card null,
         * so taps do nothing.
         */
        public void bind(int position) {
            card = items.get(position);
            if (card != null) {
                titleText.setText(card.getTitle());
                Glide.with(imageView)
                        .load(card.getImageUrl())
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_insurance_place_holder_small))
                        .into(imageView);
                // A subtitle takes precedence and hides the CTA. When both are empty, both are
                // hidden.
                if(ObjectsUtils.isNotEmpty(card.getSubTitle())) {
                    subTitleText.setVisibility(View.VISIBLE);
                    subTitleText.setText(card.getSubTitle());
                    ctaButton.setVisibility(View.GONE);
                } else if(ObjectsUtils.isNotEmpty(card.getCtaText())) {
                    subTitleText.setVisibility(View.GONE);
                    ctaButton.setVisibility(View.VISIBLE);
                    ctaButton.setText(
                            card.getCtaText()
                    );
                    // The listener is attached only in this branch; in the other branches the
                    // button is GONE and cannot be tapped.
                    ctaButton.setOnClickListener(this);
                } else {
                    subTitleText.setVisibility(View.GONE);
                    ctaButton.setVisibility(View.GONE);
                }

                // These callbacks fire on every bind, including rebinds after scrolling, so one
                // insurance card can call onInsuranceSelected(true) several times; the type match
                // ignores case, so "INSURANCE" also matches.
                if(listener != null) {
                    if("insurance".equalsIgnoreCase(card.getType())) {
                        listener.onInsuranceSelected(true);
                    }

                    if("donation".equalsIgnoreCase(card.getType())) {
                        listener.onDonationSelected(true);
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Only the CTA view is registered with this holder, and a tap reports the card last
            // bound here only when both listener and card are non-null.
            if(view.getId() == R.id.add_on_cta) {
                if(listener != null && card != null) {
                    listener.onAddOnCtaClicked(card);
                }
            }
        }
    }

    public interface AddOnCardListener {
        public void onInsuranceSelected(boolean selected);
        public void onDonationSelected(boolean selected);
        public void onAddOnCtaClicked(AddOnCardInfo info);
    }
}
