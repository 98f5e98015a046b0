/*
 * A pickup address bar that shows an editable pickup field above two vertical lists: reached
 * stops, shown by DropAddressAdapter, and editable drop stops, shown by StopsAdapter. It keeps
 * three lists: reached stops, drop stops, and wayPoints, which it rebuilds as the reached stops
 * followed by the drop stops. The expected order is: inflateView finds the views and creates both
 * layout managers, the setters supply the lists and the stop limit, and setupAdapters binds the
 * recyclers. StopsAdapter then reports deletes, swaps, selections and animations through
 * WayPointSwapListener, and the bar forwards each one to the listener registered for it. A
 * selection records selectedIndex, and replaceWayPoint later overwrites that drop stop.
 */
package daltetia.olaone.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.res.ColorRes;
import com.lorvinor.customer.res.DrawableRes;
import com.lorvinor.customer.res.IdRes;
import com.lorvinor.customer.res.LayoutRes;

import daltetia.olaone.common.adapter.DropAddressAdapter;
import daltetia.olaone.common.adapter.StopsAdapter;
import daltetia.search.WayPoint;
import daltetia.utils.WayPointUtils;

import java.util.ArrayList;

public final class OneLocationWayPointsAddressBar extends BaseAddressBar implements View.OnClickListener, StopsAdapter.WayPointSwapListener {

    /**
     * Each animateSwap call reaches this listener twice: first with (from, to), then with the two
     * indices reversed.
     */
    public interface SwapAnimationListener {
        void onSwapAnimated(int from, int to);
    }

    /**
     * Called at the end of onWayPointsSwapped, after the combined list has been rebuilt and the
     * first-stop flag has been updated.
     */
    public interface SwapDropsClickListener {
        void onSwapDropsClicked(int fromPosition, int toPosition);
    }

    /**
     * Called from onWayPointSelected with the same position that is stored as selectedIndex for
     * replaceWayPoint.
     */
    public interface AddDropClickListener {
        void onAddDropClicked(int position);
    }

    /**
     * Called from onDropStopDeleted after refreshWayPoints has rebuilt the combined list.
     */
    public interface DeleteDropClickListener {
        void onDeleteDropClicked(int position);
    }

    private SwapAnimationListener swapAnimationListener;

    private AddDropClickListener addDropClickListener;

    private SwapDropsClickListener swapDropsClickListener;

    private DeleteDropClickListener deleteDropClickListener;

    /**
     * Reached stops followed by drop stops. refreshWayPoints and onWayPointsSwapped replace this
     * list with a new one, so a list passed to setWayPoints only lasts until the next rebuild. It
     * is also read by setupDropAddressRecycler and replaceWayPoint.
     */
    private ArrayList<WayPoint> wayPoints;

    /**
     * Drop stops shown by StopsAdapter. replaceWayPoint changes this list in place and may append
     * one "Add a stop" placeholder whose empty flag is set.
     */
    private ArrayList<WayPoint> dropStopPoints;

    private ArrayList<WayPoint> reachedStopsPoints;

    private View emptyView;

    private StopsAdapter stopsAdapter;

    private AppCompatEditText pickupEditText;

    private RecyclerView.LayoutManager layoutManagerDropStop;

    private RecyclerView.LayoutManager layoutManager;

    private DropAddressAdapter dropAddressAdapter;

    private RecyclerView dropStopRecycler;

    private RecyclerView dropAddressRecycler;

    private AppCompatImageView pickupConnector;

    /**
     * Index into dropStopPoints that replaceWayPoint overwrites. It starts at 0 and is set by
     * onWayPointSelected.
     */
    private int selectedIndex;

    /**
     * Upper limit on the combined stop count for adding a placeholder. At its default of 0, the
     * size < maxWayPoints test in replaceWayPoint never passes, so no placeholder is added until
     * this is set.
     */
    private int maxWayPoints;

    /** Drags the drop stops into a new order while set (setReorderable). */
    private ItemTouchHelper reorderHelper;

    public OneLocationWayPointsAddressBar(Context context) {
        super(context);
        wayPoints = new ArrayList<>();
        reachedStopsPoints = new ArrayList<>();
        dropStopPoints = new ArrayList<>();
    }

    public OneLocationWayPointsAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        wayPoints = new ArrayList<>();
        reachedStopsPoints = new ArrayList<>();
        dropStopPoints = new ArrayList<>();
    }

    public OneLocationWayPointsAddressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wayPoints = new ArrayList<>();
        reachedStopsPoints = new ArrayList<>();
        dropStopPoints = new ArrayList<>();
    }

    /**
     * Only drop stops are scanned. replaceWayPoint uses this result so that the list never gains a
     * second placeholder.
     */
    private boolean hasEmptyWayPoint() {
        for (WayPoint point : dropStopPoints) {
            if (point.empty) {
                return true;
            }
        }
        return false;
    }

    /**
     * The adapter is created even when the recycler view was not found, so stopsAdapter is
     * non-null after setupAdapters in either case, and replaceWayPoint then goes on to notify it.
     */
    private void setupDropStopRecycler() {
        stopsAdapter = new StopsAdapter(dropStopPoints, this);
        if (dropStopRecycler != null)
            dropStopRecycler.setLayoutManager(layoutManagerDropStop);
        if (dropStopRecycler != null)
            dropStopRecycler.setAdapter(stopsAdapter);
    }

    private void hideConnector() {
        if (pickupConnector != null)
            pickupConnector.setVisibility(INVISIBLE);
    }

    /**
     * The adapter is built only when WayPointUtils.isNotEmpty accepts wayPoints. Otherwise
     * dropAddressAdapter stays null, and later first-stop updates are skipped.
     */
    private void setupDropAddressRecycler() {
        if (WayPointUtils.isNotEmpty(wayPoints)) {
            dropAddressAdapter = new DropAddressAdapter(reachedStopsPoints,
                    WayPointUtils.isNotEmpty(dropStopPoints));
            if (dropAddressRecycler != null)
                dropAddressRecycler.setLayoutManager(layoutManager);
            if (dropAddressRecycler != null)
                dropAddressRecycler.setAdapter(dropAddressAdapter);
        }
    }

    /**
     * A new placeholder is built on each call; it holds only the prompt text and the empty flag.
     */
    private WayPoint getEmptyWayPoint() {
        WayPoint pointEmpty = new WayPoint();
        pointEmpty.address = "Add a stop";
        pointEmpty.empty = true;
        return pointEmpty;
    }

    @Override
    public String getAddress() {
        // Returns null until inflateView has found the pickup field.
        return pickupEditText != null ? String.valueOf(pickupEditText.getText()) : null;
    }

    @Override
    protected void inflateView(ViewGroup container) {
        final View rootView;
        rootView = inflate(container == null ? null : container.getContext(), LayoutRes.one_location_way_points_address_bar, container);
        pickupEditText = rootView.findViewById(IdRes.et_pickup);
        pickupConnector = rootView.findViewById(IdRes.img_pickup_connector);

        dropStopRecycler = rootView.findViewById(IdRes.drop_stop_recycler_view);
        dropAddressRecycler = rootView.findViewById(IdRes.drop_address_recycler_view);
        emptyView = rootView.findViewById(IdRes.empty_view);

        // Both managers lay out vertically and are not reversed. setLayoutManager and
        // setLayoutManagerDropStop only take effect if they are called before setupAdapters, which
        // is when these fields are read.
        layoutManager = new LinearLayoutManager(container == null ? null : container.getContext(), RecyclerView.VERTICAL, false);
        layoutManagerDropStop = new LinearLayoutManager(container == null ? null : container.getContext(), RecyclerView.VERTICAL, false);
    }

    /**
     * Rebuilds the combined list and tells the reached-stops adapter whether the first combined
     * entry is a real stop. For example, with no reached stops and drops [placeholder], the flag
     * is false; with reached [A], it is true whatever the drop stops are.
     */
    public void refreshWayPoints() {
        wayPoints = new ArrayList<>();
        if (wayPoints != null) {
            wayPoints.addAll(reachedStopsPoints);
            wayPoints.addAll(dropStopPoints);
        }

        if (dropAddressAdapter != null) {
            dropAddressAdapter.setFirstStopFilled((wayPoints != null ? wayPoints.size() : 0) > 0
                    && wayPoints.get(0) != null && !wayPoints.get(0).empty);
        }

        hideConnector();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Reads the current list fields and layout managers, so the lists and managers must be set
     * before this call; the connector is hidden afterwards.
     */
    public final void setupAdapters() {
        setupDropAddressRecycler();
        setupDropStopRecycler();
        hideConnector();
    }

    public final void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public final RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public final void setLayoutManagerDropStop(RecyclerView.LayoutManager layoutManagerDropStop) {
        this.layoutManagerDropStop = layoutManagerDropStop;
    }

    public final RecyclerView.LayoutManager getLayoutManagerDropStop() {
        return layoutManagerDropStop;
    }

    /**
     * The combined list is rebuilt before the listener runs, so any listener that reads the bar
     * sees the post-delete state.
     */
    @Override
    public void onDropStopDeleted(int position) {
        refreshWayPoints();
        if (deleteDropClickListener != null) {
            deleteDropClickListener.onDeleteDropClicked(position);
        }
    }

    public final void setAddDropClickListener(AddDropClickListener addDropClickListener) {
        this.addDropClickListener = addDropClickListener;
    }

    /**
     * Sets the text first, then clears the field's tag.
     */
    public final void setAddressText(String text) {
        if (pickupEditText != null) {
            pickupEditText.setText(text);
        }
        if (pickupEditText != null) {
            pickupEditText.setTag(null);
        }
    }

    public final void setConnectorVisibility(int visible) {
        if (pickupConnector != null) {
            pickupConnector.setVisibility(visible);
        }
    }

    public final void setDeleteDropClickListener(DeleteDropClickListener deleteDropClickListener) {
        this.deleteDropClickListener = deleteDropClickListener;
    }

    /**
     * Stored as given, not copied here. Call this before setupAdapters, since the adapter is built
     * from whatever this field holds at that time.
     */
    public final void setDropStopPoints(ArrayList<WayPoint> dropStopPoints) {
        this.dropStopPoints = dropStopPoints;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (pickupEditText != null) {
            pickupEditText.setEnabled(enabled);
        }
    }

    public final void setHint(String hint) {
        if (pickupEditText != null) {
            pickupEditText.setHint(hint);
        }
    }

    public final void setMaxWayPoints(int maxWayPoints) {
        this.maxWayPoints = maxWayPoints;
    }

    public final void setReachedStopsPoints(ArrayList<WayPoint> reachedStopsPoints) {
        this.reachedStopsPoints = reachedStopsPoints;
    }

    public final void setSwapAnimationListener(SwapAnimationListener swapAnimationListener) {
        this.swapAnimationListener = swapAnimationListener;
    }

    public final void setSwapDropsClickListener(SwapDropsClickListener swapDropsClickListener) {
        this.swapDropsClickListener = swapDropsClickListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public final void setWayPoints(ArrayList<WayPoint> wayPoints) {
        this.wayPoints = wayPoints;
    }

    /**
     * Rebuilds the combined list the same way as refreshWayPoints. However, the filled flag here
     * depends on the first drop stop, not the first combined entry: with reached [A] and drops
     * [placeholder], it is false. The swap listener runs last, after the flag and the connector
     * are updated.
     */
    @Override
    public void onWayPointsSwapped(int fromIndex, int toIndex) {
        wayPoints = new ArrayList<>();
        if (wayPoints != null) {
            wayPoints.addAll(reachedStopsPoints);
        }
        if (wayPoints != null) {
            wayPoints.addAll(dropStopPoints);
        }
        if (dropAddressAdapter != null) {
            dropAddressAdapter.setFirstStopFilled((dropStopPoints != null ? dropStopPoints.size() : 0) > 0
                    && !dropStopPoints.get(0).empty);
        }
        hideConnector();
        if (swapDropsClickListener != null) {
            swapDropsClickListener.onSwapDropsClicked(fromIndex, toIndex);
        }
    }

    @Override
    public void animateSwap(int fromIndex, int toIndex) {
        if (swapAnimationListener != null) {
            swapAnimationListener.onSwapAnimated(fromIndex, toIndex);
        }
        if (swapAnimationListener != null) {
            swapAnimationListener.onSwapAnimated(toIndex, fromIndex);
        }
    }

    /**
     * Stores the position so a following replaceWayPoint writes into this drop-stop slot.
     */
    @Override
    public void onWayPointSelected(int position) {
        selectedIndex = position;
        String wayPointKey = "way_points_" + selectedIndex;
        if (addDropClickListener != null) {
            addDropClickListener.onAddDropClicked(position);
        }
    }

    /**
     * selectedIndex must be a valid index into dropStopPoints, or ArrayList.remove throws
     * IndexOutOfBoundsException. The combined list is rebuilt before the placeholder check, so a
     * placeholder appended here is not counted in it. For example, with maxWayPoints 4, reached
     * [R] and drops [A, placeholder], selecting index 1 and passing B gives drops [A, B] and a
     * combined size of 3. Since 3 < 4 and no placeholder remains, "Add a stop" is appended; with
     * maxWayPoints 3, nothing is appended.
     */
    public final void replaceWayPoint(WayPoint dropLocationData) {
        dropStopPoints.remove(selectedIndex);
        dropStopPoints.add(selectedIndex, dropLocationData);
        refreshWayPoints();
        if (stopsAdapter != null) {
            if (wayPoints != null && wayPoints.size() < maxWayPoints && !hasEmptyWayPoint()) {
                dropStopPoints.add(getEmptyWayPoint());
            }
            if (stopsAdapter != null) {
                stopsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With true the drop stops can be dragged into a new order, each move a swap through
     * StopsAdapter.swap; false takes that away. Call it after setupAdapters.
     */
    public final void setReorderable(boolean reorderable) {
        // Any earlier helper is detached first, so repeated calls never leave two helpers handling
        // drags on the same recycler.
        if (reorderHelper != null) {
            reorderHelper.attachToRecyclerView(null);
            reorderHelper = null;
        }
        if (reorderable && dropStopRecycler != null) {
            // Only vertical drags are enabled. The swipe directions are 0, so no swipe is reported
            // and onSwiped stays empty.
            reorderHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                    // Before setupAdapters there is no adapter, so returning false keeps the
                    // dragged row in its place.
                    if (stopsAdapter == null) {
                        return false;
                    }
                    stopsAdapter.swap(from.getAdapterPosition(), to.getAdapterPosition());
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }
            });
            reorderHelper.attachToRecyclerView(dropStopRecycler);
        }
    }

    /**
     * With stops, the empty view gets the solid colour; without stops, it gets the gradient
     * drawable.
     */
    public final void updateEmptyViewBackground(boolean hasStops) {
        if (emptyView != null) {
            emptyView.setBackgroundResource(hasStops ? ColorRes.dk_white : DrawableRes.bg_white_gradient);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
