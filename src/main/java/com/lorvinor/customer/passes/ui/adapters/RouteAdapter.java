package com.lorvinor.customer.passes.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.models.OSRouteInfo;

import java.util.List;

/**
 * The stops of one shared ride's route in the order the cab takes them, each marked as passed or
 * still to come. The booking id names the ride the list is for; the rows need only the stops.
 */
public class RouteAdapter extends BaseAdapter {

    private final Context context;
    private final List<OSRouteInfo> stops;

    public RouteAdapter(Context context, List<OSRouteInfo> stops, String bookingId) {
        this.context = context;
        this.stops = stops;
    }

    @Override
    public int getCount() {
        return stops == null ? 0 : stops.size();
    }

    @Override
    public OSRouteInfo getItem(int position) {
        return stops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_route_stop, parent, false);
        OSRouteInfo stop = getItem(position);
        ((TextView) row.findViewById(R.id.route_stop_name)).setText(context.getString(R.string.route_stop_number, position + 1));
        ((TextView) row.findViewById(R.id.route_stop_status)).setText(stop.isHasHappened()
                ? R.string.route_stop_passed : R.string.route_stop_upcoming);
        return row;
    }
}
