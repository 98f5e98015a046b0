/*
 * Shows the pickup address above two lists of stops, reached stops and editable drop stops. Add,
 * delete and reorder events from the drop-stop adapter are passed on to listeners set by the
 * owner. The owner sets the lists, the limit and the listeners, then calls initLists, which builds
 * both adapters and sets the connector. onAddStopClicked records the index being edited, and a
 * later updateWayPoint replaces that entry, rebuilds the combined list and appends an "Add a stop"
 * placeholder while under the limit.
 */
package daltetia.search.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.search.SearchResponseModel;
import daltetia.search.adapter.SearchAdapter;
import daltetia.search.adapter.SearchResultsAdapter;
import daltetia.utils.Utils;

import java.util.ArrayList;

/**
 * Address bar component for displaying way points with swap functionality.
 */
public class LocationWayPointsAddressBar extends LocationAddressBar implements View.OnClickListener,
        SearchAdapter.SearchAdapterListener {

    /**
     * Combined list: setWayPoints stores the caller's list, and refreshWayPoints and onMoveEnd
     * replace it with a new list of reachedStops followed by dropStops.
     */
    private ArrayList<SearchResponseModel> wayPoints = new ArrayList<>();
    private ArrayList<SearchResponseModel> reachedStops = new ArrayList<>();
    private ArrayList<SearchResponseModel> dropStops = new ArrayList<>();
    private AppCompatEditText addressEditText;
    private AppCompatImageView connectorView;
    private RecyclerView wayPointsRecycler;
    private RecyclerView reachedStopsRecycler;
    private SearchAdapter wayPointsAdapter;
    private SearchResultsAdapter reachedStopsAdapter;
    RecyclerView.LayoutManager wayPointsLayoutManager;
    RecyclerView.LayoutManager reachedStopsLayoutManager;
    private AddDropClickListener addDropListener;
    private DeleteDropClickListener deleteDropListener;
    private SwapDropsClickListener swapDropsListener;
    private SwapAnimationListener swapAnimationListener;
    private int maxWayPoints;
    /**
     * The index in dropStops recorded by onAddStopClicked and replaced by updateWayPoint; 0 until
     * an add click arrives.
     */
    private int editIndex;

    /**
     * Creates a new address bar for way points.
     *
     * @param context the context
     * @param attrs   the attribute set for custom attributes
     */
    public LocationWayPointsAddressBar(Context context, AttributeSet attrs) {
        // LocationAddressBar's constructor calls initViews before this class's field initializers
        // run, so the views exist, but wayPoints, reachedStops and dropStops are only assigned
        // once super returns.
        super(context, attrs);
    }

    /**
     * Placeholders are marked by isPlaceholder; hasEmptyWayPoint, updateConnectorVisibility and
     * the divider check test that flag rather than the text.
     */
    private SearchResponseModel getEmptyWayPoint() {
        SearchResponseModel emptyWayPoint = new SearchResponseModel();
        emptyWayPoint.address = "Add a stop";
        emptyWayPoint.isPlaceholder = true;
        return emptyWayPoint;
    }

    /**
     * Scans only dropStops, the list that updateWayPoint appends placeholders to.
     */
    private boolean hasEmptyWayPoint() {
        for (SearchResponseModel waypoint : dropStops) {
            if (waypoint.isPlaceholder) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built over the current dropStops object; a list passed to setDropStopPoints afterwards does
     * not reach this adapter unless initLists runs again.
     */
    private void setupWayPointsList() {
        wayPointsAdapter = new SearchAdapter(dropStops, this);
        wayPointsRecycler.setLayoutManager(reachedStopsLayoutManager);
        wayPointsRecycler.setAdapter(wayPointsAdapter);
    }

    /**
     * Visible when any stop was reached or the first drop stop is real. For example, no reached
     * stops and drops holding only a placeholder give INVISIBLE, which keeps the view's space in
     * the layout.
     */
    private void updateConnectorVisibility() {
        if (reachedStops.size() > 0 || (dropStops.size() > 0 && !dropStops.get(0).isPlaceholder)) {
            connectorView.setVisibility(VISIBLE);
        } else {
            connectorView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Built only when wayPoints passes Utils.isNotEmpty, so reachedStopsAdapter can remain null;
     * refreshWayPoints and onMoveEnd check for that. The second argument tells the adapter whether
     * any drop stops exist.
     */
    private void setupReachedStopsList() {
        if (Utils.isNotEmpty(wayPoints)) {
            reachedStopsAdapter = new SearchResultsAdapter(reachedStops, Utils.isNotEmpty(dropStops));
            reachedStopsRecycler.setLayoutManager(wayPointsLayoutManager);
            reachedStopsRecycler.setAdapter(reachedStopsAdapter);
        }
    }

    /**
     * Runs from LocationAddressBar's constructor; it inflates into this bar and creates the two
     * vertical layout managers that the list setup methods attach later.
     */
    @Override
    protected void initViews(ViewGroup container) {
        View root = inflate(container.getContext(), LayoutIds.locationWayPointsAddressBar, container);
        addressEditText = (AppCompatEditText) root.findViewById(ViewIds.wayPointsAddressText);
        connectorView = (AppCompatImageView) root.findViewById(ViewIds.wayPointsConnector);
        wayPointsRecycler = (RecyclerView) root.findViewById(ViewIds.dropStopsList);
        reachedStopsRecycler = (RecyclerView) root.findViewById(ViewIds.reachedStopsList);
        wayPointsLayoutManager = new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false);
        reachedStopsLayoutManager = new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onAddStopClicked(int index) {
        // The index is stored before notifying, so updateWayPoint knows which drop stop to
        // replace; addDropListener must already be set.
        this.editIndex = index;
        addDropListener.accept(index);
    }

    @Override
    public void onMoveStart(int fromPosition, int toPosition) {
        // The animation listener is called in both directions, first from-to and then to-from.
        swapAnimationListener.accept(fromPosition, toPosition);
        swapAnimationListener.accept(toPosition, fromPosition);
    }

    @Override
    public void onItemDeleted(int index) {
        // Rebuilds the combined list and the connector from the current lists before the delete
        // listener receives the index.
        refreshWayPoints();
        deleteDropListener.accept(index);
    }

    @Override
    public void onMoveEnd(int fromPosition, int toPosition) {
        // The same rebuild as refreshWayPoints, done inline before swapDropsListener is told about
        // the move.
        wayPoints = new ArrayList<>();
        wayPoints.addAll(reachedStops);
        wayPoints.addAll(dropStops);
        if (reachedStopsAdapter != null) {
            reachedStopsAdapter.setShowLastDivider(dropStops.size() > 0 && !dropStops.get(0).isPlaceholder);
        }
        updateConnectorVisibility();
        swapDropsListener.accept(fromPosition, toPosition);
    }

    public void updateWayPoint(SearchResponseModel drop) {
        // Replaces the entry at editIndex; an index outside dropStops makes ArrayList.remove throw
        // IndexOutOfBoundsException.
        dropStops.remove(editIndex);
        dropStops.add(editIndex, drop);
        refreshWayPoints();

        // Offers a placeholder stop while below the limit and none is shown yet
        if (wayPointsAdapter != null && wayPoints != null && wayPoints.size() < maxWayPoints) {
            // With maxWayPoints 3, one reached stop and drops [A], the combined size is 2, so a
            // placeholder is appended. wayPoints was built before this step, so the placeholder is
            // missing from it until the next refresh.
            if (!hasEmptyWayPoint()) {
                dropStops.add(getEmptyWayPoint());
            }
        }

        if (wayPointsAdapter != null) wayPointsAdapter.refresh();
    }

    public void refreshWayPoints() {
        wayPoints = new ArrayList<>();
        wayPoints.addAll(reachedStops);
        wayPoints.addAll(dropStops);
        if (reachedStopsAdapter != null) {
            // True when there is a first drop stop and it is not a placeholder.
            reachedStopsAdapter.setShowLastDivider(dropStops.size() > 0 && !dropStops.get(0).isPlaceholder);
        }
        updateConnectorVisibility();
    }

    /**
     * Call after the list and listener setters, since setupReachedStopsList uses wayPoints to
     * decide whether to build its adapter.
     */
    public void initLists() {
        setupReachedStopsList();
        setupWayPointsList();
        updateConnectorVisibility();
    }

    public void setAddDropClickListener(AddDropClickListener addDropListener) {
        this.addDropListener = addDropListener;
    }

    /**
     * Sets the text to display in the address field.
     *
     * @param address the address text to show
     */
    public void setAddressText(String address) {
        addressEditText.setText(address);
        addressEditText.setTag(null);
    }

    public void setConnectorVisibility(int visibility) {
        connectorView.setVisibility(visibility);
    }

    public void setDeleteDropClickListener(DeleteDropClickListener deleteDropListener) {
        this.deleteDropListener = deleteDropListener;
    }

    public void setDropStopPoints(ArrayList<SearchResponseModel> dropStopPoints) {
        // Keeps the caller's list object, so edits made here, such as updateWayPoint, change that
        // list.
        this.dropStops = dropStopPoints;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        addressEditText.setEnabled(enabled);
    }

    public void setHint(String hint) {
        addressEditText.setHint(hint);
    }

    /**
     * Sets the maximum number of way points allowed.
     *
     * @param maxWayPoints the maximum number of way points
     */
    public void setMaxWayPoints(int maxWayPoints) {
        this.maxWayPoints = maxWayPoints;
    }

    public void setReachedStopsPoints(ArrayList<SearchResponseModel> reachedStopsPoints) {
        // Keeps the caller's list object; updateConnectorVisibility and the reached-stops adapter
        // read it from here.
        this.reachedStops = reachedStopsPoints;
    }

    public void setSwapAnimationListener(SwapAnimationListener swapAnimationListener) {
        this.swapAnimationListener = swapAnimationListener;
    }

    public void setSwapDropsClickListener(SwapDropsClickListener swapDropsListener) {
        this.swapDropsListener = swapDropsListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setWayPoints(ArrayList<SearchResponseModel> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public interface AddDropClickListener {
        void accept(int index);
    }

    public interface DeleteDropClickListener {
        void accept(int index);
    }

    public interface SwapAnimationListener {
        void accept(int fromPosition, int toPosition);
    }

    public interface SwapDropsClickListener {
        void accept(int fromPosition, int toPosition);
    }
}
