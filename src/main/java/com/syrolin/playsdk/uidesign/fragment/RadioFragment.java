/*
 * Shows radio stations in a two-column grid backed by a StationAdapter and spaced by the nested
 * SpacingDecoration. Stations come from the PlaySdk singleton when connected with a non-empty
 * list; otherwise the grid starts empty. Between onStart and onStop the fragment is the SDK's
 * radio listener, and loaded stations are pushed to the adapter on the UI thread. The host must be
 * a BrowseActivity, as onAttach casts to it.
 */
package com.syrolin.playsdk.uidesign.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.listeners.RadioListener;
import com.syrolin.playsdk.models.CatalogueResponse;
import com.syrolin.playsdk.models.Playlist;
import com.syrolin.playsdk.uidesign.BrowseActivity;
import com.syrolin.playsdk.uidesign.adapters.StationAdapter;

import java.util.ArrayList;
import java.util.List;

public class RadioFragment extends Fragment implements RadioListener {

    private BrowseActivity context;
    private StationAdapter stationAdapter;
    private List<Playlist> stations;
    RecyclerView recyclerView;

    /**
     * Converts dp to whole pixels with the screen density. Example: 16 dp at density 2.0 gives 32
     * px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()));
    }

    public void updateAdapter() {

        // Whatever the connection state, an existing adapter gets the SDK's current stations;
        // otherwise a new one is built from them and attached only if onCreateView has already set
        // recyclerView.
        if (PlaySdk.getInstance().isConnected() && PlaySdk.getInstance().getStations().size() > 0) {
            if (stationAdapter != null) {
                stationAdapter.updateStations(PlaySdk.getInstance().getStations());
            } else {
                stationAdapter = new StationAdapter(PlaySdk.getInstance().getStations(), context);

                if(recyclerView != null){
                    recyclerView.setAdapter(stationAdapter);
                }
            }
        } else {
            if (stationAdapter != null) {
                stationAdapter.updateStations(PlaySdk.getInstance().getStations());
            } else {
                stationAdapter = new StationAdapter(PlaySdk.getInstance().getStations(), context);

                if(recyclerView != null){
                    recyclerView.setAdapter(stationAdapter);
                }
            }
        }
    }

    @Override
    public void onStationsLoaded(final List<Playlist> stationList) {
        // Posted to the UI thread before the adapter is touched; stationAdapter must already
        // exist, which onCreateView ensures.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stationAdapter.updateStations(stationList);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (BrowseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_radio, container, false);
        recyclerView = (RecyclerView) view.findViewById(IdRes.radio_recycler);

        // Offline or with no stored stations, the grid starts from a fresh empty list kept in
        // stations.
        if (PlaySdk.getInstance().isConnected() && PlaySdk.getInstance().getStations().size() > 0) {
            stationAdapter = new StationAdapter(PlaySdk.getInstance().getStations(), context);
        } else {
            stations = new ArrayList<>();
            stationAdapter = new StationAdapter(stations, context);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Two columns to match the grid's span, 16 dp spacing, outer edges included.
        SpacingDecoration spacingDecoration = new SpacingDecoration(2, dpToPx(16), true);
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(stationAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        PlaySdk.getInstance().setRadioListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PlaySdk.getInstance().setRadioListener((RadioListener) null);
    }

    /**
     * Passes the catalogue's station list straight to the adapter's catalogue setter, without
     * posting to the UI thread.
     */
    public void onRadioUpdated(CatalogueResponse catalogueResponse) {
        List<Playlist> stationList = catalogueResponse.getStations();
        stationAdapter.setCatalogueStations(stationList);
    }

    /**
     * Splits the spacing across columns so each column keeps the same width.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public SpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // Example with spanCount 2 and spacing 32: column 0 gets left 32, right 16, and column
            // 1 gets left 16, right 32, so each outer edge is 32 and the inner gap 16 + 16 = 32.
            // Only the first row gets top spacing; every item gets bottom spacing.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }

                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same values give column 0 left 0, right 16 and column 1 left
                // 16, right 0, and only rows after the first get top spacing.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;

                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
