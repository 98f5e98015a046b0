/*
 * Pickup-address row, inflated into itself like the drop row. It shows the pickup address, a
 * connector image that can be shown or hidden, and a pickup icon that can be swapped to an
 * alternate drawable with a resized layout. Swipes and taps on the bar are forwarded to the search
 * and click listeners set through setListeners, and are ignored while either is null.
 */
package daltetia.search.booking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.SwipeTouchListener;
import daltetia.search.SearchCallbacks;

public class BookingPickupAddressBar extends BookingAddressBar {

    private AppCompatTextView addressTextView;
    private AppCompatImageView connectorView;
    private AppCompatImageView pickupImageView;

    private BookingSearchBar.AddressClickListener clickListener;
    private SearchCallbacks searchListener;

    public BookingPickupAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createView(ViewGroup parent) {
        // Inflating with this bar as root attaches the children here and returns the bar, which is
        // then searched by id.
        View containerView = View.inflate(parent.getContext(), LayoutIds.bookingPickupAddressBar, parent);
        addressTextView = (AppCompatTextView) containerView.findViewById(ViewIds.pickupAddressText);
        connectorView = (AppCompatImageView) containerView.findViewById(ViewIds.connectorImage);
        pickupImageView = (AppCompatImageView) containerView.findViewById(ViewIds.pickupImage);

        setAccessibilityDelegate(addressTextView);
        initTouchListener();
        return containerView;
    }

    public String getAddress() {
        return this.address;
    }

    public void setListeners(BookingSearchBar.AddressClickListener clickListener, SearchCallbacks searchListener) {
        this.clickListener = clickListener;
        this.searchListener = searchListener;
    }

    /**
     * Unlike the drop row, there is no validity check. Any text, including empty, is stored and
     * shown, and the description is always "Pickup" plus a newline plus the text.
     */
    public void setAddressText(final String text) {
        this.address = text;
        addressTextView.setText(text);
        addressTextView.setContentDescription("Pickup\n" + text);
    }

    public void setConnectorVisibility(boolean connectorVisible) {
        // GONE rather than INVISIBLE, so the connector's space is released when hidden.
        connectorView.setVisibility(connectorVisible ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * When true, the icon switches to the alternate drawable with wrap-content size and a start
     * margin from a dimension resource. When false, only the drawable changes, so size and margin
     * set by an earlier true call remain.
     */
    public void setPickupImage(boolean showPickup) {
        if (showPickup) {
            pickupImageView.setImageResource(DrawableRes.pickupIconAlternate);
            ViewGroup.LayoutParams params = pickupImageView.getLayoutParams();
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, for both width and height.
            params.width = -2;
            params.height = -2;

            // This is the same params object fetched above, now cast, which requires the icon's
            // parent to be a ConstraintLayout.
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) pickupImageView.getLayoutParams();
            final int padding = Dimens.pickupIconMarginStart;
            // getDimension returns pixels as a float and the cast truncates them, for example
            // 12.75 becomes 12. Only the left margin changes; the other three are passed back
            // unchanged.
            layoutParams.setMargins((int) getResources().getDimension(padding), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            // Setting the params commits both the size and the margin changes and requests a new
            // layout.
            pickupImageView.setLayoutParams(layoutParams);
        } else {
            pickupImageView.setImageResource(DrawableRes.pickupIcon);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void initTouchListener() {

        // Gestures are handled the same way as on the drop row: confirm on swipe up, dismiss on
        // swipe down, address click on tap.
        setOnTouchListener(new SwipeTouchListener(getContext()) {
            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                if (searchListener != null)
                    searchListener.onConfirm();
            }

            @Override
            public void onSwipeDown() {
                super.onSwipeDown();

                if (searchListener != null)
                    searchListener.onDismiss2();
            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();
                if (clickListener != null)
                    clickListener.onAddressClick();
            }
        });
    }

}
