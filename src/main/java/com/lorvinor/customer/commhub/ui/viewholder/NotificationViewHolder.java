/*
 * Binds one inbox message to its row: the two text views are found once in the constructor, and
 * bind writes the campaign's title and short description into them.
 */
package com.lorvinor.customer.commhub.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.communication_hub.Campaign;

/**
 * One inbox message: its title and short description.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleText;
    private final TextView descriptionText;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.notification_title);
        descriptionText = itemView.findViewById(R.id.notification_text);
    }

    public void bind(ParsedCampaign<Campaign> message) {
        // With a null message or no rule campaign, both texts are cleared, so a recycled row does
        // not keep the old message.
        Campaign campaign = message != null ? message.getRuleCampaign() : null;
        titleText.setText(campaign != null ? campaign.title : null);
        descriptionText.setText(campaign != null ? campaign.shortDescription : null);
    }
}
