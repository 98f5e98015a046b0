/*
 * Plain controller object, not a view, for an already inflated search-bar layout. The constructor
 * finds the pickup and drop bars, the two stop rows, the title and the calendar view by id under
 * rootView. updateMode stores the UiModel and arranges either the pickup-only or the
 * pickup-and-drop layout. updateListeners then wires each bar from that stored model, so it has no
 * effect until updateMode has run. setTitle and setInfoText write the same title view, so the last
 * call wins.
 */
package daltetia.search.booking;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.search.SearchCallbacks;

public class BookingSearchBar {

    private final View rootView;
    private final SearchCallbacks searchListener;

    private BookingPickupAddressBar pickupBar;
    private BookingDropAddressBar dropBar;
    private View singleStopRow;
    private View multiStopRow;
    private AppCompatTextView titleText;
    private View calendarView;
    private UiModel uiModel;

    public BookingSearchBar(@NonNull Context context, @NonNull View rootView, SearchCallbacks listener) {
        this.rootView = rootView;
        this.searchListener = listener;
        // The casts require the views with these ids to be of these classes. An id missing from
        // the layout gives null, which the later methods dereference.
        pickupBar = (BookingPickupAddressBar) rootView.findViewById(ViewIds.pickupAddressBar);
        dropBar = (BookingDropAddressBar) rootView.findViewById(ViewIds.dropAddressBar);
        multiStopRow = rootView.findViewById(ViewIds.multiStopRow);
        singleStopRow = rootView.findViewById(ViewIds.singleStopRow);
        titleText = (AppCompatTextView) rootView.findViewById(ViewIds.titleText);
        calendarView = rootView.findViewById(ViewIds.calendarView);
    }

    /**
     * Address clicks are always wired from the model. The search gesture listener is passed only
     * when enabled, so a disabled bar still takes taps while its swipes do nothing. A side whose
     * info is null is left with its earlier listeners.
     */
    public void updateListeners(boolean enabled) {
        if (uiModel != null) {
            if (uiModel.pickupInfo != null) {
                pickupBar.setListeners(uiModel.pickupInfo.clickListener, enabled ? searchListener : null);
            }

            if (uiModel.dropInfo != null) {
                dropBar.setListeners(uiModel.dropInfo.clickListener, enabled ? searchListener : null);
            }
        }
    }

    public void setEnabledState(boolean enabled) {
        // Only the root view's enabled flag changes here; setEditable is what changes the two
        // address bars.
        rootView.setEnabled(enabled);
    }

    public void setBarMargins(int margin) {
        // Both bars get the same right margin, and each requires a ConstraintLayout parent.
        pickupBar.setMarginParams(margin);
        dropBar.setMarginParams(margin);
    }

    /**
     * Sets the bar's top padding, keeping its other paddings.
     */
    public void updateTopPadding(int topPadding) {
        rootView.setPadding(rootView.getPaddingLeft(), topPadding, rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setCalendarVisible(boolean visible) {
        // The title is tied to the calendar, so hiding the calendar also hides any title or info
        // text.
        calendarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        titleText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Expanded shows the pickup-and-drop (multi-stop) row, collapsed the single-stop row, as
     * updateMode does for Pickup_Drop and Pickup.
     */
    public void setExpanded(boolean expanded) {
        singleStopRow.setVisibility(expanded ? View.GONE : View.VISIBLE);
        multiStopRow.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public void setEditable(boolean editable) {
        pickupBar.setEnabled(editable);
        dropBar.setEnabled(editable);
    }

    // The info text (a note such as the zone boundary one) is shown in the title line.
    public void setInfoText(String text) {
        // This overwrites the title, because the info text and the title share the same view.
        titleText.setText(text);
    }

    public void showInfoText(boolean show) {
        // This toggles the same title view that setCalendarVisible also controls.
        titleText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateMode(@NonNull SearchBarType barType, @NonNull UiModel uiModel) {
        // The model is stored before the null checks, so even a call that returns early changes
        // what updateListeners later reads.
        this.uiModel = uiModel;

        if (barType == null) {
            return;
        }

        switch (barType) {
            case Pickup:
                // The NonNull annotation is not enforced, so a null model still reaches this point
                // and returns after the model is stored.
                if (uiModel == null) {
                    return;
                }

                // A null pickupInfo leaves the pickup bar in its previous state, while the rows
                // below still switch.
                if (uiModel.pickupInfo != null) {
                    pickupBar.setVisibility(View.VISIBLE);
                    pickupBar.setEnabled(!uiModel.pickupInfo.disabled);
                    pickupBar.setAddressText(uiModel.pickupInfo.address);
                    // The connector is hidden in pickup-only mode and shown in pickup-and-drop
                    // mode.
                    pickupBar.setConnectorVisibility(false);
                    pickupBar.setPickupImage(uiModel.pickupInfo.showPickupIcon);
                }

                // The drop bar is hidden, not cleared. If a later Pickup_Drop call has a null
                // dropInfo, the bar stays GONE from this step, while the multi-stop row is shown.
                dropBar.setVisibility(View.GONE);

                singleStopRow.setVisibility(View.VISIBLE);
                multiStopRow.setVisibility(View.GONE);
                break;
            case Pickup_Drop:
                if (uiModel == null) {
                    return;
                }

                if (uiModel.pickupInfo != null) {
                    pickupBar.setVisibility(View.VISIBLE);
                    pickupBar.setEnabled(!uiModel.pickupInfo.disabled);
                    pickupBar.setAddressText(uiModel.pickupInfo.address);
                    pickupBar.setConnectorVisibility(true);
                    pickupBar.setPickupImage(uiModel.pickupInfo.showPickupIcon);
                }

                if (uiModel.dropInfo != null) {
                    dropBar.setVisibility(View.VISIBLE);
                    dropBar.setEnabled(!uiModel.dropInfo.disabled);
                    dropBar.setAddressText(uiModel.dropInfo.address);
                    // A null or empty stopsCountText hides the counter.
                    dropBar.setStopsCountText(uiModel.dropInfo.stopsCountText);
                }

                singleStopRow.setVisibility(View.GONE);
                multiStopRow.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Mutable holder passed to updateMode and BookingRideMode.bind. Any of its parts may be null,
     * and each consumer checks before use.
     */
    public static class UiModel {
        public RideModeInfo rideModeInfo;

        public SearchBarInfo pickupInfo;
        public SearchBarInfo dropInfo;

        public static class SearchBarInfo {
            public String address;
            public String stopsCountText;
            public boolean disabled;

            /**
             * Read only by updateListeners, not by updateMode, so changing it takes effect only on
             * the next updateListeners call.
             */
            public AddressClickListener clickListener;
            public boolean showPickupIcon;
            public boolean locationDirty;
        }

        public static class RideModeInfo {
            public String rideTime;
            public String rideDate;

            public RideModeListener callback;
        }
    }

    public interface AddressClickListener {
        void onAddressClick();
    }

    public interface RideModeListener {

        void onRideModeClicked();

        /**
         * Receives the card's measured width in pixels, once after each setRideTime is followed by
         * a layout pass.
         */
        void onWidthChanged(int width);
    }

    public enum RideType {
        /**
         * BookingRideMode.bind shows the card only for RideNow and RideLater; any other value
         * hides it.
         */
        RideNow, RideLater, Outstation, NA;
    }

    public enum SearchBarType {
        /**
         * updateMode handles both values; a null type only stores the model.
         */
        Pickup, Pickup_Drop
    }

}
