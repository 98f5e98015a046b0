/*
 * A header row that puts the coupons_other string into its header_title view; the layout must have
 * a TextView with that id.
 */
package yoda.rearch.category.core.coupons;

import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;

public class CouponsHeaderHolder extends CampaignViewHolder {

    public CouponsHeaderHolder(View itemView) {
        super(itemView);
        ((TextView) itemView.findViewById(com.razorpay.R.id.header_title)).setText(R.string.coupons_other);
    }
}
