/*
 * Shows a list of route entries in a full-screen dialog with a close control. newInstance stores
 * the list, wrapped by Parceler, and a booking id in the arguments. onCreate unwraps them and
 * builds the adapter, which onCreateView then attaches to the list view, so the adapter must exist
 * before the view is inflated. onStart sets the window animation once the dialog window exists.
 */
package com.lorvinor.customer.share.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.passes.ui.adapters.RouteAdapter;
import com.lorvinor.customer.share.models.OSRouteInfo;

import java.util.ArrayList;

import org.parceler.Parcels;

public class OSRouteFragment extends DialogFragment implements View.OnClickListener {
    private RouteAdapter routeAdapter;
    private ArrayList<OSRouteInfo> routeInfoList;
    private ListView routeListView;
    private TextView closeButton;
    private String bookingId;

    public OSRouteFragment() {
    }

    /**
     * Both values travel in the arguments bundle, so they come back with the fragment; the list is
     * wrapped because Parcels.wrap turns it into a Parcelable.
     */
    public static OSRouteFragment newInstance(ArrayList<OSRouteInfo> info, String bookingId) {
        OSRouteFragment routeFragment = new OSRouteFragment();
        Bundle args = new Bundle();
        args.putParcelable("ROUTE_INFO_LIST", Parcels.wrap(info));
        args.putString("BOOKING_ID", bookingId);
        routeFragment.setArguments(args);
        return routeFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.tv_close_screen) {
            // Dismissing needs the fragment to be attached, so clicks that arrive after it was
            // removed are ignored.
            if (!isAdded()) {
                return;
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        if (bundle != null) {
            // If there are no arguments, the list and booking id stay null and the adapter is
            // built with those nulls.
            routeInfoList = Parcels.unwrap(bundle.getParcelable("ROUTE_INFO_LIST"));
            bookingId = bundle.getString("BOOKING_ID");
        }
        routeAdapter = new RouteAdapter(getActivity(), routeInfoList, bookingId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_list, container, false);
        closeButton = view.findViewById(R.id.tv_close_screen);
        closeButton.setOnClickListener(this);

        routeListView = view.findViewById(R.id.listview_route);
        routeListView.setAdapter(routeAdapter);


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        // getWindow can return null, in which case no animation is set.
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.dialogAnimation);
    }
}
