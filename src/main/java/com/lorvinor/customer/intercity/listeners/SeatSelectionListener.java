package com.lorvinor.customer.intercity.listeners;

import android.view.View;

import com.lorvinor.customer.outstation.model.CabItem;

/** The seats sheet of a cab: its view to show once built, and the seat choice tapped in it. */
public interface SeatSelectionListener {
    void onSeatsViewReady(View view);

    void onSeatSelected(CabItem cabItem);
}
