/*
 * Drop-address row that inflates its layout into itself and shows either the chosen drop address
 * or a hint string, plus an optional stops counter. Touches on the bar become callbacks: swipe up
 * confirms, swipe down dismisses, and a single tap reports an address click. Each fires only if
 * setListeners has supplied a non-null listener for it.
 */
package daltetia.search.booking;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.daltetia.DalteTiaStrings;
import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.SwipeTouchListener;
import daltetia.search.SearchCallbacks;
import daltetia.utils.Utils;

public class BookingDropAddressBar extends BookingAddressBar {

    private AppCompatTextView addressTextView;
    private AppCompatTextView stopsCountTextView;

    private BookingSearchBar.AddressClickListener clickListener;
    private SearchCallbacks searchListener;

    public BookingDropAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createView(ViewGroup parent) {
        // With this bar as the root, the layout is attached to the bar and the bar itself is
        // returned, so findViewById searches the new children.
        View containerView = View.inflate(parent.getContext(), LayoutIds.bookingDropAddressBar, parent);
        addressTextView = (AppCompatTextView) containerView.findViewById(ViewIds.dropAddressText);
        stopsCountTextView = (AppCompatTextView) containerView.findViewById(ViewIds.stopsCountText);

        setAccessibilityDelegate(addressTextView);
        initTouchListener();
        return containerView;
    }

    public String getAddress() {
        return this.address;
    }

    public void setListeners(BookingSearchBar.AddressClickListener clickListener, SearchCallbacks searchListener) {
        this.searchListener = searchListener;
        this.clickListener = clickListener;
    }

    public void setAddressText(final String text) {

        // A valid text becomes the stored address, with a "Drop"-prefixed description and the
        // address style. Otherwise address is set to null, so getAddress reports no drop.
        if (Utils.isValidString(text)) {
            this.address = text;
            addressTextView.setText(text);
            addressTextView.setContentDescription("Drop\n" + text);
            // The style is re-applied on every call because the two branches switch the same view
            // between two text appearances.
            addressTextView.setTextAppearance(getContext(), DesignStyles.addressText);
        } else {
            // No drop yet: show the hint in its own style
            this.address = null;
            addressTextView.setText(getContext().getString(DalteTiaStrings.dropAddressHint));
            addressTextView.setContentDescription(null);
            addressTextView.setTextAppearance(getContext(), DesignStyles.addressHint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setStopsCountText(String text) {
        // Null or empty text hides the counter with GONE so it takes no space. The text is still
        // set in both cases.
        stopsCountTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        stopsCountTextView.setText(text);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void initTouchListener() {

        // The listener is attached to the whole bar, not just the text. The null checks matter
        // because BookingSearchBar passes a null search listener while disabled, which leaves taps
        // working but makes swipes do nothing.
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
