package daltetia.confirmation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.olaone.confirmation.OneBaseBookingCta;

/**
 * The tall booking CTA (template "T2", and the fallback of unknown templates): the tall layout
 * with a coupon text switcher and coupon icon, as TallScreenCta lays it out. A tap on either goes
 * to the action listener.
 */
public class TallScreenBookingCta extends OneBaseBookingCta {

    private TextSwitcher textSwitcher;
    private View couponIconView;
    private View dividerView;

    public TallScreenBookingCta(Context context, CtaType ctaType) {
        super(context, ctaType);
    }

    @Override
    protected void initLayout() {
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.tallCta, null, false);
        setParentView(view);
        bindViews(view);
        textSwitcher = view.findViewById(ViewIds.txtSwitcher);
        couponIconView = view.findViewById(ViewIds.lottieCoupon);
        dividerView = view.findViewById(ViewIds.divider);
    }

    @Override
    public void setActionListener(ActionListener actionListener) {
        View.OnClickListener listener = view -> {
            if (actionListener != null) {
                actionListener.onClick();
            }
        };
        if (couponIconView != null) {
            couponIconView.setOnClickListener(listener);
        }
        if (textSwitcher != null) {
            textSwitcher.setOnClickListener(listener);
        }
    }

    /**
     * While the switcher is visible, a coupon code of up to 10 characters is shown as it is and a
     * longer one falls back to the display text. The style goes on the incoming view, and the
     * same text is not swapped in again.
     */
    @Override
    public void updateCoupon(String couponCode, String displayText, boolean isApplied) {
        if (textSwitcher == null || textSwitcher.getVisibility() != View.VISIBLE) {
            return;
        }
        String textToShow = couponCode != null && couponCode.length() <= 10 ? couponCode : displayText;
        TextView currentView = (TextView) textSwitcher.getCurrentView();
        if (currentView != null && textToShow != null && textToShow.contentEquals(currentView.getText())) {
            return;
        }
        setDividerAndCouponVisible(true);
        TextView nextView = (TextView) textSwitcher.getNextView();
        if (nextView != null) {
            TextViewCompat.setTextAppearance(nextView,
                    isApplied ? DesignStyles.tallCouponAppliedText : DesignStyles.tallCouponDefaultText);
        }
        textSwitcher.setText(textToShow);
    }

    @Override
    public void setPaymentVisible(boolean visible) {
        SingleLayerBookingCta.setPaymentViewsVisible(getParentView(), visible);
    }

    private void setDividerAndCouponVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (dividerView != null) {
            dividerView.setVisibility(visibility);
        }
        if (couponIconView != null) {
            couponIconView.setVisibility(visibility);
        }
    }
}
