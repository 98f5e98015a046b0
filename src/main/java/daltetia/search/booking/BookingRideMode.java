/*
 * Card showing a booking's ride time, an optional ride date and an icon. bind chooses what is
 * visible from the RideType and the model's RideModeInfo. Clicks on the card go to the
 * RideModeListener. Each setRideTime call registers a one-shot layout listener that reports the
 * card's measured width to that same listener after the next layout pass.
 */
package daltetia.search.booking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.daltetia.ColorRes;
import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

public class BookingRideMode extends CardView {

    private BookingSearchBar.RideModeListener callback;
    private AppCompatTextView rideTimeView;
    private AppCompatTextView rideDateView;
    private AppCompatImageView iconView;

    public BookingRideMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), LayoutIds.bookingRideMode, this);
        // Elevation and radius use getDimensionPixelOffset, which truncates the resource to whole
        // pixels.
        setCardElevation(getResources().getDimensionPixelOffset(Dimens.rideModeElevation));
        setCardBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.rideModeBackground));
        setRadius(getResources().getDimensionPixelOffset(Dimens.rideModeRadius));

        // These lookups depend on the inflate above having added the children to this card.
        rideTimeView = (AppCompatTextView) findViewById(ViewIds.rideTimeText);
        rideDateView = (AppCompatTextView) findViewById(ViewIds.rideDateText);
        iconView = (AppCompatImageView) findViewById(ViewIds.rideModeIcon);
    }

    public void bind(@NonNull BookingSearchBar.RideType mode, @NonNull BookingSearchBar.UiModel uiModel) {
        // The NonNull annotations are not checked at runtime. A null model or rideModeInfo leaves
        // the card exactly as it was.
        if (uiModel == null || uiModel.rideModeInfo == null) {
            return;
        }

        switch (mode) {
            case RideNow:
                setVisibility(VISIBLE);
                setCallback(uiModel.rideModeInfo.callback);
                setRideTime(uiModel.rideModeInfo.rideTime);
                // Ride now shows the icon and hides the date. Ride later shows the date and hides
                // the icon. Outstation and NA fall to default and hide the whole card.
                setRideDateText(uiModel.rideModeInfo.rideDate, false);
                setIconVisibility("", true);
                break;
            case RideLater:
                setVisibility(VISIBLE);
                setCallback(uiModel.rideModeInfo.callback);
                setRideTime(uiModel.rideModeInfo.rideTime);
                setRideDateText(uiModel.rideModeInfo.rideDate, true);
                setIconVisibility("", false);
                break;
            default:
                setVisibility(GONE);
        }
    }

    public void setIconVisibility(String url, boolean show) {
        iconView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRideDateText(String modeText, boolean visible) {
        // Hiding does not clear the old text, so the previous date stays in the view until the
        // next visible call.
        if (visible) {
            rideDateView.setVisibility(VISIBLE);
            rideDateView.setText(modeText);
        } else {
            rideDateView.setVisibility(GONE);
        }
    }

    /**
     * This toggles the whole card, not a single child view.
     */
    public void setCalendarVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCallback(BookingSearchBar.RideModeListener callback) {
        this.callback = callback;
        // The click listener uses the parameter passed in, so a null callback makes clicks do
        // nothing. Each call replaces the previous click listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRideModeClicked();
                }
            }
        });
    }

    public void setRideTime(String time) {
        rideTimeView.setVisibility(VISIBLE);
        rideTimeView.setText(time);

        // Setting the text can change the card's width, so the width is reported only after the
        // next global layout, once measurement reflects the new text.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    // Reports the measured width once after the next layout pass
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself before calling back. Global layout fires on every pass,
            // so this reports once, and a layout change caused by onWidthChanged does not report
            // again.
            removeLayoutListener();
            if (callback != null) {
                // The width is in pixels and comes from the latest measure pass. It is read from
                // the callback field, so it goes to whichever listener setCallback stored last.
                callback.onWidthChanged(getMeasuredWidth());
            }
        }
    };

    private void removeLayoutListener() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
