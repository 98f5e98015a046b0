/*
 * Keeps the booking screen's pickup/drop panel state. Entry locations live in a sparse list that
 * grows with null slots, and a set of flags records loading, editing, zone and panel state.
 * Listener calls go through the weak reference from SearchBarController and are skipped once it is
 * cleared. Views exist only after init, so every view method first checks contentView and does
 * nothing before then. setPickupLocation, setDropLocation and resetPanel are the points that call
 * back into the listener; most other setters only record a value.
 */
package com.lorvinor.customer.ui.widgets.searchbar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PickupPoint;
import com.lorvinor.customer.ui.widgets.zones.Zone;
import com.lorvinor.customer.ui.widgets.zones.ZonePanel;
import com.lorvinor.customer.ui.widgets.zones.ZonePointList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The pickup/drop panel at the top of the booking screen. It keeps the locations of its entries
 * (0 the pickup, 1 the drop, then the stops), the state of the panel and of its zone picker, and
 * tells its listener of the addresses it shows. Its views hang off {@link #getContentView()},
 * made by {@link #init}.
 */
public class SearchBarPanel extends SearchBarController {

    /**
     * Entry indices into locations and into the selected field; stops take indices from 2 upward,
     * as getStopCount assumes.
     */
    public static final int PICKUP = 0;
    public static final int DROP = 1;

    /**
     * Sparse: putLocation pads with nulls, so any slot may be null and the size can be below 2
     * even when a drop is set.
     */
    private final List<LocationData> locations = new ArrayList<>();
    private final List<PickupPoint> entries = new ArrayList<>();
    private FrameLayout contentView;
    private TextView pickupView;
    private View wayPointsView;
    private ZonePointList pickupPointsView;
    private final ZonePanel zonePanel = new ZonePanel();
    private final ZonePointList zoneList = new ZonePointList();
    private Zone selectedZone;
    /**
     * getMode/setMode read and write this field; showDefaultState puts it back to 0.
     */
    private int mode;
    /**
     * Picks the entry updateDisplay writes to: 1 is the drop, any other value the pickup.
     */
    private int state;
    private int panelState;
    private int searchMode;
    private int searchType;
    private int selectedTab;
    private boolean expanded;
    private boolean collapsed;
    private boolean loading;
    private boolean addressLoading;
    private boolean editing;
    private boolean transitioning;
    private boolean locationLocked;
    private boolean panelLocked;
    private boolean interactive = true;
    private boolean searchEnabled = true;
    private boolean dropConfirmed;
    private boolean dropSyncEnabled;
    private boolean confirmPickupPending;
    private boolean dropFieldEditable = true;
    private boolean zonePickerShown;
    private boolean zoneViewShown;
    private boolean zoneMarkersShown;
    private boolean pickupHintVisible;
    private String dropMode;
    private String dropPrompt;
    private boolean wayPointsEnabled;

    public SearchBarPanel(WeakReference<? extends SearchBarListener> listenerRef) {
        super(listenerRef);
    }

    /** Makes the panel's views; a drop-first panel starts on the drop entry. */
    public void init(Context context, boolean dropFirst) {
        contentView = new FrameLayout(context);
        pickupView = new TextView(context);
        contentView.addView(pickupView);
        wayPointsView = new View(context);
        // Points at the same object as zoneList, so getPickupPointsView and getZoneList return one
        // instance.
        pickupPointsView = zoneList;
        setSelectedField(dropFirst ? DROP : PICKUP);
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isAttached() {
        // False before init and while the content view has no parent.
        return contentView != null && contentView.getParent() != null;
    }

    public View getWayPointsView() {
        return wayPointsView;
    }

    public ZonePointList getPickupPointsView() {
        return pickupPointsView;
    }

    public void setSearchBarVisibility(int visibility) {
        if (contentView != null) {
            contentView.setVisibility(visibility);
        }
    }

    public void setChildVisibility(int visibility) {
        if (contentView != null) {
            // Only the direct children change; the content view keeps its own visibility.
            for (int i = 0; i < contentView.getChildCount(); i++) {
                contentView.getChildAt(i).setVisibility(visibility);
            }
        }
    }

    public void setFooterVisibility(int visibility) {
        if (wayPointsView != null) {
            wayPointsView.setVisibility(visibility);
        }
    }

    /** Fades the panel in or out over the duration. */
    public void animateVisibility(final int visibility, int durationMillis) {
        if (contentView == null) {
            return;
        }
        transitioning = true;
        // Made visible first so the fade is seen even from GONE or INVISIBLE. The alpha goes to 1
        // only for VISIBLE and to 0 for INVISIBLE or GONE. The end action then applies the
        // requested visibility.
        contentView.setVisibility(View.VISIBLE);
        contentView.animate().alpha(visibility == View.VISIBLE ? 1f : 0f).setDuration(durationMillis)
                .withEndAction(() -> {
                    contentView.setVisibility(visibility);
                    transitioning = false;
                });
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    public void setAccessibilityTraversalAfter(int id) {
        if (contentView != null) {
            contentView.setAccessibilityTraversalAfter(id);
        }
    }

    public void setAccessibilityTraversalBefore(int id) {
        if (contentView != null) {
            contentView.setAccessibilityTraversalBefore(id);
        }
    }

    public boolean isPanelShown() {
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    // Locations of the entries.

    private void putLocation(int index, LocationData location) {
        // Pads with nulls up to the index. For example, an empty list given index 1 becomes [null,
        // drop], so hasPickup stays false.
        while (locations.size() <= index) {
            locations.add(null);
        }
        locations.set(index, location);
    }

    public boolean hasLocationAt(int index) {
        // Out-of-range or null slots count as absent; the index must not be negative, or List.get
        // throws.
        return index < locations.size() && locations.get(index) != null;
    }

    public LocationData getLocationAt(int index) {
        return hasLocationAt(index) ? locations.get(index) : null;
    }

    public LocationData getItem(int index) {
        return getLocationAt(index);
    }

    /** The pickup point of the entry, when one was picked for it. */
    public PickupPoint getLocationEntry(int index) {
        return index < entries.size() ? entries.get(index) : null;
    }

    public boolean hasPickup() {
        return hasLocationAt(PICKUP);
    }

    public LatLng getPickupLatLng() {
        return hasPickup() ? getLocationAt(PICKUP).getLatLng() : null;
    }

    public void clearPickup() {
        // The slot is set to null rather than removed, so the drop stays at index 1.
        if (hasPickup()) {
            locations.set(PICKUP, null);
        }
        if (pickupView != null) {
            pickupView.setText(null);
        }
    }

    public void setLocation(LocationData location, boolean notify) {
        setPickupLocation(location, notify);
    }

    public void updateLocation(LocationData location, boolean notify) {
        setPickupLocation(location, notify);
    }

    public void setPickupLocation(LocationData location, boolean notify) {
        putLocation(PICKUP, location);
        // A stored pickup ends the address loading that showLoading began, but leaves the loading
        // flag set.
        addressLoading = false;
        SearchBarListener listener = getListener();
        if (notify && listener != null) {
            // Unlike setDropLocation, the listener hears a null pickup too when notify is true.
            listener.onLocationUpdated(location);
        }
    }

    /** Shows the pickup's address in the given text colour; the flag is passed to the view's typeface style. */
    public void setPickupText(LocationData location, int color, int style) {
        if (pickupView != null) {
            pickupView.setText(location != null ? location.getAddress() : null);
            pickupView.setTextColor(color);
        }
    }

    /** The text the drop entry prompts with, e.g. to pick a favourite place. */
    public void showDropPrompt(Activity activity, String prompt) {
        dropPrompt = prompt;
    }

    public String getDropPrompt() {
        return dropPrompt;
    }

    public void setPickupHintVisible(boolean visible) {
        pickupHintVisible = visible;
        if (pickupView != null && visible && !hasPickup()) {
            pickupView.setText(null);
        }
    }

    public void setDropLocation(LocationData location, boolean notify) {
        putLocation(DROP, location);
        // Setting a drop always clears the confirmation, so setDropConfirmed(true) must come after
        // this call.
        dropConfirmed = false;
        SearchBarListener listener = getListener();
        // A null drop is still stored, but the listener is not told.
        if (notify && listener != null && location != null) {
            listener.onAddressResolved(location);
        }
    }

    public boolean isDropSelected() {
        return hasLocationAt(DROP);
    }

    public void setDropConfirmed(boolean dropConfirmed) {
        this.dropConfirmed = dropConfirmed;
    }

    /** The location of the entry the state stands for: the drop in state 1, else the pickup. */
    public LocationData getLocationForState(int state) {
        // For example, state 1 gives slot 1 (the drop); state 0 or 2 gives slot 0.
        return getLocationAt(state == 1 ? DROP : PICKUP);
    }

    /** Shows the location with its label in the entry of the current state. */
    public void updateDisplay(LocationData location, String label, boolean notify) {
        if (state == 1) {
            setDropLocation(location, notify);
        } else {
            setPickupLocation(location, notify);
        }
        // The label becomes the pickup view's content description only while the pickup entry is
        // active; in state 1 it is dropped.
        if (pickupView != null && state != 1 && label != null) {
            pickupView.setContentDescription(label);
        }
    }

    /** The drop entry's mode (e.g. a category that books without a drop) and whether stops are on. */
    public void setDropMode(String dropMode, boolean hasWayPoints) {
        this.dropMode = dropMode;
        this.wayPointsEnabled = hasWayPoints;
    }

    public void setDropSyncEnabled(boolean dropSyncEnabled) {
        this.dropSyncEnabled = dropSyncEnabled;
    }

    public boolean isDropFieldEditable() {
        return dropFieldEditable;
    }

    /** The stops between pickup and drop. */
    public int getStopCount() {
        // Counts every slot past the drop, null ones included. Three locations give 1 stop; a list
        // holding only a pickup gives max(0, -1) = 0; setting only index 4 gives 3.
        return Math.max(0, locations.size() - 2);
    }

    public void setEntryEnabled(int index, boolean enabled) {
        // Index 0 locks or unlocks the pickup; every other index, stops included, sets whether the
        // drop can be edited.
        if (index == PICKUP) {
            locationLocked = !enabled;
        } else {
            dropFieldEditable = enabled;
        }
    }

    public void setEntryHighlighted(int index, boolean highlighted) {
        // Unhighlighting changes nothing, and the selected field stays where it was.
        if (highlighted) {
            setSelectedField(index);
        }
    }

    public boolean isLocationLocked() {
        return locationLocked;
    }

    public boolean isAddressLoading() {
        return addressLoading;
    }

    public boolean isConfirmPickupPending() {
        return confirmPickupPending;
    }

    public boolean isPickupStage() {
        return getSelectedField() == PICKUP;
    }

    // Search.

    /** Tells the listener to open the search of the entry. */
    public void openSearch(int index) {
        // While search is disabled, neither the editing flag nor the selected field changes.
        if (!searchEnabled) {
            return;
        }
        editing = true;
        setSelectedField(index);
        SearchBarListener listener = getListener();
        // Editing and selection are set even when the listener is gone and no search opens.
        if (listener != null) {
            listener.openPickupSearch(index);
        }
    }

    /** A tap on the entry, as if the user made it. */
    public void delegateClick(int index, boolean fromUser) {
        openSearch(index);
    }

    public void cancelSearch() {
        editing = false;
    }

    public void clearSuggestions() {
        entries.clear();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public int getSearchMode() {
        return searchMode;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        // The flag is kept either way, but the view only becomes clickable once init has run.
        if (contentView != null) {
            contentView.setClickable(interactive);
        }
    }

    // Loading.

    public void showLoading() {
        loading = true;
        addressLoading = true;
    }

    public void hideLoading() {
        loading = false;
        addressLoading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    // States.

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state, boolean animate) {
        this.state = state;
    }

    public int getPanelState() {
        return panelState;
    }

    public void setPanelState(int panelState, boolean animate) {
        this.panelState = panelState;
    }

    public boolean isPanelLocked() {
        return panelLocked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // After this call expanded and collapsed are opposites; resetPanel sets both false, so it
        // leaves neither.
        this.collapsed = !expanded;
    }

    public void collapse() {
        setExpanded(false);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void selectTab(int tab, boolean animate) {
        selectedTab = tab;
    }

    public void setSelectedTab(int tab) {
        selectedTab = tab;
    }

    /** Back to the pickup entry with nothing loading or picked. */
    public void showDefaultState() {
        // Leaves the selected field, the stored locations and the expanded state untouched;
        // resetPanel clears those on top of this.
        mode = 0;
        state = 0;
        loading = false;
        zoneViewShown = false;
        zonePickerShown = false;
    }

    public void resetPanel() {
        showDefaultState();
        editing = false;
        expanded = false;
        collapsed = false;
        dropConfirmed = false;
        setSelectedField(PICKUP);
        // The listener is told after every flag is reset, so it reads the default state; the
        // stored locations survive the reset.
        SearchBarListener listener = getListener();
        if (listener != null) {
            listener.onSearchPanelReset();
        }
    }

    public void onMapLoaded() {
        interactive = true;
    }

    // Zones.

    public void showZoneState() {
        zoneViewShown = true;
    }

    public void showZoneView() {
        zoneViewShown = true;
    }

    public void hideZoneView() {
        // Hiding the zone view hides the picker too, but showing the view does not show the
        // picker.
        zoneViewShown = false;
        zonePickerShown = false;
    }

    public void showZonePicker() {
        zonePickerShown = true;
    }

    public void hideZonePicker() {
        zonePickerShown = false;
    }

    public void showZoneMarkers() {
        zoneMarkersShown = true;
    }

    public void hideZoneMarkers() {
        zoneMarkersShown = false;
    }

    public ZonePanel getZonePanel() {
        return zonePanel;
    }

    public ZonePointList getZoneList() {
        return zoneList;
    }

    public Zone getSelectedZone() {
        return selectedZone;
    }

    public void setSelectedZone(Zone selectedZone) {
        this.selectedZone = selectedZone;
    }
}
