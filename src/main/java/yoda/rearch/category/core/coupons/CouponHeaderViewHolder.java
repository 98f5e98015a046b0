/*
 * Header row for the coupon list. Its title starts as the pick_coupon string and can be replaced
 * through bindTitle or bindHeader, and bindHeader also sets an optional subtitle line.
 */
package yoda.rearch.category.core.coupons;

import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;

import yoda.utils.ObjectsUtils;

public  class CouponHeaderViewHolder extends CampaignViewHolder {

    TextView titleView;

    public CouponHeaderViewHolder(final View itemView) {
        super(itemView);
        titleView = itemView.findViewById(com.razorpay.R.id.header_title);
        titleView.setText(R.string.pick_coupon);
    }

    public void bindTitle(String headerText, String event) {
        // A non-empty event text takes precedence over headerText.
        if (ObjectsUtils.isNotEmpty(event)){
            titleView.setText(event);
        } else titleView.setText(headerText);
    }

    /**
     * The header title, and under it the subtitle; a null or empty subtitle hides that line.
     */
    public void bindHeader(String title, String subtitle) {
        titleView.setText(title);
        // The subtitle view is looked up on each call; when the layout has no such view, only the
        // title is set.
        TextView subtitleView = itemView.findViewById(R.id.text);
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(ObjectsUtils.isNotEmpty(subtitle) ? View.VISIBLE : View.GONE);
        }
    }
}
