/*
 * A card that shows the booking time, an optional booking day, and a ride-now icon. initViews
 * inflates and styles the card in every constructor. updateForState is the main entry point. It
 * maps RideNow and RideLater to a visible card with a click callback, a time and a day or icon
 * choice; any other state hides the card. Each setRideTime registers a one-shot global-layout
 * listener that, after the next layout pass, reports the card's measured width to the stored
 * ActionListener through onPositionChanged.
 */
package daltetia.olaone.search.booking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.res.ColorRes;
import com.lorvinor.customer.res.DimenRes;
import com.lorvinor.customer.res.IdRes;
import com.lorvinor.customer.res.LayoutRes;

/**
 * UI for displaying booking time/booking date and start now button.
 */

public class OneBookingRideMode extends CardView {


    private OneBookingSearchBar.ActionListener rideModeCallback;

    private AppCompatTextView rideTimeView;

    private AppCompatTextView rideDayView;

    private AppCompatImageView rideNowIcon;

    public OneBookingRideMode(Context context) {
        super(context);
        initViews();
    }

    public OneBookingRideMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OneBookingRideMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), LayoutRes.one_booking_ride_mode, this);
        setCardElevation(getResources().getDimensionPixelOffset(DimenRes.dk_margin_4));
        setCardBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.dk_white));
        rideTimeView = findViewById(IdRes.tv_ride_time);
        rideDayView = findViewById(IdRes.tv_ride_day);
        rideNowIcon = findViewById(IdRes.img_ride_now);
    }

    public void setCalendarVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The field keeps the listener for the width report, while the click handler captures the
     * argument itself. A null listener leaves the card clickable but with no effect when clicked.
     */
    public void setCallback(final OneBookingSearchBar.ActionListener actionListener) {
        rideModeCallback = actionListener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        });
    }

    public void setRideTime(String rideTime) {
        rideTimeView.setVisibility(View.VISIBLE);
        rideTimeView.setText(rideTime);
        // The listener is added again on each call and removes itself when it fires, so every call
        // produces one width report after the next layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * It unregisters itself first, so repeated layout passes do not report again until setRideTime
     * adds it back.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            removeLayoutListener();
            if (rideModeCallback != null) {
                rideModeCallback.onPositionChanged(getMeasuredWidth());
            }
        }
    };

    private void removeLayoutListener() {
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Only shouldBlink affects the icon: true shows it and false removes it with GONE.
     */
    public void setRideNowVisible(String rideTime, boolean shouldBlink) {
        rideNowIcon.setVisibility(shouldBlink ? VISIBLE : GONE);
    }

    public void setRideDay(String s, boolean show) {
        if (show) {
            rideDayView.setVisibility(VISIBLE);
            rideDayView.setText(s);
        } else {
            rideDayView.setVisibility(View.GONE);
        }

    }

    /**
     * state must be non-null, because a switch on a null enum throws NullPointerException. If
     * uiModelInfo or its extra is null, nothing changes, including visibility. setCallback runs
     * before setRideTime, so the width report from that call goes to the new listener. RideNow
     * hides the day and shows the icon; RideLater shows the subtitle as the day and hides the
     * icon.
     */
    public void updateForState(OneBookingSearchBar.State state, OneBookingSearchBar.UiModelInfo uiModelInfo) {
        if (uiModelInfo != null && uiModelInfo.getExtra() != null) {
            switch (state) {
                case RideNow:
                    setVisibility(View.VISIBLE);
                    setCallback(uiModelInfo.getExtra().getListener());
                    setRideTime(uiModelInfo.getExtra().getTitle());
                    setRideDay(uiModelInfo.getExtra().getSubtitle(), false);
                    setRideNowVisible("", true);
                    break;
                case RideLater:
                    setVisibility(View.VISIBLE);
                    setCallback(uiModelInfo.getExtra().getListener());
                    setRideTime(uiModelInfo.getExtra().getTitle());
                    setRideDay(uiModelInfo.getExtra().getSubtitle(), true);
                    setRideNowVisible("", false);
                    break;
                default:
                    setVisibility(View.GONE);
                    break;
            }
        }
    }
}
