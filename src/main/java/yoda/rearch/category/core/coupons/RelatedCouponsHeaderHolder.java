/*
 * A header row that puts the related_coupons_other string into its header_title view; the layout
 * must have a TextView with that id.
 */
package yoda.rearch.category.core.coupons;

import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;

public class RelatedCouponsHeaderHolder extends CampaignViewHolder {

    public RelatedCouponsHeaderHolder(View itemView) {
        super(itemView);
        ((TextView) itemView.findViewById(com.razorpay.R.id.header_title)).setText(R.string.related_coupons_other);
    }
}
