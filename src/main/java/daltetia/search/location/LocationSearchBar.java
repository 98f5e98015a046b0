/*
 * Composes a search bar from a pickup, a drop and a way-point address bar inflated from one
 * layout, and switches which of them show according to a SearchBarMode. Callers build a UiModel
 * whose nested info objects carry text, hints, flags and listeners. applyMode copies those into
 * the child bars, while setDropModel and setPickupModel refresh just one bar's address. Each of
 * these three stores the model it is given, so getUiModelInfo returns whichever was stored last.
 * The remaining methods forward focus, cross-visibility and loading calls to one bar, chosen
 * either by the method or by a string tag.
 */
package daltetia.search.location;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.search.SearchResponseModel;

import java.util.ArrayList;

/**
 * Search bar UI component for location search functionality.
 * Manages pickup, drop and way point address bars with various input modes.
 */
public class LocationSearchBar extends ConstraintLayout {

    /**
     * Compared by resetBarForTag and clearBarForTag, where any other string, dropTag included,
     * selects the drop bar; a null tag throws a NullPointerException from equals.
     */
    String pickupTag = "pickup";
    String dropTag = "drop";

    /**
     * State the search bar renders from.
     */
    public static class UiModel {
        /**
         * Read only when non-null in Pickup, PickupAndDrop and PickupAndDropReadOnly modes, but
         * Drop mode and setPickupModel dereference it directly, so those need it set.
         */
        public PickupSearchBarInfo pickupInfo;
        public DropSearchBarInfo dropInfo;
        public WayPointsSearchInfo wayPointsInfo;
        public boolean isActive;

        /**
         * zoneInfoVisible is the value applyMode passes to the pickup bar's enableEditing; enabled
         * is honoured only in Pickup mode, since PickupAndDrop forces the bar enabled.
         */
        public static class PickupSearchBarInfo {
            public String address;
            public String hint;
            public TextWatcher textWatcher;
            public boolean enabled;
            public boolean zoneInfoVisible;
            public boolean zoneIntro;
            public LocationPickupAddressBar.PickupReadOnlyClickListener readOnlyInfo;
            public LocationPickupAddressBar.PickupCrossClickListener crossClickListener;
            public LocationPickupAddressBar.PickupSearchSubmitListener editorActionListener;
        }

        /**
         * focusOnShow is passed to enableEditing in Drop and PickupAndDrop modes, while
         * ftuxVisible is applied only in PickupAndDrop mode.
         */
        public static class DropSearchBarInfo {
            public String address;
            public String hint;
            public TextWatcher textWatcher;
            public boolean focusOnShow;
            public boolean ftuxVisible;
            public boolean addWayPointsVisible;
            public LocationDropAddressBar.DropCrossClickListener crossClickListener;
            public LocationDropAddressBar.SearchSubmitListener editorActionListener;
            public LocationDropAddressBar.AddWayPointsClickListener addWayPointsClickListener;
            public LocationDropAddressBar.ReadOnlyClickListener readOnlyInfo;
        }

        /**
         * Read only by PickupAndWayPoints mode; the lists are handed to the way-point bar as the
         * same objects, so its edits, such as updateWayPoint, land in the caller's lists.
         */
        public static class WayPointsSearchInfo {
            public int maxWayPoints;
            public ArrayList<SearchResponseModel> reachedStopsPoints;
            public ArrayList<SearchResponseModel> dropStopPoints;
            public ArrayList<SearchResponseModel> wayPoints;
            public LocationWayPointsAddressBar.AddDropClickListener addDropClickListener;
            public LocationWayPointsAddressBar.DeleteDropClickListener deleteDropClickListener;
            public LocationWayPointsAddressBar.SwapDropsClickListener swapDropsClickListener;
            public LocationWayPointsAddressBar.SwapAnimationListener swapAnimationListener;
        }
    }

    private ConstraintLayout container;
    private LocationPickupAddressBar pickupAddressBar;
    private LocationDropAddressBar dropAddressBar;
    private LocationWayPointsAddressBar wayPointsAddressBar;
    /**
     * The last model given to setDropModel, setPickupModel or applyMode; null until one of them
     * runs.
     */
    private UiModel uiModel;

    /**
     * applyMode and applyModeVisibility branch on these values; only applyMode handles
     * PickupAndWayPoints.
     */
    public enum SearchBarMode {
        Pickup, Drop, PickupAndDrop, PickupAndDropReadOnly, PickupAndWayPoints
    }

    public LocationSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews(context);
    }

    /**
     * The layout is inflated with this view as its root, so the lookups search its new children;
     * the casts throw a ClassCastException if the layout maps these ids to other view types.
     */
    private void inflateViews(Context context) {
        View root = inflate(context, LayoutIds.locationSearchBar, this);

        container = (ConstraintLayout) root.findViewById(ViewIds.searchBarContainer);
        pickupAddressBar = (LocationPickupAddressBar) root.findViewById(ViewIds.pickupAddressBar);
        dropAddressBar = (LocationDropAddressBar) root.findViewById(ViewIds.dropAddressBar);
        wayPointsAddressBar = (LocationWayPointsAddressBar) root.findViewById(ViewIds.wayPointsAddressBar);
    }

    public String getDropText() {
        return dropAddressBar.getAddress();
    }

    public LocationDropAddressBar getLocationDropAddressBar() {
        return dropAddressBar;
    }

    public LocationPickupAddressBar getLocationPickupAddressBar() {
        return pickupAddressBar;
    }

    /**
     * Gets the pickup location text.
     * 
     * @return the pickup location text
     */
    public String getPickupText() {
        return pickupAddressBar.getAddress();
    }

    public UiModel getUiModelInfo() {
        return uiModel;
    }

    /**
     * Gets the way points address bar component.
     * 
     * @return the way points address bar
     */
    public LocationWayPointsAddressBar getWayPointsAddressBar() {
        return wayPointsAddressBar;
    }

    /**
     * Delegates only to updateCrossVisibility on the drop bar.
     */
    public void resetDropBar() {
        dropAddressBar.updateCrossVisibility();
    }

    /**
     * Applies to the pickup bar when the tag equals the pickup tag, otherwise to the drop bar.
     * 
     * @param tag the tag indicating which bar to use
     */
    public void resetBarForTag(String tag) {
        if (tag.equals(pickupTag)) {
            pickupAddressBar.updateCrossVisibility();
        } else {
            dropAddressBar.updateCrossVisibility();
        }
    }

    public void resetPickupBar() {
        pickupAddressBar.updateCrossVisibility();
    }

    /**
     * Marks the drop address bar as focused and the pickup bar as not focused.
     */
    public void showDropBar() {
        // Both bars are set on each call, so exactly one ends up focused whatever state they had
        // before.
        pickupAddressBar.setFocusedState(false);
        dropAddressBar.setFocusedState(true);
    }

    /**
     * Marks the pickup address bar as focused and the drop bar as not focused.
     */
    public void showPickupBar() {
        pickupAddressBar.setFocusedState(true);
        dropAddressBar.setFocusedState(false);
    }

    /**
     * Stores the UI model and shows its drop address.
     * 
     * @param uiModel the UI model containing search bar information
     * @param reset passed on to the drop bar's enableEditing
     */
    public void setDropModel(UiModel uiModel, boolean reset) {
        // dropInfo must be non-null here, because its address is read without a check.
        this.uiModel = uiModel;
        dropAddressBar.setAddressText(uiModel.dropInfo.address);
        dropAddressBar.enableEditing(reset);
    }

    /**
     * Stores the UI model, shows its pickup address and the pickup cross.
     * 
     * @param uiModel the UI model containing search bar information
     * @param isShowingSearchLoader not used
     */
    public void setPickupModel(UiModel uiModel, boolean isShowingSearchLoader) {
        // pickupInfo must be non-null here; the cross is forced visible whatever address is shown.
        this.uiModel = uiModel;
        pickupAddressBar.setAddressText(uiModel.pickupInfo.address);
        pickupAddressBar.setSearchCrossVisibility(View.VISIBLE);
    }

    /**
     * Stores the model first, then configures the bars for the mode. Each case writes only the
     * bars and fields it names, so settings left by an earlier call persist. For example,
     * PickupAndDropReadOnly sets no listener or text watcher, so the ones from a previous
     * PickupAndDrop call stay attached.
     */
    public void applyMode(@NonNull SearchBarMode mode, @NonNull UiModel uiModel) {
        this.uiModel = uiModel;
        switch (mode) {
            case Pickup: {
                container.setVisibility(VISIBLE);
                dropAddressBar.setVisibility(GONE);
                wayPointsAddressBar.setVisibility(GONE);

                // With a null pickupInfo the pickup bar keeps whatever visibility and content it
                // had before.
                if (uiModel.pickupInfo != null) {
                    pickupAddressBar.setAddressText(uiModel.pickupInfo.address);
                    pickupAddressBar.setHint(uiModel.pickupInfo.hint);
                    pickupAddressBar.setTextWatcher(uiModel.pickupInfo.textWatcher);
                    // Unlike PickupAndDrop, which forces true, this mode takes the enabled flag
                    // from the model.
                    pickupAddressBar.setEnabled(uiModel.pickupInfo.enabled);
                    pickupAddressBar.setReadOnlyInfo(uiModel.pickupInfo.readOnlyInfo);
                    pickupAddressBar.setOnCrossClickListener(uiModel.pickupInfo.crossClickListener);
                    pickupAddressBar.setEditorActionListener(uiModel.pickupInfo.editorActionListener);
                    pickupAddressBar.setVisibility(VISIBLE);
                    pickupAddressBar.setConnectorVisibility(GONE);
                    // The pickup bar's enableEditing receives zoneInfoVisible as its argument.
                    pickupAddressBar.enableEditing(uiModel.pickupInfo.zoneInfoVisible);
                    pickupAddressBar.setSeparatorVisibility(false);
                    // zoneIntro is applied only in this mode.
                    pickupAddressBar.setIsZoneIntro(uiModel.pickupInfo.zoneIntro);
                }
                break;
            }

            case PickupAndDrop: {
                container.setVisibility(VISIBLE);
                dropAddressBar.setVisibility(VISIBLE);
                wayPointsAddressBar.setVisibility(GONE);

                if (uiModel.pickupInfo != null) {
                    pickupAddressBar.setAddressText(uiModel.pickupInfo.address);
                    pickupAddressBar.setHint(uiModel.pickupInfo.hint);
                    pickupAddressBar.setOnCrossClickListener(uiModel.pickupInfo.crossClickListener);
                    // Enabled is forced here, ignoring pickupInfo.enabled.
                    pickupAddressBar.setEnabled(true);
                    pickupAddressBar.setTextWatcher(uiModel.pickupInfo.textWatcher);
                    pickupAddressBar.setVisibility(View.VISIBLE);
                    // Both bars show their connectors in the two-bar modes, and the pickup
                    // separator is turned on below.
                    pickupAddressBar.setConnectorVisibility(View.VISIBLE);
                    pickupAddressBar.setReadOnlyInfo(uiModel.pickupInfo.readOnlyInfo);
                    pickupAddressBar.setEditorActionListener(uiModel.pickupInfo.editorActionListener);
                    pickupAddressBar.enableEditing(uiModel.pickupInfo.zoneInfoVisible);
                    pickupAddressBar.setSeparatorVisibility(true);
                }

                if (uiModel.dropInfo != null) {
                    dropAddressBar.setAddressText(uiModel.dropInfo.address);
                    dropAddressBar.setHint(uiModel.dropInfo.hint);
                    dropAddressBar.setOnCrossClickListener(uiModel.dropInfo.crossClickListener);
                    dropAddressBar.setEnabled(true);
                    dropAddressBar.setVisibility(View.VISIBLE);
                    dropAddressBar.setConnectorVisibility(View.VISIBLE);
                    dropAddressBar.setReadOnlyInfo(uiModel.dropInfo.readOnlyInfo);
                    dropAddressBar.setEditorActionListener(uiModel.dropInfo.editorActionListener);
                    dropAddressBar.setTextWatcher(uiModel.dropInfo.textWatcher);
                    dropAddressBar.enableEditing(uiModel.dropInfo.focusOnShow);
                    // Drop mode also sets the add-way-points view, but only this mode applies the
                    // FTUX indicator.
                    dropAddressBar.setAddWayPointsView(uiModel.dropInfo.addWayPointsVisible);
                    dropAddressBar.setFTUXIndicatorView(uiModel.dropInfo.ftuxVisible);
                    dropAddressBar.setOnAddWayPointsClickListener(uiModel.dropInfo.addWayPointsClickListener);

                }
                break;
            }

            case Drop: {
                container.setVisibility(VISIBLE);
                pickupAddressBar.setVisibility(GONE);
                dropAddressBar.setVisibility(VISIBLE);
                wayPointsAddressBar.setVisibility(GONE);

                // This read happens even though the pickup bar is hidden, so a model used in Drop
                // mode must carry a non-null pickupInfo.
                pickupAddressBar.setReadOnlyInfo(uiModel.pickupInfo.readOnlyInfo);
                pickupAddressBar.setSeparatorVisibility(false);
                pickupAddressBar.setConnectorVisibility(View.GONE);

                if (uiModel.dropInfo != null) {
                    dropAddressBar.setAddressText(uiModel.dropInfo.address);
                    dropAddressBar.setHint(uiModel.dropInfo.hint);
                    dropAddressBar.setOnCrossClickListener(uiModel.dropInfo.crossClickListener);
                    dropAddressBar.setEnabled(true);
                    dropAddressBar.setVisibility(View.VISIBLE);
                    // The drop connector is hidden here, whereas PickupAndDrop and
                    // PickupAndDropReadOnly show it.
                    dropAddressBar.setConnectorVisibility(View.GONE);
                    dropAddressBar.setReadOnlyInfo(uiModel.dropInfo.readOnlyInfo);
                    dropAddressBar.setEditorActionListener(uiModel.dropInfo.editorActionListener);
                    dropAddressBar.setTextWatcher(uiModel.dropInfo.textWatcher);
                    dropAddressBar.enableEditing(uiModel.dropInfo.focusOnShow);
                    dropAddressBar.setAddWayPointsView(uiModel.dropInfo.addWayPointsVisible);
                    dropAddressBar.setOnAddWayPointsClickListener(uiModel.dropInfo.addWayPointsClickListener);
                }
                break;
            }

            // Only text, hint, visibility, connector and read-only info are written; enabled
            // state, text watchers and listeners remain whatever earlier calls left.
            case PickupAndDropReadOnly: {
                container.setVisibility(VISIBLE);
                dropAddressBar.setVisibility(VISIBLE);
                wayPointsAddressBar.setVisibility(GONE);

                if (uiModel.pickupInfo != null) {
                    pickupAddressBar.setAddressText(uiModel.pickupInfo.address);
                    pickupAddressBar.setHint(uiModel.pickupInfo.hint);
                    pickupAddressBar.setVisibility(View.VISIBLE);
                    pickupAddressBar.setConnectorVisibility(View.VISIBLE);
                    pickupAddressBar.setReadOnlyInfo(uiModel.pickupInfo.readOnlyInfo);
                }

                if (uiModel.dropInfo != null) {
                    dropAddressBar.setAddressText(uiModel.dropInfo.address);
                    dropAddressBar.setHint(uiModel.dropInfo.hint);
                    dropAddressBar.setVisibility(View.VISIBLE);
                    dropAddressBar.setConnectorVisibility(View.VISIBLE);
                    dropAddressBar.setReadOnlyInfo(uiModel.dropInfo.readOnlyInfo);
                }
                break;
            }

            case PickupAndWayPoints: {
                // The container and both address bars are hidden, and the way-point bar shows the
                // pickup address instead, disabled so its text field cannot be edited.
                container.setVisibility(GONE);
                pickupAddressBar.setVisibility(GONE);
                dropAddressBar.setVisibility(GONE);
                wayPointsAddressBar.setVisibility(VISIBLE);

                if (uiModel.pickupInfo != null) {
                    wayPointsAddressBar.setAddressText(uiModel.pickupInfo.address);
                    wayPointsAddressBar.setHint(uiModel.pickupInfo.hint);
                    wayPointsAddressBar.setEnabled(false);
                    wayPointsAddressBar.setVisibility(View.VISIBLE);
                    wayPointsAddressBar.setConnectorVisibility(View.VISIBLE);
                }

                if (uiModel.wayPointsInfo != null) {
                    wayPointsAddressBar.setMaxWayPoints(uiModel.wayPointsInfo.maxWayPoints);
                    wayPointsAddressBar.setWayPoints(uiModel.wayPointsInfo.wayPoints);
                    wayPointsAddressBar.setDropStopPoints(uiModel.wayPointsInfo.dropStopPoints);
                    wayPointsAddressBar.setReachedStopsPoints(uiModel.wayPointsInfo.reachedStopsPoints);
                    wayPointsAddressBar.setAddDropClickListener(uiModel.wayPointsInfo.addDropClickListener);
                    wayPointsAddressBar.setDeleteDropClickListener(uiModel.wayPointsInfo.deleteDropClickListener);
                    wayPointsAddressBar.setSwapDropsClickListener(uiModel.wayPointsInfo.swapDropsClickListener);
                    wayPointsAddressBar.setSwapAnimationListener(uiModel.wayPointsInfo.swapAnimationListener);
                    // Must run after the setters above: it reads the lists just assigned, and
                    // wayPoints decides whether the reached-stops adapter is built.
                    wayPointsAddressBar.initLists();
                }

                break;
            }
        }
    }

    /**
     * Delegates only to focusEditor on the drop bar.
     */
    public void clearDrop() {
        dropAddressBar.focusEditor();
    }

    /**
     * Delegates only to hideLoading on the drop bar; the pickup bar is untouched.
     */
    public void clearDropState() {
        dropAddressBar.hideLoading();
    }

    /**
     * Applies to the pickup bar when the tag equals the pickup tag, otherwise to the drop bar.
     * 
     * @param tag the tag indicating which bar to use
     */
    public void clearBarForTag(String tag) {
        if (tag.equals(pickupTag)) {
            pickupAddressBar.hideLoading();
        } else {
            dropAddressBar.hideLoading();
        }
    }

    public void clearPickupState() {
        pickupAddressBar.hideLoading();
    }

    public void focusPickup() {
        pickupAddressBar.focusEditor();
    }

    /**
     * Changes only visibility, connectors and separator of the pickup and drop bars, leaving the
     * model, the container and the way-point bar alone. PickupAndDrop and PickupAndDropReadOnly
     * give the same result here, and PickupAndWayPoints reaches default and changes nothing.
     */
    public void applyModeVisibility(@NonNull SearchBarMode mode) {
        switch (mode) {
            case Pickup:
                pickupAddressBar.setConnectorVisibility(GONE);
                pickupAddressBar.setSeparatorVisibility(false);
                pickupAddressBar.setVisibility(VISIBLE);
                dropAddressBar.setVisibility(GONE);
                break;

            case PickupAndDrop:
                pickupAddressBar.setConnectorVisibility(VISIBLE);
                pickupAddressBar.setSeparatorVisibility(true);
                dropAddressBar.setConnectorVisibility(VISIBLE);
                pickupAddressBar.setVisibility(VISIBLE);
                dropAddressBar.setVisibility(VISIBLE);
                break;

            case Drop:
                pickupAddressBar.setSeparatorVisibility(false);
                pickupAddressBar.setConnectorVisibility(GONE);
                dropAddressBar.setConnectorVisibility(GONE);
                pickupAddressBar.setVisibility(GONE);
                dropAddressBar.setVisibility(VISIBLE);
                break;

            case PickupAndDropReadOnly:
                pickupAddressBar.setConnectorVisibility(VISIBLE);
                pickupAddressBar.setSeparatorVisibility(true);
                dropAddressBar.setConnectorVisibility(VISIBLE);
                pickupAddressBar.setVisibility(VISIBLE);
                dropAddressBar.setVisibility(VISIBLE);
                break;

            default:
                break;
        }
    }

}
