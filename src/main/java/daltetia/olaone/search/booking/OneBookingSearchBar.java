/*
 * Wires up a booking search bar from a root view that is passed in, and shows either a pickup row
 * alone or a pickup row above a drop row. The constructor looks up the two address bars, two
 * separators and the note views once. setViewState stores the UiModelInfo and pushes address,
 * enabled state, connector and separator visibility into the bars. setSwipeEnabled later reads
 * that stored model to attach each row's click listener and the swipe listener, so it has no
 * effect until setViewState has run at least once.
 */
package daltetia.olaone.search.booking;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;

import daltetia.olaone.search.booking.OneBookingSearchBar.UiModelInfo.AddressInfo;
import daltetia.search.SearchListener;

public final class OneBookingSearchBar {
    private final View view;
    private final SearchListener swipeListener;
    private final OneBookingPickupAddressBar pickupBar;
    private final OneBookingDropAddressBar dropBar;
    private final View partialLengthSeparator;
    private final View fullLengthSeparator;
    private final View noteOverlay;
    private final AppCompatTextView noteText;
    /**
     * Model from the latest setViewState call. It stays null until then, and setSwipeEnabled
     * relies on it to know which rows exist and which listeners to attach.
     */
    private UiModelInfo lastUiModelInfo;

    /**
     * All child lookups happen here once. The casts assume the ids resolve to those bar and text
     * view types in the given layout.
     */
    public OneBookingSearchBar(View view, SearchListener swipeListener) {
        this.view = view;
        this.swipeListener = swipeListener;
        this.pickupBar = (OneBookingPickupAddressBar) view.findViewById(R.id.pickup);
        this.dropBar = (OneBookingDropAddressBar) view.findViewById(R.id.drop);
        View findViewById = view.findViewById(R.id.partial_length_separator);
        this.partialLengthSeparator = findViewById;
        findViewById = view.findViewById(R.id.full_length_separator);
        this.fullLengthSeparator = findViewById;
        findViewById = view.findViewById(R.id.note_txt);
        this.noteText = (AppCompatTextView) findViewById;
        findViewById = view.findViewById(R.id.note_overlay);
        this.noteOverlay = findViewById;
    }

    /**
     * The model is stored before the switch, so setSwipeEnabled sees it even when neither row is
     * updated. A null state or a null uiModelInfo throws, because both the switch and the field
     * access need them.
     */
    public final void setViewState(ViewState state, UiModelInfo uiModelInfo) {
        this.lastUiModelInfo = uiModelInfo;
        switch (state) {
            case Pickup:
                AddressInfo pickup = uiModelInfo.pickup;
                // With a null pickup the pickup bar keeps whatever visibility and text it had
                // before, but the drop bar and separators are still switched below.
                if (pickup != null) {
                    this.pickupBar.setVisibility(View.VISIBLE);
                    if (pickup != null) {
                        this.pickupBar.setEnabled(!pickup.isDisabled());
                    }
                    this.pickupBar.setAddressText(pickup != null ? pickup.getAddress() : null);
                    // No drop row follows in this state, so the connector between the rows is
                    // hidden.
                    this.pickupBar.setConnectorVisibility(false);
                    AddressInfo pickup2 = uiModelInfo.pickup;
                    if (pickup2 != null) {
                        this.pickupBar.setPickupImage(pickup2.isPickupImage());
                    }
                }
                this.dropBar.setVisibility(View.GONE);
                // Pickup alone uses the full-length separator. Pickup_Drop swaps this for the
                // partial-length one.
                this.fullLengthSeparator.setVisibility(View.VISIBLE);
                this.partialLengthSeparator.setVisibility(View.GONE);
                return;
            case Pickup_Drop:
                pickup = uiModelInfo.pickup;
                if (pickup != null) {
                    this.pickupBar.setVisibility(View.VISIBLE);
                    if (pickup != null) {
                        this.pickupBar.setEnabled(!pickup.isDisabled());
                    }
                    this.pickupBar.setAddressText(pickup == null ? null : pickup.getAddress());
                    // The connector is shown here because the drop row sits under the pickup row.
                    this.pickupBar.setConnectorVisibility(true);
                    AddressInfo pickup2 = uiModelInfo.pickup;
                    if (pickup2 != null) {
                        this.pickupBar.setPickupImage(pickup2.isPickupImage());
                    }
                }
                // If drop is null, the drop bar's visibility is left untouched, so after a Pickup
                // state it stays GONE.
                if (uiModelInfo.getDrop() != null) {
                    AddressInfo drop = uiModelInfo.getDrop();
                    this.dropBar.setVisibility(View.VISIBLE);
                    if (drop != null) {
                        this.dropBar.setEnabled(!drop.isDisabled());
                    }
                    if (drop != null) {
                        String dropAddress = drop.getAddress();
                        // A null drop address skips binding, which leaves the previously bound
                        // address on the bar.
                        if (dropAddress != null) {
                            OneBookingDropAddressBar.COMPANION.bindAddress(this.dropBar, dropAddress);
                        }
                    }
                    // Unlike the address, the stops count is passed even when it is null.
                    this.dropBar.setStopsCountText(drop != null ? drop.getStopsCount() : null);
                }
                this.fullLengthSeparator.setVisibility(View.GONE);
                this.partialLengthSeparator.setVisibility(View.VISIBLE);
                return;
            // ViewState has only the two constants handled above, so this branch does nothing.
            default:
        }

    }

    /**
     * Only the root view given to the constructor is toggled here. The per-row enabled flags that
     * setViewState sets from AddressInfo.isDisabled are separate.
     */
    public final void setEnabled(boolean enabled) {
        this.view.setEnabled(enabled);
    }

    /**
     * The overlay and the text always change together, so the note is either fully shown or fully
     * gone.
     */
    public final void setNoteVisible(boolean visible) {
        this.noteOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.noteText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * When enabled is false, a null swipe listener goes to the bars while each row's click
     * listener is still attached. A row is rewired only if its AddressInfo exists in the last
     * model.
     */
    public final void setSwipeEnabled(boolean enabled) {
        OnSearchClickListener onPickupClickListener = null;
        SearchListener swipeListener = enabled ? this.swipeListener : null;
        UiModelInfo uiModelInfo = this.lastUiModelInfo;
        if (uiModelInfo != null) {
            if ((uiModelInfo == null ? null : uiModelInfo.pickup) != null) {
                OneBookingPickupAddressBar oneBookingPickupAddressBar = this.pickupBar;
                uiModelInfo = this.lastUiModelInfo;
                AddressInfo addressInfo = uiModelInfo == null ? null : uiModelInfo.pickup;
                if (addressInfo == null) {
                    onPickupClickListener = null;
                } else {
                    onPickupClickListener = addressInfo.getListener();
                }
                oneBookingPickupAddressBar.setCallbacks(onPickupClickListener, swipeListener);
            }
            uiModelInfo = this.lastUiModelInfo;
            if ((uiModelInfo == null ? null : uiModelInfo.getDrop()) != null) {
                OneBookingDropAddressBar oneBookingDropAddressBar = this.dropBar;
                uiModelInfo = this.lastUiModelInfo;
                AddressInfo addressInfo2 = uiModelInfo == null ? null : uiModelInfo.getDrop();
                // The variable reused here holds the drop row's listener, not the pickup's.
                onPickupClickListener = addressInfo2 == null ? null : addressInfo2.getListener();
                oneBookingDropAddressBar.setListeners(onPickupClickListener, swipeListener);
            }
        }
    }

    /**
     * Both rows get the same margin value.
     */
    public final void setMargin(int margin) {
        this.pickupBar.setMarginParams(margin);
        this.dropBar.setMarginParams(margin);
    }

    public final void setNoteText(String title) {
        this.noteText.setText((CharSequence) title);
    }

    /**
     * Data for one setViewState call. pickup is a public field, while drop is reached through
     * getDrop and setDrop.
     */
    public static class UiModelInfo {
        public AddressInfo pickup;
        private AddressInfo drop;
        private ExtraInfo extra;

        /**
         * Per-row data. disabled is inverted into setEnabled, and pickupImage is applied only to
         * the pickup row.
         */
        public static final class AddressInfo {
            private String address;
            private String stopsCount;
            private boolean disabled;
            private OnSearchClickListener listener;
            private boolean pickupImage;

            public final String getAddress() {
                return this.address;
            }

            public final void setStopsCount(String stopsCount) {
                this.stopsCount = stopsCount;
            }

            public final String getStopsCount() {
                return this.stopsCount;
            }

            public final boolean isDisabled() {
                return this.disabled;
            }

            public final boolean isPickupImage() {
                return this.pickupImage;
            }

            public final void setAddress(String address) {
                this.address = address;
            }

            public final OnSearchClickListener getListener() {
                return this.listener;
            }

            public final void setListener(OnSearchClickListener listener) {
                this.listener = listener;
            }

            public final void setPickupImage(boolean pickupImage) {
                this.pickupImage = pickupImage;
            }
        }

        public static final class ExtraInfo {
            private String title;
            private String subtitle;
            private ActionListener listener;

            public final String getTitle() {
                return this.title;
            }

            public final void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
            }

            public final String getSubtitle() {
                return this.subtitle;
            }

            public final void setTitle(String title) {
                this.title = title;
            }

            public final ActionListener getListener() {
                return this.listener;
            }

            public final void setListener(ActionListener listener) {
                this.listener = listener;
            }
        }

        public final AddressInfo getDrop() {
            return this.drop;
        }

        public ExtraInfo getExtra() {
            return this.extra;
        }

        public final void setDrop(AddressInfo addressInfo) {
            this.drop = addressInfo;
        }

        public void setExtra(ExtraInfo extraInfo) {
            this.extra = extraInfo;
        }
    }

    public interface ActionListener {
        void onAction();

        void onPositionChanged(int i);
    }

    public interface OnSearchClickListener {
        void onClick();
    }

    public enum State {
        RideNow,
        RideLater,
        Outstation,
        NA
    }

    /**
     * Pickup shows the pickup row only. Pickup_Drop shows both rows with the connector and the
     * partial-length separator.
     */
    public enum ViewState {
        Pickup,
        Pickup_Drop
    }

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        new Companion();
    }
}
