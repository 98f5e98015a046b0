/*
 * Supplies a list view with one row per upcoming trip, inflated from item_shuttle_timing_info and
 * filled with the trip's pickup time and day. The constructor keeps a reference to the caller's
 * list rather than a copy, and getCount, getItem and getView all read that same list.
 */
package com.lorvinor.customer.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.shuttle.model.RidesResponse.UpcomingTrip;

import java.util.ArrayList;
import java.util.List;

/**
 * The upcoming trips of a ride card's route, one row each: the pickup time and the day.
 */
public class UpcomingTripAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<UpcomingTrip> trips;

    public UpcomingTripAdapter(Context context, List<UpcomingTrip> trips) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.trips = trips != null ? trips : new ArrayList<UpcomingTrip>();
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public UpcomingTrip getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id points to the same trip only while the list
        // order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both of its text views are overwritten below, so no
        // text from an earlier trip stays on it.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.item_shuttle_timing_info, parent, false);
        UpcomingTrip trip = getItem(position);
        ((TextView) view.findViewById(R.id.item_live_trip_timing)).setText(trip.pickUpTime);
        ((TextView) view.findViewById(R.id.trip_day)).setText(trip.day);
        return view;
    }
}
