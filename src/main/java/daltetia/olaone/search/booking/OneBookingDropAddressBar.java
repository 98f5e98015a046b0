/*
 * A tappable drop-address bar for the booking search screen, with a drop address line and an
 * optional stops count. inflateView finds both text views and installs a gesture listener: taps go
 * to the OnSearchClickListener, and left or right swipes go to the SearchListener, both given
 * through setListeners. Companion.bindAddress fills the bar in one of two ways. A valid address is
 * stored and shown in the regular style; otherwise the stored address is cleared and the
 * destination prompt is shown in a clickable style.
 */
package daltetia.olaone.search.booking;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.res.IdRes;
import com.lorvinor.customer.res.LayoutRes;
import com.lorvinor.customer.res.StringRes;
import com.lorvinor.customer.res.StyleRes;

import daltetia.search.SearchListener;
import daltetia.utils.WayPointUtils;
import touch.GestureListener;

public final class OneBookingDropAddressBar extends BaseSearchAddressBar {

    /**
     * Shared instance that holds no state; bindAddress is reached through it.
     */
    public static final Companion COMPANION = new Companion();
    private AppCompatTextView addressTextView;
    private AppCompatTextView stopsCountView;
    private SearchListener searchListener;
    private OneBookingSearchBar.OnSearchClickListener searchBarCallback;

    public OneBookingDropAddressBar(Context context) {
        super(context);

    }

    public OneBookingDropAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public OneBookingDropAddressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Each callback reads its listener field when the gesture happens, so setListeners may be
     * called after inflation. A gesture that arrives while its listener is null runs only the base
     * GestureListener behaviour.
     */
    private void setupTouchListener() {
        setOnTouchListener(new GestureListener(getContext()) {
            @Override
            public void onTap() {
                super.onTap();
                if (searchBarCallback != null) {
                    searchBarCallback.onClick();
                }
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                if (searchListener != null) {
                    searchListener.onDropSwipeLeft();
                }
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                if (searchListener != null) {
                    searchListener.onDropSwipeRight();
                }
            }
        });
    }

    @Override
    protected View inflateView(ViewGroup container) {
        View inflate = ViewGroup.inflate(container == null ? null : container.getContext(), LayoutRes.one_booking_drop_address_bar, container);
        addressTextView = inflate.findViewById(IdRes.tv_drop);
        stopsCountView = inflate.findViewById(IdRes.stops_count);
        // Installed here, so gestures are handled only once inflateView has run.
        setupTouchListener();
        return inflate;
    }

    /**
     * Returns the text stored by the base class through setAddressText, which bindAddress sets to
     * the address or to null.
     */
    public final String getAddress() {
        return getAddressText();
    }

    public final void setAddress(String address) {
        super.setAddressText(address);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public final void setListeners(OneBookingSearchBar.OnSearchClickListener onSearchClickListener, SearchListener searchListener) {
        this.searchListener = searchListener;
        this.searchBarCallback = onSearchClickListener;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either value hides the count with GONE,
     * while "2 stops" makes it visible. The text is applied in both cases.
     */
    public final void setStopsCountText(String text) {
        AppCompatTextView appCompatTextView = stopsCountView;
        if (appCompatTextView != null) {
            appCompatTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
        AppCompatTextView appCompatTextView2 = stopsCountView;
        if (appCompatTextView2 != null) {
            appCompatTextView2.setText(text);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The address bar must be non-null, since it is dereferenced on both paths. The stored
         * address and the visible text are always updated together, and each branch also sets its
         * own text appearance, so moving between a valid and an invalid address also swaps the
         * style.
         */
        public final void bindAddress(OneBookingDropAddressBar oneBookingDropAddressBar, String address) {
            if (WayPointUtils.isValidAddress(address)) {
                oneBookingDropAddressBar.setAddressText(address);
                AppCompatTextView appCompatTextView = oneBookingDropAddressBar.addressTextView;
                if (appCompatTextView != null) {
                    appCompatTextView.setText(address);
                }
                AppCompatTextView appCompatTextView2 = oneBookingDropAddressBar.addressTextView;
                if (appCompatTextView2 != null) {
                    appCompatTextView2.setTextAppearance(oneBookingDropAddressBar.getContext(), StyleRes.one_body_regular_14_black_86);
                    return;
                }
                return;
            }
            oneBookingDropAddressBar.setAddressText(null);
            AppCompatTextView appCompatTextView3 = oneBookingDropAddressBar.addressTextView;
            if (appCompatTextView3 != null) {
                appCompatTextView3.setText(oneBookingDropAddressBar.getContext().getString(StringRes.enter_destination_camel));
            }
            AppCompatTextView appCompatTextView4 = oneBookingDropAddressBar.addressTextView;
            if (appCompatTextView4 != null) {
                appCompatTextView4.setTextAppearance(oneBookingDropAddressBar.getContext(), StyleRes.one_clickable_medium_14_blue_big);
            }
        }
    }

}
