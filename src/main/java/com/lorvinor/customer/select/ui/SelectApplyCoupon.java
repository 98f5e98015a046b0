/*
 * A LinearLayout that shows and changes the coupon state of one package. bindVoucher maps the
 * package's voucher fields to a CouponStatus, and updateStatus restyles the button and the
 * clearable description, with a fade when the status changes. A button click while no coupon is
 * applied opens ApplyCouponFragment in the hosting FragmentActivity and logs an analytics event. A
 * click on the description removes the coupon, asking for confirmation first when the voucher is
 * valid or redeemed. Removal and tracking reach the host only when it is a
 * SelectMembershipPaymentActivity; otherwise they are skipped.
 */
package com.lorvinor.customer.select.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lorvinor.customer.R;
import com.lorvinor.customer.select.model.SelectPackagesResponse.SelectPackage;
import com.lorvinor.customer.ui.ApplyCouponFragment;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
/**
 * View representing area to apply or remove coupon
 * Removing a coupon is handed to the parent activity when it is a SelectMembershipPaymentActivity
 */
public class SelectApplyCoupon extends LinearLayout implements View.OnClickListener {

    private Button applyButton;
    private TextView descriptionView;

    private Context context;
    /**
     * Replaced only at the end of updateStatus, so during that call it still holds the previous
     * state for the change check.
     */
    private CouponStatus status = CouponStatus.NOTAPPLIED;
    /**
     * Set at the start of updateStatus and read by both animateFade calls in that call, so both
     * fades use the same comparison.
     */
    private Boolean statusChanged;

    /**
     * Last bound package. The description click path dereferences it, so bindVoucher with a
     * non-null package must come before that click.
     */
    private SelectPackage voucher;
    public String planId;
    /**
     * Non-empty only after a VALID update whose voucher is valid and not yet redeemed; every
     * updateStatus first resets it to "".
     */
    public String couponCode;

    private Map<String, String> landingParams;

    public SelectApplyCoupon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * apiCallRequired is handed to refreshPackages unchanged. The confirmation dialog passes false
     * for a redeemed voucher, and the direct path passes true.
     */
    private void removeCoupon(boolean apiCallRequired) {
        updateStatus("", CouponStatus.NOTAPPLIED);
        if (context instanceof SelectMembershipPaymentActivity) {
            ((SelectMembershipPaymentActivity) context).refreshPackages(apiCallRequired);
        }
    }

    /**
     * Routes clicks that arrive through this view as a listener. updateStatus passes this view to
     * createLinkSpannable for the description link.
     */
    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyButton = (Button) findViewById(R.id.btn_apply_coupon);
        descriptionView = (TextView) findViewById(R.id.select_coupon_desc);
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        });
    }

    /**
     * Dispatches on the view id. Any id other than the apply button or the description is ignored.
     */
    public void handleClick(View v) {
        int i = v.getId();
        if (i != R.id.btn_apply_coupon) {
            if (i != R.id.select_coupon_desc) {
                return;
            }
            // A valid or redeemed voucher is removed only after the user confirms. Any other
            // voucher, such as an invalid one, is removed at once with an API call requested.
            if (voucher.isVoucherRedeemed || voucher.isVoucherValid) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.view_dialog_messsage_yes_no, null, false);
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setView(dialogView)
                        .create();
                TextView textView = (TextView) dialogView.findViewById(R.id.item_header);
                textView.setText(R.string.select_remove_coupon_header);
                textView = (TextView) dialogView.findViewById(R.id.item_message);
                textView.setText(R.string.select_remove_coupon_text);
                Button b = (Button) dialogView.findViewById(R.id.button_no);
                b.setText(R.string.cancel_all_caps);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                b = (Button) dialogView.findViewById(R.id.button_yes);
                b.setText(R.string.remove_all_caps);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // A redeemed voucher passes false, so refreshPackages is asked not to make
                        // the call.
                        removeCoupon(!voucher.isVoucherRedeemed);
                    }
                });
                dialog.show();
                return;
            }
            removeCoupon(true);
            return;
        }

        // The button acts only in NOTAPPLIED; in VALID or INVALID the click does nothing here.
        if (status == CouponStatus.NOTAPPLIED) {
            // The cast requires the view's context to be a FragmentActivity whose layout has
            // container_fragment.
            FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager()
                    .beginTransaction();
            transaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            ApplyCouponFragment fragment = ApplyCouponFragment.newSelectInstance(planId);
            transaction.add(R.id.container_fragment, fragment, "apply_coupon_fragment");
            transaction.commit();

            //Track event click
            trackApplyClick();
        }
    }

    /**
     * Method to pass events to analytics
     */
    private void trackApplyClick() {
        // Tracked only when the host is a SelectMembershipPaymentActivity. The flow comes from its
        // flags: subscribed and expired gives "Renewal Flow", subscribed and not expired gives
        // "Modify Plan", and not subscribed gives "First Time Purchase".
        if (context instanceof SelectMembershipPaymentActivity) {
            SelectMembershipPaymentActivity activity = (SelectMembershipPaymentActivity) context;
            String landingFlow;
            landingParams = new HashMap<String, String>();
            if (activity.isSubscribed) {
                if (activity.isExpired) {
                    landingFlow = "Renewal Flow";
                } else {
                    landingFlow = "Modify Plan";
                }
            } else {
                landingFlow = "First Time Purchase";
            }
            landingParams.put("LandingFlow", landingFlow);
            Analytics.trackEvent("Select Apply Coupon Clicked", landingParams);
        }
    }


    /**
     * Method to refresh view based on response to apply coupon
     * Coupon desc and status are taken from the given package; a null package hides the view
     *
     * @param object package holding the voucher details
     */
    public void bindVoucher(SelectPackage object) {
        // An empty voucher code gives NOTAPPLIED. A code with a valid or redeemed voucher gives
        // VALID, and any other code gives INVALID. A null package only hides the view and leaves
        // the status as it was.
        voucher = object;
        if (voucher == null) {
            // INVISIBLE keeps the layout space, unlike GONE.
            setVisibility(View.INVISIBLE);
        } else {
            planId = voucher.id;
            if (TextUtils.isEmpty(voucher.voucherCode)) {
                updateStatus("", CouponStatus.NOTAPPLIED);
            } else if (voucher.isVoucherRedeemed || voucher.isVoucherValid) {
                updateStatus(voucher.voucherDescription, CouponStatus.VALID);
            } else {
                updateStatus(voucher.voucherDescription, CouponStatus.INVALID);
            }
        }
    }

    private void updateStatus(String message, CouponStatus newStatus) {
        // Computed before status is overwritten at the end, so a repeated status skips both fades.
        statusChanged = newStatus != status;
        animateFade(false);
        couponCode = "";
        switch (newStatus) {
            case NOTAPPLIED:
                descriptionView.setVisibility(GONE);
                applyButton.setText(R.string.apply_coupon_caps);
                applyButton.setTextColor(ContextCompat.getColor(context, R.color.accent_color));
                applyButton.setCompoundDrawablesWithIntrinsicBounds(2131233593, 0, 0, 0);
                break;
            case VALID:
                descriptionView.setVisibility(VISIBLE);
                applyButton.setText(R.string.coupon_applied_caps);
                applyButton.setTextColor(ContextCompat.getColor(context, R.color.bg_select_card_offer));
                applyButton.setCompoundDrawablesWithIntrinsicBounds(2131233594, 0, 0, 0);
                if (voucher.isVoucherValid && !voucher.isVoucherRedeemed) {
                    couponCode = voucher.voucherCode;
                }
                break;
            case INVALID:
                descriptionView.setVisibility(VISIBLE);
                applyButton.setText(R.string.invalid_coupon_caps);
                applyButton.setTextColor(ContextCompat.getColor(context, R.color.coral));
                applyButton.setCompoundDrawablesWithIntrinsicBounds(2131231775, 0, 0, 0);
                break;
        }
        // Only VALID and INVALID show the description; NOTAPPLIED sets it GONE and leaves its text
        // untouched.
        if (descriptionView.getVisibility() == VISIBLE) {
            // The clear label is appended after a space, or stands alone when the message is
            // empty.
            descriptionView.setText(TextUtils.isEmpty(message) ?
                    context.getString(R.string.clear_caps) :
                    message.concat(" " + context.getString(R.string.clear_caps)));

            int linkColor = ContextCompat.getColor(context, R.color.bright_blue);
            String text = descriptionView.getText().toString();
            // The span covers the final five characters: for a 20-character text it runs from
            // index 15 to 20.
            Spannable spannableString = StringUtils.createLinkSpannable(linkColor,
                    text, text.length() - 5, text.length(), this);

            descriptionView.setText(spannableString);
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionView.setHighlightColor(Color.TRANSPARENT);
        }

        animateFade(true);
        status = newStatus;
    }

    /**
     * Animates only when the status changed. enable picks a 300 ms fade-in, and false picks a 300
     * ms fade-out.
     */
    private void animateFade(boolean enable) {
        if (statusChanged) {
            if (enable) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                fadeInAnimation.setDuration(300);
                startAnimation(fadeInAnimation);
                return;
            }
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            fadeOutAnimation.setDuration(300);
            startAnimation(fadeOutAnimation);
        }
    }
}
