package com.lorvinor.customer.ui.widgets.titlebar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.widgets.dropsearch.LocationChangeListener;

import java.lang.ref.WeakReference;

import yoda.search.widget.SearchAddressPanel;
import yoda.search.widget.SearchAddressState;

/**
 * The title bar of a booking panel: its title, the address bar with the pickup and drop of the
 * search, and the fixed route widget (shown by the panel when it needs it). The panel's listener is
 * held weakly, so the title bar does not keep the panel alive.
 */
public class TitleBarController {

    private final WeakReference<LocationChangeListener> listenerRef;
    private final BookingFragment bookingFragment;
    private final Fragment panel;
    private TextView titleView;

    public TitleBarController(WeakReference<LocationChangeListener> listenerRef, BookingFragment bookingFragment,
                              Fragment panel) {
        this.listenerRef = listenerRef;
        this.bookingFragment = bookingFragment;
        this.panel = panel;
    }

    /** Builds the title bar for the search's addresses; the arguments are kept as the view's tag. */
    public View createView(Context context, SearchAddressState addressState, Bundle args) {
        View view = LayoutInflater.from(context).inflate(R.layout.confirmation_title_bar, null, false);
        titleView = (TextView) view.findViewById(R.id.title_bar_text);
        SearchAddressPanel addressPanel = (SearchAddressPanel) view.findViewById(R.id.title_bar_address_panel);
        if (addressState != null) {
            addressPanel.setAddressBarData(addressState);
        }
        view.setTag(args);
        return view;
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
