package com.lorvinor.customer.ui.widgets.estimate;

import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.LocationData;

import yoda.search.widget.SearchAddressPanel;
import yoda.search.widget.SearchAddressState;

/**
 * Shows the pickup and drop of a booking panel in the address bar of its title bar (the view made
 * by TitleBarController.createView), its title, and the title bar's visibility.
 */
public class EstimatePresenter {

    /** A panel that presents its estimate through this presenter. */
    public interface EstimateListener {
    }

    private final View panel;
    private final TextView titleView;
    private final SearchAddressPanel addressPanel;
    private LocationData pickupLocation;
    private LocationData dropLocation;

    public EstimatePresenter(View panel) {
        this.panel = panel;
        this.titleView = (TextView) panel.findViewById(R.id.title_bar_text);
        this.addressPanel = (SearchAddressPanel) panel.findViewById(R.id.title_bar_address_panel);
    }

    /** The address bar shows the pickup, drop and stops of the search. */
    public void bind(SearchAddressState searchWidget) {
        if (searchWidget != null) {
            addressPanel.setAddressBarData(searchWidget);
        }
    }

    public void setSearchWidget(SearchAddressState searchWidget) {
        bind(searchWidget);
    }

    public void setPickupLocation(LocationData pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    /** The drop row shows the new drop at once. */
    public void setDropLocation(LocationData dropLocation) {
        this.dropLocation = dropLocation;
        addressPanel.setDropState(address(dropLocation), "fixed");
    }

    /** The pickup row shows the pickup last set. */
    public void refresh() {
        addressPanel.setPickupState(address(pickupLocation), "fixed");
    }

    /** The drop row is put in its editing state. */
    public void editDrop() {
        addressPanel.setDropState(address(dropLocation), "editing");
    }

    public void setPanelVisibility(int visibility) {
        panel.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The category the panel books, shown as its title. */
    public void setCategory(String categoryName) {
        setTitle(categoryName);
    }

    /** Forgets the pickup and drop set, and puts both rows back to their fixed state. */
    public void reset() {
        pickupLocation = null;
        dropLocation = null;
        addressPanel.setPickupState(null, "fixed");
        addressPanel.setDropState(null, "fixed");
    }

    public void show() {
        panel.setVisibility(View.VISIBLE);
    }

    private static String address(LocationData location) {
        return location != null ? location.getDisplayAddress() : null;
    }
}
