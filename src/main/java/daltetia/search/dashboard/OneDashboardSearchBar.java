/*
 * Drives a dashboard search panel whose views (a pickup bar, a drop bar, a frequent list, an
 * add-home/add-work row, a rental control and an offline panel) are looked up once from a root
 * view in the constructor. A caller builds a UiModelInfo and passes it with a State to render.
 * render stores the model, resets the shared visibilities, then branches through WhenMappings to
 * fill and show the views for that state. The home and work click handlers read the stored model's
 * addressListener at click time and hand it a label string, so the clicks do nothing until render
 * has run once.
 */
package daltetia.search.dashboard;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.res.DrawableRes;
import com.lorvinor.customer.res.IdRes;
import com.lorvinor.customer.res.StringRes;

import daltetia.olaone.DestinationSelectionView;
import daltetia.olaone.search.dashboard.OneDashboardPickupAddressBar;
import daltetia.olaone.search.dashboard.OneOfflinePanel;
import daltetia.olaone.search.dashboard.OneSearchFrequentList;
import daltetia.search.HorizontalPackageControl;
import daltetia.utils.WayPointUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import quanolor.clicklistener.DebounceClickListener;

import yoda.utils.ValueUtils;

public final class OneDashboardSearchBar {

    static {
        // Runs once when the class loads; Companion holds no fields or methods beyond its
        // constructors.
        new Companion(null);
    }

    /**
     * Root view that every child below is found in, and whose context supplies the strings.
     */
    private final View view;
    private final OneDashboardPickupAddressBar pickupBar;
    private final DestinationSelectionView dropBar;
    private final OneSearchFrequentList frequentList;
    private final ConstraintLayout addHomeWorkLayout;
    private final TextView addHomeText;
    private final TextView addWorkText;
    private final HorizontalPackageControl rentalControl;
    /**
     * Toggled together with dropBar in Drop and Pickup_Drop, but alone in Pickup.
     */
    private final View dropContainer;
    private final OneOfflinePanel offlinePanel;
    /**
     * Typed as DebounceClickListener and attached to addHomeText, while the work text gets a plain
     * OnClickListener.
     */
    private final DebounceClickListener homeClickListener;

    private final View.OnClickListener workClickListener;
    /**
     * Resolved once at construction, whereas the work label is fetched from resources on every
     * click.
     */
    private String homeLabel;
    /**
     * Null until the first render, and replaced on each later render; the click handlers read
     * whichever model was stored last.
     */
    private UiModelInfo currentUiModel;

    private static final void onHomeClicked(OneDashboardSearchBar oneDashboardSearchBar, View it) {
        Intrinsics.checkNotNullParameter(oneDashboardSearchBar, "this$0");
        // A null model or a null listener makes the click a no-op; the model is then re-read and
        // re-checked before the call.
        if (oneDashboardSearchBar.getCurrentUiModel() != null && oneDashboardSearchBar.getCurrentUiModel().addressListener != null) {
            UiModelInfo currentUiModel = oneDashboardSearchBar.getCurrentUiModel();
            OnAddressSelectedListener onAddressSelectedListener;
            if (currentUiModel != null && (onAddressSelectedListener = currentUiModel.addressListener) != null) {
                onAddressSelectedListener.onAddressSelected(oneDashboardSearchBar.homeLabel);
            }
        }
    }

    private static final void onWorkClicked(OneDashboardSearchBar oneDashboardSearchBar, View it) {
        Intrinsics.checkNotNullParameter(oneDashboardSearchBar, "this$0");
        if (oneDashboardSearchBar.getCurrentUiModel() != null && oneDashboardSearchBar.getCurrentUiModel().addressListener != null) {
            UiModelInfo currentUiModel = oneDashboardSearchBar.getCurrentUiModel();
            OnAddressSelectedListener onAddressSelectedListener;
            if (currentUiModel != null && (onAddressSelectedListener = currentUiModel.addressListener) != null) {
                // The work label is looked up through the root view's context at click time, not
                // cached like homeLabel.
                onAddressSelectedListener.onAddressSelected(oneDashboardSearchBar.getView().getContext().getString(StringRes.work));
            }
        }
    }

    public OneDashboardSearchBar(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.view = view;

        // Both listeners must exist before the add-home and add-work texts register them below.
        homeClickListener = new HomeClickListener(this);
        workClickListener = v -> onWorkClicked(OneDashboardSearchBar.this, v);

        View pickup = this.view.findViewById(IdRes.pickup);
        // Each lookup throws at once if the id is absent from the view, and each cast fails if the
        // view under that id has another type.
        Intrinsics.checkNotNullExpressionValue(pickup, "view.findViewById(R.id.pickup)");
        this.pickupBar = (OneDashboardPickupAddressBar)pickup;
        View drop_bar = this.view.findViewById(IdRes.drop_bar);
        Intrinsics.checkNotNullExpressionValue(drop_bar, "view.findViewById(R.id.drop_bar)");
        this.dropBar = (DestinationSelectionView) drop_bar;
        View listView = this.view.findViewById(IdRes.frequent_list);
        Intrinsics.checkNotNullExpressionValue(listView, "view.findViewById(R.id.frequent_list)");
        this.frequentList = (OneSearchFrequentList) listView;
        View findViewById = this.view.findViewById(IdRes.add_home_add_work);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.add_home_add_work)");
        this.addHomeWorkLayout = (ConstraintLayout) findViewById;
        View findViewById2 = this.view.findViewById(IdRes.add_home_text);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.add_home_text)");
        this.addHomeText = (TextView) findViewById2;
        View findViewById3 = this.view.findViewById(IdRes.add_work_text);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.add_work_text)");
        this.addWorkText = (TextView) findViewById3;
        this.addHomeText.setOnClickListener(this.homeClickListener);
        this.addWorkText.setOnClickListener(this.workClickListener);
        View findViewById4 = this.view.findViewById(IdRes.rental);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.rental)");
        this.rentalControl = (HorizontalPackageControl) findViewById4;
        View findViewById5 = this.view.findViewById(IdRes.drop_container);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.drop_container)");
        this.dropContainer = findViewById5;
        View findViewById6 = this.view.findViewById(IdRes.offline);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.offline)");
        this.offlinePanel = (OneOfflinePanel) findViewById6;
        // Later passed to addressListener by the home click.
        this.homeLabel = view.getContext().getString(StringRes.home);
        int one_icr_search = DrawableRes.one_icr_search;
        String string = view.getContext().getString(StringRes.search_destination);
        Intrinsics.checkNotNullExpressionValue(string, "view.context.getString(R.string.search_destination)");
        // Seeds the drop bar with the search icon and hint text before any render runs.
        this.dropBar.setDrop(one_icr_search, string, true);
    }

    /**
     * Returns null before the first render.
     */
    public final UiModelInfo getCurrentUiModel() {
        return this.currentUiModel;
    }

    public final View getView() {
        return this.view;
    }

    public final void setSeparator(int separator) {
        // The same int goes to both bars, as a separator on the pickup bar and as a separator
        // visibility on the drop bar.
        this.pickupBar.setSeparator(separator);
        this.dropBar.setSeparatorVisibility(separator);
    }

    /**
     * Stores the model before branching, so the click handlers use this call's addressListener.
     * Case labels come from WhenMappings: 1 Pickup, 2 Drop, 3 Pickup_Drop, 4 Error, 5 Rental, 6
     * Offline. pickupBar is shown before branching and hidden again only by Drop. rentalControl
     * and offlinePanel are hidden before branching and shown again only by Rental or Offline.
     */
    public final void render(State state, UiModelInfo uiModelInfo) {
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(uiModelInfo, "uiModelInfo");
        this.currentUiModel = uiModelInfo;
        this.rentalControl.setVisibility(View.GONE);
        this.offlinePanel.setVisibility(View.GONE);
        this.pickupBar.setVisibility(View.VISIBLE);
        // A State ordinal is translated to a case label; for example Rental has ordinal 3,
        // mapping[3] is 5, so case 5 runs. An ordinal with no mapping gives 0, which matches no
        // case, so only the resets above take effect.
        switch (WhenMappings.$EnumSwitchMapping$0[state.ordinal()]) {
            case 1:
                UiModelInfo.AddressUiModel addressUiModel = uiModelInfo.pickupInfo;
                // A null pickupInfo skips all pickup setup, but dropContainer is still hidden
                // below.
                if (addressUiModel != null) {
                    OneDashboardPickupAddressBar oneDashboardPickupAddressBar = this.pickupBar;
                    // Inside this non-null check, every "== null ? null :" ternary takes its value
                    // arm. The bar is enabled when isTrue of the disabled flag is false.
                    oneDashboardPickupAddressBar.setEnabled(!ValueUtils.isTrue(addressUiModel == null ? null : Boolean.valueOf(addressUiModel.isDisabled())));
                    // Pickup updates the text through updatePickupText, whereas Pickup_Drop,
                    // Rental, Offline and Error write the bar's fields directly.
                    this.pickupBar.updatePickupText(addressUiModel == null ? null : addressUiModel.name, addressUiModel == null ? null : addressUiModel.address);
                    this.pickupBar.setCallback(addressUiModel == null ? null : addressUiModel.callback);
                    // areEqual against true shows the star only when the flag is true.
                    this.pickupBar.setFavouriteVisible(Intrinsics.areEqual(addressUiModel == null ? null : Boolean.valueOf(addressUiModel.favourite), true) ? View.VISIBLE : View.GONE);
                    if (addressUiModel != null) {
                        this.pickupBar.setAsFavourite(addressUiModel.asFavourite);
                    }
                    this.pickupBar.setFavouriteCallback(addressUiModel == null ? null : addressUiModel.favouriteCallback);
                    if (addressUiModel != null) {
                        boolean pickupSnapped = addressUiModel.isPickupSnapped();
                        this.pickupBar.setAsSnapped(pickupSnapped);
                    }
                    OneDashboardPickupAddressBar oneDashboardPickupAddressBar6 = this.pickupBar;
                    UiModelInfo.AddressUiModel addressUiModel2 = uiModelInfo.pickupInfo;
                    // Re-reads uiModelInfo.pickupInfo, which is the same object as addressUiModel
                    // because nothing reassigns it in between.
                    oneDashboardPickupAddressBar6.setAsZone(addressUiModel2 == null ? null : addressUiModel2.getLocationInfo());
                    if (addressUiModel != null) {
                        this.pickupBar.setSnapToRoadPoint(addressUiModel.snapToRoadPoint);
                    }
                    UiModelInfo.AddressUiModel addressUiModel3 = uiModelInfo.pickupInfo;
                    if (addressUiModel3 != null) {
                        this.pickupBar.setWalkingAnimation(addressUiModel3.walkingAnimation);
                    }
                    UiModelInfo.AddressUiModel addressUiModel4 = uiModelInfo.pickupInfo;
                    // The pickup image is set only when walking animation is off. For example,
                    // walkingAnimation true gives setWalkingAnimation(true) and skips
                    // setPickupImage.
                    if (!ValueUtils.isTrue(addressUiModel4 == null ? null : Boolean.valueOf(addressUiModel4.walkingAnimation))) {
                        UiModelInfo.AddressUiModel addressUiModel5 = uiModelInfo.pickupInfo;
                        if (addressUiModel5 != null) {
                            this.pickupBar.setPickupImage(addressUiModel5.pickupImage);
                        }
                    }
                }
                // Only the container is hidden here; dropBar keeps whatever visibility an earlier
                // render gave it.
                this.dropContainer.setVisibility(View.GONE);
                return;
            case 2:
                // Drop is the only state that hides the pickup bar.
                this.pickupBar.setVisibility(View.GONE);
                // This local is declared under case 2 but also reused by case 3, whose condition
                // assigns it.
                UiModelInfo.AddressUiModel addressUiModel6 = uiModelInfo.dropInfo;
                if (addressUiModel6 != null) {
                    this.dropContainer.setVisibility(View.VISIBLE);
                    this.dropBar.setVisibility(View.VISIBLE);
                    DestinationSelectionView destinationSelectionView = this.dropBar;
                    // As in Pickup, the null ternaries inside this check always take the value
                    // arm.
                    destinationSelectionView.setEnabled(!ValueUtils.isTrue(addressUiModel6 == null ? null : Boolean.valueOf(addressUiModel6.isDisabled())));
                    this.dropBar.setCallback(addressUiModel6 == null ? null : addressUiModel6.callback);
                } else {
                    this.dropContainer.setVisibility(View.GONE);
                    this.dropBar.setVisibility(View.GONE);
                }
                // The frequent info is handed over even when it is null or empty, before
                // visibility is decided.
                this.frequentList.setFrequentInfo(uiModelInfo.frequentInfo);
                OneSearchFrequentList.FrequentInfo frequentInfo = uiModelInfo.frequentInfo;
                // A non-empty frequent list takes precedence over the add-home/add-work row. For
                // example, empty items with showHomeLayout true hide the list and show the row,
                // while non-empty items show the list and hide the row whatever showHomeLayout is.
                if (frequentInfo != null && WayPointUtils.isNotEmpty(frequentInfo == null ? null : frequentInfo.getItems())) {
                    this.frequentList.setVisibility(View.VISIBLE);
                    this.addHomeWorkLayout.setVisibility(View.GONE);
                    return;
                }
                this.frequentList.setVisibility(View.GONE);
                if (uiModelInfo.showHomeLayout) {
                    this.addHomeWorkLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    this.addHomeWorkLayout.setVisibility(View.GONE);
                    return;
                }
            case 3:
                UiModelInfo.AddressUiModel addressUiModel7 = uiModelInfo.pickupInfo;
                if (addressUiModel7 != null) {
                    OneDashboardPickupAddressBar oneDashboardPickupAddressBar2 = this.pickupBar;
                    oneDashboardPickupAddressBar2.setEnabled(!ValueUtils.isTrue(addressUiModel7 == null ? null : Boolean.valueOf(addressUiModel7.isDisabled())));
                    // Unlike Pickup, this state writes name and address straight into the bar's
                    // fields, and leaves snap-to-road, walking animation and pickup image
                    // untouched.
                    this.pickupBar.pickupName = addressUiModel7 == null ? null : addressUiModel7.name;
                    this.pickupBar.pickupAddress = addressUiModel7 == null ? null : addressUiModel7.address;
                    this.pickupBar.setCallback(addressUiModel7 == null ? null : addressUiModel7.callback);
                    this.pickupBar.setFavouriteVisible(Intrinsics.areEqual(addressUiModel7 == null ? null : Boolean.valueOf(addressUiModel7.favourite), true) ? View.VISIBLE : View.GONE);
                    if (addressUiModel7 != null) {
                        this.pickupBar.setAsFavourite(addressUiModel7.asFavourite);
                    }
                    this.pickupBar.setFavouriteCallback(addressUiModel7 == null ? null : addressUiModel7.favouriteCallback);
                    if (addressUiModel7 != null) {
                        boolean pickupSnapped = addressUiModel7.isPickupSnapped();
                        this.pickupBar.setAsSnapped(pickupSnapped);
                    }
                    OneDashboardPickupAddressBar oneDashboardPickupAddressBar3 = this.pickupBar;
                    UiModelInfo.AddressUiModel addressUiModel8 = uiModelInfo.pickupInfo;
                    oneDashboardPickupAddressBar3.setAsZone(addressUiModel8 == null ? null : addressUiModel8.getLocationInfo());
                }
                // The drop bar appears only when the model is snapped and dropInfo is non-null.
                // Because && short-circuits, the assignment runs only when isSnapped is true, and
                // the else branch never reads the variable.
                if (uiModelInfo.isSnapped() && (addressUiModel6 = uiModelInfo.dropInfo) != null) {
                    this.dropContainer.setVisibility(View.VISIBLE);
                    this.dropBar.setVisibility(View.VISIBLE);
                    DestinationSelectionView destinationSelectionView2 = this.dropBar;
                    destinationSelectionView2.setEnabled(!ValueUtils.isTrue(addressUiModel6 == null ? null : Boolean.valueOf(addressUiModel6.isDisabled())));
                    this.dropBar.setCallback(addressUiModel6 == null ? null : addressUiModel6.callback);
                } else {
                    this.dropContainer.setVisibility(View.GONE);
                    this.dropBar.setVisibility(View.GONE);
                }
                OneSearchFrequentList.FrequentInfo frequentInfo2 = uiModelInfo.frequentInfo;
                // When items are present, the drop separator is forced visible and the list is
                // filled and shown. Here setFrequentInfo runs only in that case, unlike Drop,
                // which always calls it.
                if (frequentInfo2 != null && WayPointUtils.isNotEmpty(frequentInfo2 == null ? null : frequentInfo2.getItems())) {
                    this.dropBar.setSeparatorVisibility(View.VISIBLE);
                    this.frequentList.setVisibility(View.VISIBLE);
                    this.frequentList.setFrequentInfo(uiModelInfo.frequentInfo);
                    return;
                }
                return;
            case 5:
                UiModelInfo.AddressUiModel addressUiModel9 = uiModelInfo.pickupInfo;
                if (addressUiModel9 != null) {
                    OneDashboardPickupAddressBar oneDashboardPickupAddressBar4 = this.pickupBar;
                    // Pickup setup here stops at the favourite callback; snap, zone and image
                    // settings are not touched in Rental.
                    oneDashboardPickupAddressBar4.setEnabled(!ValueUtils.isTrue(addressUiModel9 == null ? null : Boolean.valueOf(addressUiModel9.isDisabled())));
                    this.pickupBar.pickupName = addressUiModel9 == null ? null : addressUiModel9.name;
                    this.pickupBar.pickupAddress = addressUiModel9 == null ? null : addressUiModel9.address;
                    this.pickupBar.setCallback(addressUiModel9 == null ? null : addressUiModel9.callback);
                    this.pickupBar.setFavouriteVisible(Intrinsics.areEqual(addressUiModel9 == null ? null : Boolean.valueOf(addressUiModel9.favourite), true) ? View.VISIBLE : View.GONE);
                    if (addressUiModel9 != null) {
                        this.pickupBar.setAsFavourite(addressUiModel9.asFavourite);
                    }
                    this.pickupBar.setFavouriteCallback(addressUiModel9 == null ? null : addressUiModel9.favouriteCallback);
                }
                // Only the presence of rentalInfo is checked; its contents are not passed to
                // rentalControl here.
                if (uiModelInfo.getRentalInfo() != null) {
                    this.rentalControl.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 6:
                UiModelInfo.AddressUiModel addressUiModel10 = uiModelInfo.pickupInfo;
                if (addressUiModel10 != null) {
                    OneDashboardPickupAddressBar oneDashboardPickupAddressBar5 = this.pickupBar;
                    // Offline disables the pickup bar whatever the disabled flag says, and updates
                    // only the address.
                    oneDashboardPickupAddressBar5.setEnabled(false);
                    this.pickupBar.pickupAddress = addressUiModel10 == null ? null : addressUiModel10.address;
                }
                // offlineInfo is passed even when null, and the panel is shown in every Offline
                // render.
                this.offlinePanel.setUiModel(uiModelInfo.getOfflineInfo());
                this.offlinePanel.setVisibility(View.VISIBLE);
                return;
            case 4:
                UiModelInfo.AddressUiModel addressUiModel11 = uiModelInfo.pickupInfo;
                if (addressUiModel11 != null) {
                    OneDashboardPickupAddressBar oneDashboardPickupAddressBar7 = this.pickupBar;
                    oneDashboardPickupAddressBar7.setEnabled(!ValueUtils.isTrue(addressUiModel11 == null ? null : Boolean.valueOf(addressUiModel11.isDisabled())));
                    this.pickupBar.pickupAddress = addressUiModel11 == null ? null : addressUiModel11.address;
                    this.pickupBar.setCallback(addressUiModel11 == null ? null : addressUiModel11.callback);
                    // 8 is the value of View.GONE, so Error always hides the favourite star; the
                    // pickup name is not updated in this state.
                    this.pickupBar.setFavouriteVisible(8);
                    return;
                }
                return;
            default:
        }
    }

    // Forwards a click on the "add home" text to the home handler.
    public static void dispatchHomeClick(OneDashboardSearchBar bar, View view) {
        onHomeClicked(bar, view);
    }

    public static final class Companion { private Companion() { }

        /**
         * Delegates to the private constructor and ignores the marker, so the static initializer
         * can pass null.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Declaration order differs from the case labels in render: Rental is ordinal 3 but case 5,
     * and Error is ordinal 4 and case 4.
     */
    public enum State {
        Pickup,
        Drop,
        Pickup_Drop,
        Rental,
        Error,
        Offline
    }

    public interface OnAddressSelectedListener {
        /**
         * Receives homeLabel from the home click or the resource string for work from the work
         * click.
         */
        void onAddressSelected(String address);
    }

    public interface OnCallbackListener {
        /**
         * Supplied per address as AddressUiModel.callback and passed to the pickup or drop bar's
         * setCallback.
         */
        void onCallback();
    }

    /** The add-home click, debounced through the shared gate (see onHomeClicked). */
    private static final class HomeClickListener implements DebounceClickListener {
        /**
         * Holds the search bar for as long as this listener stays registered on addHomeText.
         */
        private final OneDashboardSearchBar searchBar;

        HomeClickListener(OneDashboardSearchBar searchBar) {
            this.searchBar = searchBar;
        }

        @Override
        public void deBounceOnClick(View v) {
            // Goes through the same handler as dispatchHomeClick.
            onHomeClicked(searchBar, v);
        }
    }

    public interface OnFavouriteClickListener {
        /**
         * Supplied as AddressUiModel.favouriteCallback and handed to the pickup bar in Pickup,
         * Pickup_Drop and Rental.
         */
        void onFavouriteClick();
    }

    public  static final class UiModelInfo {
        /**
         * Read by every state except Drop; a null value skips that state's pickup setup.
         */
        public AddressUiModel pickupInfo;
        /**
         * Read only by Drop and Pickup_Drop.
         */
        public AddressUiModel dropInfo;
        public OneSearchFrequentList.FrequentInfo frequentInfo;
        /**
         * Consulted only in Drop, and only when the frequent list has no items.
         */
        public boolean showHomeLayout;
        /**
         * Read at click time rather than at render, so it must be set before the user taps home or
         * work.
         */
        public OnAddressSelectedListener addressListener;
        /**
         * render checks this only for null in the Rental state.
         */
        private HorizontalPackageControl.UiModel rentalInfo;
        /**
         * In Pickup_Drop, the drop bar is shown only when this flag is true.
         */
        private boolean snapped;
        /**
         * Passed as is to offlinePanel in the Offline state.
         */
        private OneOfflinePanel.OfflineUiModel offlineInfo;

        public final OneOfflinePanel.OfflineUiModel getOfflineInfo() {
            return this.offlineInfo;
        }

        public final HorizontalPackageControl.UiModel getRentalInfo() {
            return this.rentalInfo;
        }

        public final boolean isSnapped() {
            return this.snapped;
        }

       public static final class AddressUiModel {
        public String name;
        public String address;
        public boolean asFavourite;
        /**
         * render enables a bar when isTrue of this flag is false; Offline ignores it and always
         * disables.
         */
        private boolean disabled;
        /**
         * Controls whether the star is visible, while asFavourite is a separate value passed to
         * setAsFavourite.
         */
        public boolean favourite;
        public OnFavouriteClickListener favouriteCallback;
        public OnCallbackListener callback;
        public boolean snapToRoadPoint;
        private boolean pickupSnapped;
        private LocationInfo locationInfo;
        public boolean walkingAnimation;
        /**
         * Applied only in Pickup, and only while walkingAnimation is false.
         */
        public boolean pickupImage;

        public final boolean isDisabled() {
            return this.disabled;
        }

        public final LocationInfo getLocationInfo() {
            return this.locationInfo;
        }

        public final boolean isPickupSnapped() {
            return this.pickupSnapped;
        }
    }

        /**
         * Passed whole to setAsZone in Pickup and Pickup_Drop; its fields are not read in this
         * class.
         */
        public static final class LocationInfo {
            public int zoneId;
            public String address;
            public String name;
        }
    }

    // Maps State ordinals to the case labels used in render.
    public static final class WhenMappings {
        /**
         * Indexed by State.ordinal(); each entry holds the case label that render switches on.
         */
        public static final int[] $EnumSwitchMapping$0;

        static {
            // Sized from State.values(), so a State added without a line here maps to 0 and
            // reaches render's default branch.
            int[] mapping = new int[State.values().length];
            mapping[State.Pickup.ordinal()] = 1;
            mapping[State.Drop.ordinal()] = 2;
            mapping[State.Pickup_Drop.ordinal()] = 3;
            mapping[State.Error.ordinal()] = 4;
            // Rental's entry is 5 although its ordinal is 3, so this table, not the enum order,
            // decides which case runs.
            mapping[State.Rental.ordinal()] = 5;
            mapping[State.Offline.ordinal()] = 6;
            $EnumSwitchMapping$0 = mapping;
        }
    }
}
