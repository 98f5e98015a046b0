/*
 * Binds a dashboard search panel that already exists in an inflated view tree. The constructor
 * looks up the pickup and drop bars, the frequent list, the rental control and the offline panel,
 * and bind pushes a UiModel into them according to a SearchBarMode. Every bind first hides the
 * rental control and the offline panel and shows the pickup bar; each mode then shows, hides or
 * configures the rest, and views a mode does not touch keep the state left by the previous bind.
 * The pickup and drop text labels report through the address callback of the most recently bound
 * model.
 */
package daltetia.search.dashboard;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.daltetia.DalteTiaStrings;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.search.HorizontalPackageControl;
import daltetia.utils.AccessibilityKt;
import daltetia.utils.Utils;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Dashboard search bar with pickup & drop info.
 */
public class DashboardSearchBar {
    /**
     * Each value selects one branch of bind.
     */
    public enum SearchBarMode {
        Pickup,
        Drop,
        Pickup_Drop,
        Rental,
        Error,
        Offline
    }

    /**
     * Receives a label string: the pickup label when the pickup text is tapped, the drop label
     * when the drop text is tapped.
     */
    public interface AddressCallback {
        void onAddressSelected(String address);
    }

    /**
     * The pickup label, resolved once in the constructor; the drop label is instead resolved on
     * each click.
     */
    private final String hint;

    public interface ClickCallback {
        void onClick();
    }

    public interface FavouriteCallback {
        void onFavouriteClick();
    }

    public static class UiModel {
        public AddressCallback addressCallback;

        public static class ZoneInfo {
            public String name;
            public int iconRes;
            public String subText;
        }

        /**
         * Drop-side info is read only for disabled, name and clickCallback, and name becomes the
         * drop bar's text. Only Pickup mode reads snapToRoadPoint, walkingAnimation and
         * pickupImage.
         */
        public static class SearchBarInfo {
            public String name;
            public String address;
            public boolean snapped;
            public boolean favourite;
            public boolean snapToRoadPoint;
            public ZoneInfo zone;
            public boolean favouriteVisible;
            public boolean pickupImage;
            public boolean disabled;
            public ClickCallback clickCallback;
            public FavouriteCallback favouriteCallback;
            public boolean walkingAnimation;
        }

        public SearchBarInfo pickupInfo;
        public SearchBarInfo dropInfo;
        /**
         * Read only in Drop mode, and only when there are no frequent items.
         */
        public boolean showFrequentContainer;
        /**
         * Read only in Pickup_Drop mode; the drop bar shows only when this is true and dropInfo is
         * non-null.
         */
        public boolean showDrop;
        public SearchFrequentList.FrequentInfo frequentInfo;
        public HorizontalPackageControl.UiModel rentalInfo;
        public OfflinePanel.UiModel offlineInfo;
    }

    private final View rootView;
    private DashboardPickupAddressBar pickupBar;
    private DashboardDropAddressBar dropBar;
    private SearchFrequentList frequentList;
    private ConstraintLayout frequentContainer;
    private TextView pickupText;
    private TextView dropText;
    private HorizontalPackageControl rentalControl;
    private View dropContainer;
    private OfflinePanel offlinePanel;
    private UiModel uiModel;

    /**
     * The listener fields below are initialized before this constructor body runs, so the
     * listeners attached here are non-null. Every id has to resolve within root, because bind
     * dereferences these fields directly.
     */
    public DashboardSearchBar(@NonNull View root) {
        rootView = root;
        pickupBar = root.findViewById(ViewIds.pickupAddressBar);
        dropBar = root.findViewById(ViewIds.dropAddressBar);
        frequentList = root.findViewById(ViewIds.frequentList);
        frequentContainer = root.findViewById(ViewIds.frequentContainer);
        pickupText = root.findViewById(ViewIds.pickupText);
        dropText = root.findViewById(ViewIds.dropText);
        pickupText.setOnClickListener(addressClickListener);
        dropText.setOnClickListener(actionClickListener);
        rentalControl = root.findViewById(ViewIds.rentalControl);
        dropContainer = root.findViewById(ViewIds.dropContainer);
        offlinePanel = root.findViewById(ViewIds.offlinePanel);
        hint = root.getContext().getString(DalteTiaStrings.pickupTextLabel);
        AccessibilityKt.setDropAddressBarHeading(dropBar);
    }

    public View getView() {
        return rootView;
    }

    public void bind(@NonNull DashboardSearchBar.SearchBarMode mode, @NonNull UiModel model) {
        // Stored before the mode check, so the label listeners use this model's callback even when
        // no branch runs.
        this.uiModel = model;
        if (mode == null) {
            return;
        }
        rentalControl.setVisibility(View.GONE);
        offlinePanel.setVisibility(View.GONE);
        pickupBar.setVisibility(View.VISIBLE);
        switch (mode) {
            case Pickup:
                if (model != null) {
                    UiModel.SearchBarInfo pickupInfo = model.pickupInfo;
                    if (pickupInfo != null) {
                        pickupBar.setEnabled(!pickupInfo.disabled);
                        pickupBar.setAddresses(pickupInfo.name, pickupInfo.address);
                        pickupBar.setCallback(pickupInfo.clickCallback);
                        // Visibility is set before setAsFavourite and setFavouriteCallback because
                        // both act only while the icon is visible; setAsZone afterwards hides the
                        // icon again when a zone is present.
                        pickupBar.setFavouriteVisible(pickupInfo.favouriteVisible ? View.VISIBLE : View.GONE);
                        pickupBar.setAsFavourite(pickupInfo.favourite);
                        pickupBar.setFavouriteCallback(pickupInfo.favouriteCallback);
                        pickupBar.setAsSnapped(pickupInfo.snapped);
                        pickupBar.setAsZone(model.pickupInfo.zone);
                        pickupBar.setSnapToRoadPoint(pickupInfo.snapToRoadPoint);
                        pickupBar.setWalkingAnimation(model.pickupInfo.walkingAnimation);
                        // While walking, the marker image is left to setWalkingAnimation.
                        // Otherwise setPickupImage may hide or show the favourite icon depending
                        // on its first-call flag, so the model's favouriteVisible is applied again
                        // after it.
                        if (!model.pickupInfo.walkingAnimation) {
                            pickupBar.setPickupImage(model.pickupInfo.pickupImage);
                            pickupBar.setFavouriteVisible(pickupInfo.favouriteVisible ? View.VISIBLE : View.GONE);
                        }
                    }
                    dropContainer.setVisibility(View.GONE);
                }
                break;
            case Drop:
                if (model != null) {
                    pickupBar.setVisibility(View.GONE);
                    UiModel.SearchBarInfo dropInfo = model.dropInfo;
                    if (dropInfo != null) {
                        dropContainer.setVisibility(View.VISIBLE);
                        dropBar.setVisibility(View.VISIBLE);
                        dropBar.setEnabled(!dropInfo.disabled);
                        // The drop bar shows the info's name, not its address.
                        dropBar.setAddressText(dropInfo.name);
                        dropBar.setCallback(dropInfo.clickCallback);
                    } else {
                        dropContainer.setVisibility(View.GONE);
                        dropBar.setVisibility(View.GONE);
                    }
                    // Passed even when null, which clears an existing adapter's items.
                    frequentList.setFrequentInfo(model.frequentInfo);
                    if (model.frequentInfo != null && Utils.isNonEmptyList(model.frequentInfo.items)) {
                        frequentList.setVisibility(View.VISIBLE);
                        // With items present, the frequent list takes the place of the fallback
                        // frequent container.
                        dropBar.setHighlightedBackground(true);
                        frequentContainer.setVisibility(View.GONE);
                    } else {
                        frequentList.setVisibility(View.GONE);
                        dropBar.setHighlightedBackground(false);
                        if (model.showFrequentContainer) {
                            frequentContainer.setVisibility(View.VISIBLE);
                        } else {
                            frequentContainer.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case Pickup_Drop:
                if (model != null) {
                    UiModel.SearchBarInfo pickupInfo = model.pickupInfo;
                    if (pickupInfo != null) {
                        pickupBar.setEnabled(!pickupInfo.disabled);
                        // Unlike Pickup mode, the name and the address are set separately: the
                        // address animates in through the switcher, and the name is only stored.
                        pickupBar.setNameText(pickupInfo.name);
                        pickupBar.setAddressText(pickupInfo.address);
                        pickupBar.setCallback(pickupInfo.clickCallback);
                        pickupBar.setFavouriteVisible(pickupInfo.favouriteVisible ? View.VISIBLE : View.GONE);
                        pickupBar.setAsFavourite(pickupInfo.favourite);
                        pickupBar.setFavouriteCallback(pickupInfo.favouriteCallback);
                        pickupBar.setAsSnapped(pickupInfo.snapped);
                        pickupBar.setAsZone(model.pickupInfo.zone);
                    }
                    UiModel.SearchBarInfo dropInfo = model.dropInfo;
                    if (!model.showDrop || dropInfo == null) {
                        dropContainer.setVisibility(View.GONE);
                        dropBar.setVisibility(View.GONE);
                    } else {
                        dropContainer.setVisibility(View.VISIBLE);
                        dropBar.setVisibility(View.VISIBLE);
                        dropBar.setEnabled(!dropInfo.disabled);
                        dropBar.setAddressText(dropInfo.name);
                        dropBar.setCallback(dropInfo.clickCallback);
                    }

                    // Without items, the list and the separator keep whatever state an earlier
                    // bind left them in.
                    if (model.frequentInfo != null && Utils.isNonEmptyList(model.frequentInfo.items)) {
                        dropBar.setSeparatorVisibility(View.VISIBLE);
                        frequentList.setVisibility(View.VISIBLE);
                        frequentList.setFrequentInfo(model.frequentInfo);
                    }
                }
                break;

            case Rental:
                if (model != null) {
                    UiModel.SearchBarInfo pickupInfo = model.pickupInfo;
                    if (pickupInfo != null) {
                        pickupBar.setEnabled(!pickupInfo.disabled);
                        pickupBar.setNameText(pickupInfo.name);
                        pickupBar.setAddressText(pickupInfo.address);
                        pickupBar.setCallback(pickupInfo.clickCallback);
                        pickupBar.setFavouriteVisible(pickupInfo.favouriteVisible ? View.VISIBLE : View.GONE);
                        pickupBar.setAsFavourite(pickupInfo.favourite);
                        pickupBar.setFavouriteCallback(pickupInfo.favouriteCallback);
                    }
                    // Only the presence of rentalInfo matters. Its contents are not passed on.
                    if (model.rentalInfo != null) {
                        // Otherwise the control stays hidden from the reset at the top of bind;
                        // the drop and frequent views are not touched in this mode.
                        rentalControl.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case Error:
                if (model != null) {
                    UiModel.SearchBarInfo pickupInfo = model.pickupInfo;
                    if (pickupInfo != null) {
                        pickupBar.setEnabled(!pickupInfo.disabled);
                        pickupBar.setAddressText(pickupInfo.address);
                        pickupBar.setCallback(pickupInfo.clickCallback);
                        // Error mode hides the favourite icon regardless of favouriteVisible.
                        pickupBar.setFavouriteVisible(View.GONE);
                    }
                }
                break;

            case Offline:
                UiModel.SearchBarInfo pickupInfo = model.pickupInfo;
                if (pickupInfo != null) {
                    // Offline mode always disables the pickup bar, ignoring pickupInfo.disabled,
                    // and installs no click callback.
                    pickupBar.setEnabled(false);
                    pickupBar.setAddressText(pickupInfo.address);
                }
                offlinePanel.setUiModel(model.offlineInfo);
                // Shown even when offlineInfo is null; setUiModel then leaves the panel's previous
                // content in place.
                offlinePanel.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Debounced, unlike the drop label's plain listener. It reads uiModel at click time, so it
     * always uses the latest bind.
     */
    private DebounceClickListener addressClickListener = new DebounceClickListener() {
        @Override
        public void deBounceOnClick(View v) {
            if (uiModel != null && uiModel.addressCallback != null) {
                uiModel.addressCallback.onAddressSelected(hint);
            }
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (uiModel != null && uiModel.addressCallback != null) {
                uiModel.addressCallback.onAddressSelected(rootView.getContext().getString(DalteTiaStrings.dropTextLabel));
            }
        }
    };

}
