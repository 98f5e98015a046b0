package daltetia.confirmation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;
import com.lorvinor.customer.res.IdRes;

import daltetia.olaone.confirmation.OneBaseBookingCta;

/**
 * The one-layer booking CTA (template "T1"): the book or review layout with a coupon line, as
 * SingleLayerCta lays it out. A tap on the coupon line goes to the action listener.
 */
public class SingleLayerBookingCta extends OneBaseBookingCta {

    private AppCompatTextView couponTextView;

    public SingleLayerBookingCta(Context context, CtaType ctaType) {
        super(context, ctaType);
    }

    /**
     * Runs inside the base constructor. A layout without the coupon view makes every coupon
     * method here do nothing.
     */
    @Override
    protected void initLayout() {
        int layoutId = isBookType() ? LayoutIds.singleLayerBookCta : LayoutIds.singleLayerReviewCta;
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
        setParentView(view);
        bindViews(view);
        couponTextView = view.findViewById(ViewIds.singleLayerCoupon);
    }

    @Override
    public void setActionListener(ActionListener actionListener) {
        if (couponTextView != null) {
            couponTextView.setOnClickListener(view -> {
                if (actionListener != null) {
                    actionListener.onClick();
                }
            });
        }
    }

    /**
     * The text changes only while the coupon line is visible.
     */
    @Override
    public void updateCoupon(String couponCode, String displayText, boolean isApplied) {
        if (couponTextView != null && couponTextView.getVisibility() == View.VISIBLE) {
            couponTextView.setText(displayText);
            TextViewCompat.setTextAppearance(couponTextView,
                    isApplied ? DesignStyles.couponAppliedText : DesignStyles.couponDefaultText);
        }
    }

    /**
     * Shows or hides the payment icon and its tap area; the payment text is left as it is.
     */
    @Override
    public void setPaymentVisible(boolean visible) {
        setPaymentViewsVisible(getParentView(), visible);
    }

    static void setPaymentViewsVisible(View parentView, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        View icon = parentView.findViewById(IdRes.img_payment);
        if (icon != null) {
            icon.setVisibility(visibility);
        }
        View clickView = parentView.findViewById(IdRes.view_payment_click);
        if (clickView != null) {
            clickView.setVisibility(visibility);
        }
    }
}
