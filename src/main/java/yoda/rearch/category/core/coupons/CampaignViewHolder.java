package yoda.rearch.category.core.coupons;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.communication_hub.Campaign;

/**
 * Base holder with no-op bind hooks; subclasses override what they display.
 */
public class CampaignViewHolder extends RecyclerView.ViewHolder {

    public ParsedCampaign<Campaign> campaign;

    public CampaignViewHolder(View itemView) {
        super(itemView);
    }

    public void setCampaign(ParsedCampaign<Campaign> campaign) {
        this.campaign = campaign;
    }

    public void onBind() {

    }

    public TextView getTitleView() {
        // Null means this holder has no title view.
        return null;
    }

    public View getItemView() {
        return itemView;
    }

    public void onUnbind() {
    }

    // The progress shown inside the row while its coupon is being applied; rows without one give null.
    public TextView getProgressText() {
        return null;
    }

    public View getProgressView() {
        return null;
    }

    public void hideProgress() {
    }

    // Marks the row's coupon as the applied one.
    public void onCouponApplied() {
    }
}
