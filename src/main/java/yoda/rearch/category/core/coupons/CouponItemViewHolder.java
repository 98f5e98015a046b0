/*
 * Row for one campaign that carries a coupon code. It shows the title, icon and short description,
 * an info button when a know-more link exists, and an apply call-to-action. The call-to-action's
 * text, colour, background and icon depend on whether the code matches appliedCouponCode, compared
 * without regard to case. setCampaign triggers the binding. onBind marks this row's own code as
 * applied and onUnbind clears the applied code, and each then redraws the call-to-action. Clicks
 * on the call-to-action or the info button are passed to CouponItemListener.
 */
package yoda.rearch.category.core.coupons;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.squareup.phrase.Phrase;

import java.util.Objects;

import daltetia.loaders.OverlayProgressBar;

import yoda.utils.ObjectsUtils;

public class CouponItemViewHolder extends CampaignViewHolder implements View.OnClickListener {

    private final AppCompatImageView iconView;

    private AppCompatTextView titleView, subTitleView, ctaView;

    private View infoView;

    private OverlayProgressBar progressBar;

    private LinearLayout ctaLayout;

    /**
     * Changed by onBind, which sets it to this row's code, and by onUnbind, which sets it to null.
     */
    private String appliedCouponCode;

    private CouponItemListener listener;

    public CouponItemViewHolder(View root, CouponItemListener listener, String appliedCouponCode) {
        super(root);
        this.listener = listener;
        this.appliedCouponCode = appliedCouponCode;
        titleView = root.findViewById(R.id.coupon_title);
        subTitleView = root.findViewById(R.id.coupon_sub_title);
        iconView = root.findViewById(com.razorpay.R.id.icon);
        ctaView = root.findViewById(R.id.coupon_cta);
        ctaLayout = root.findViewById(R.id.coupon_cta_layout);
        infoView = root.findViewById(R.id.coupon_info);
        progressBar = root.findViewById(R.id.progressbar);
    }

    private void bindCoupon() {
        // Campaigns without a coupon code leave the row's views as they were.
        if (hasCoupon()) {
            if (Objects.nonNull(campaign)) {
                final String code = getCouponCode();

                ctaLayout.setVisibility(View.VISIBLE);
                titleView.setText(campaign.getRuleCampaign().title);
                GlideHelper.withView(iconView).load(campaign.getRuleCampaign().imageUrl).into(iconView);

                subTitleView.setText(campaign.getRuleCampaign().shortDescription);

                // The info button is shown and clickable only when a know-more link is present.
                if (ObjectsUtils.isNotEmpty(campaign.getRuleCampaign().knowMoreUrl)) {
                    infoView.setVisibility(View.VISIBLE);
                    infoView.setOnClickListener(this::onClick);
                } else {
                    infoView.setVisibility(View.GONE);
                }

                if (ObjectsUtils.isNotEmpty(code)) {
                    applyCouponState(code);
                }
            }
        }
    }

    /**
     * Returns null when no campaign is set.
     */
    private String getCouponCode() {
        if (Objects.nonNull(campaign)) {
            return campaign.getRuleCampaign().attributes.coupon.code;
        } else return null;
    }

    /**
     * Checks each step of the path down to the coupon code.
     */
    private boolean hasCoupon() {
        return Objects.nonNull(campaign) && Objects.nonNull(campaign.getRuleCampaign()) && Objects.nonNull(campaign.getRuleCampaign().attributes) &&
                Objects.nonNull(campaign.getRuleCampaign().attributes.coupon) &&
                Objects.nonNull(campaign.getRuleCampaign().attributes.coupon.code);
    }

    /**
     * Codes of up to 12 characters are placed into the call-to-action text, and longer codes get a
     * generic label. For example, "SAVE20" (6 characters) appears in the text, but a 15-character
     * code does not.
     */
    private void applyCouponState(String coupon) {
        final Context context = ctaView.getContext();

        if (coupon.equalsIgnoreCase(appliedCouponCode)) {
            if (coupon.length() <= 12) {
                ctaView.setText(Phrase.from(context, R.string.apply_coupon_cta_applied)
                        .put("coupon", coupon)
                        .format()
                        .toString());
            } else
                ctaView.setText(context.getString(R.string.apply_coupon_applied));
            ctaView.setTextColor(ContextCompat.getColor(context, R.color.dk_green_coupon));
            ViewCompat.setBackground(ctaLayout, ContextCompat.getDrawable(context, R.drawable.border_stroke_coupon_selected));
            ctaView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icr_coupon, 0, 0, 0);

        } else {
            if (coupon.length() <= 12) {
                ctaView.setText(Phrase.from(context, R.string.apply_coupon_cta)
                        .put("coupon", coupon)
                        .format()
                        .toString());
            } else
                ctaView.setText(context.getString(R.string.apply_coupon_new));
            ctaView.setTextColor(ContextCompat.getColor(context, R.color.dk_black_86));
            ViewCompat.setBackground(ctaLayout, ContextCompat.getDrawable(context, R.drawable.shadow_bg));
            ctaView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Only the not-applied state attaches the call-to-action click listener.
            ctaLayout.setOnClickListener(this::onClick);
        }
    }

    @Override
    public void setCampaign(ParsedCampaign<Campaign> campaign) {
        // bindCoupon runs after the superclass call, reading the campaign field.
        super.setCampaign(campaign);
        bindCoupon();
    }

    @Override
    public void onBind() {
        super.onBind();
        String couponCode = getCouponCode();

        // Treats this row's own code as the applied one and redraws the call-to-action in the
        // applied style.
        if (!TextUtils.isEmpty(couponCode)) {
            this.appliedCouponCode = couponCode;
            applyCouponState(couponCode);
        }
    }

    @Override
    public TextView getTitleView() {
        return ctaView;
    }

    @Override
    public View getItemView() {
        return progressBar;
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        // The applied code is cleared first, so applyCouponState then draws the not-applied style
        // and sets up the click listener again.
        this.appliedCouponCode = null;
        String couponCode = getCouponCode();
        if (ObjectsUtils.isNotEmpty(couponCode)) {
            applyCouponState(couponCode);
        }
    }

    @Override
    public void onClick(View view) {
        // The two click targets are told apart by view id; the call-to-action also requires a
        // coupon code before it notifies the listener.
        switch (view.getId()) {
            case R.id.coupon_cta_layout: {
                if (Objects.nonNull(listener) && hasCoupon()) {
                    if (Objects.nonNull(campaign))
                        listener.onApplyClick(this, campaign.getRuleCampaign().attributes.coupon.code, campaign);
                }
                break;
            }
            case R.id.coupon_info: {
                if (Objects.nonNull(listener) && Objects.nonNull(campaign))
                    listener.onInfoClick(campaign);
                break;
            }
        }
    }

    /**
     * Implemented by the screen that handles applying a coupon and opening its details.
     */
    public interface CouponItemListener {

        void onApplyClick(CampaignViewHolder holder, String couponCode, ParsedCampaign<Campaign> campaign);

        void onInfoClick(ParsedCampaign<Campaign> model);
    }
}
