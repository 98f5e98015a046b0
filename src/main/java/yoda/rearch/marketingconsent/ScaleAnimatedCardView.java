/*
 * Card layout for a voucher that can pulse in scale and restyle itself as locked or unlocked.
 * setState looks up its icon, arrow and subtitle children by ID on every call. It therefore needs
 * the card's layout to be already inflated with those IDs.
 */
package yoda.rearch.marketingconsent;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorvinor.customer.R;

public class ScaleAnimatedCardView extends RelativeLayout {
    public ScaleAnimatedCardView(@NonNull final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Three 300 ms scale steps, each pivoting at the card's center, chained by start offsets of 0,
     * 300 and 600 ms. They go from 1.0 to 1.1, then 1.1 to 0.9, then 0.9 back to 1.0, for 900 ms
     * in all, and the set shares one interpolator.
     */
    public void animatePulse() {
        Animation a = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(300);

        Animation b = new ScaleAnimation(1.1f, 0.9f, 1.1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        b.setDuration(300);
        b.setStartOffset(300);

        Animation c = new ScaleAnimation(0.9f, 1, 0.9f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        c.setDuration(300);
        c.setStartOffset(600);

        AnimationSet s = new AnimationSet(true);
        s.addAnimation(a);
        s.addAnimation(b);
        s.addAnimation(c);

        startAnimation(s);
    }

    public void setState(boolean isCouponUnlocked) {
        ImageView iconIV, rightArrowIV;
        TextView subtitleTV;

        iconIV = findViewById(R.id.voucherCard_iconIV);
        rightArrowIV = findViewById(R.id.voucherCard_rightArrowIV);
        subtitleTV = findViewById(R.id.voucherCard_subTitleTV);

        // An unlocked card gets the green background and icon, a black subtitle and a hidden
        // arrow; INVISIBLE keeps the arrow's space so the layout does not shift.
        if (isCouponUnlocked) {
            setBackground(getResources().getDrawable(R.drawable.ic_coupon_green_background));
            subtitleTV.setTextColor(Color.BLACK);
            iconIV.setBackgroundResource(R.drawable.ic_coupon_green);
            rightArrowIV.setVisibility(INVISIBLE);
        } else {
            setBackground(getResources().getDrawable(R.drawable.ic_coupon_background));
            subtitleTV.setTextColor(Color.GRAY);
            // The lock icon comes from a different package's R class than the other drawables.
            iconIV.setBackgroundResource(in.dortarix.merchants.R.drawable.ic_lock);
            rightArrowIV.setVisibility(VISIBLE);
        }
    }
}
