/*
 * Chooses which child of a LinearLayoutManager-driven RecyclerView to snap to and how far to
 * scroll it, for GravitySnapHelper, which forwards findSnapView and calculateDistanceToFinalSnap
 * here. attachToRecyclerView has to run first: it stores the RecyclerView whose
 * getChildAdapterPosition the other methods call, and for START and END it reads the layout
 * direction. findSnapView picks a child through findCenterView, records its adapter position and
 * marks a snap as pending. The scroll listener reports that position once scrolling settles. The
 * two OrientationHelpers are built on first use and then reused.
 */
package daltetia.helper;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.text.TextUtilsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

/**
 * Finds the snap view and the distance to snap it for {@link GravitySnapHelper}, aligning views
 * to the start, end, top or bottom edge given by the gravity.
 */
public class GravitySnapDelegate {
    /**
     * One of Gravity.START, END, TOP or BOTTOM; the constructor rejects anything else, so the
     * switch in findSnapView always matches a case.
     */
    private int gravity;
    /**
     * Set by findSnapView when it found a view and cleared by the scroll listener on the next idle
     * state, so each settle is reported at most once.
     */
    private boolean snapPending;
    private boolean snapAtEdges;
    /**
     * Only assigned for START and END gravity, so for TOP and BOTTOM it stays false.
     */
    private boolean isRtl;
    /**
     * Adapter position of the last view findSnapView returned; it can be RecyclerView.NO_POSITION,
     * which the listener skips.
     */
    private int snapPosition;
    /**
     * Null until attachToRecyclerView runs; distanceToStart, distanceToEnd and findSnapView call
     * into it, so they need an attached view.
     */
    private RecyclerView recyclerView;
    private OrientationHelper horizontalHelper;
    private OrientationHelper verticalHelper;
    private GravitySnapHelper.SnapPositionListener snapListener;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Acts only when scrolling comes to rest after findSnapView found a view; a
            // NO_POSITION value is dropped but still clears the pending flag.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && snapPending && snapListener != null) {
                if (snapPosition != RecyclerView.NO_POSITION) {
                    snapListener.onSnapPositionChanged(snapPosition);
                }
                snapPending = false;
            }
        }
    };

    /**
     * Constructor to set the required params
     *
     * @param gravity         edge to snap to: START, END, TOP or BOTTOM
     * @param snapAtEdges     whether to snap when the list is already scrolled to its edge
     * @param snapPositionListener which notifies when snapping has happened at particular index
     */
    public GravitySnapDelegate(final int gravity, boolean snapAtEdges, GravitySnapHelper.SnapPositionListener snapPositionListener) {
        // Plain equality, so a combined value such as START | TOP matches none of the four and
        // throws.
        if (gravity == Gravity.START || gravity == Gravity.END || gravity == Gravity.BOTTOM || gravity == Gravity.TOP) {
            this.snapAtEdges = snapAtEdges;
            this.gravity = gravity;
            this.snapListener = snapPositionListener;
        } else {
            throw new IllegalArgumentException("Invalid gravity value. Use START | END | BOTTOM | TOP constants");
        }
    }

    /**
     * Offset of the child's decorated start from the padded start edge, handed back as the scroll
     * amount on this helper's axis; a child starting at 130 with 16 px start padding gives 114.
     */
    private int distanceToStart(View targetView, LinearLayoutManager layoutManager, @NonNull OrientationHelper helper) {
        int childAdapterPosition = this.recyclerView.getChildAdapterPosition(targetView);
        int dist;

        // Flags the first adapter item in RTL or reversed layouts and the last item in LTR or
        // reversed ones; with 10 items, LTR and no reversal, position 9 is flagged and position 0
        // is not.
        boolean wantFirstVisibleItem = (childAdapterPosition == 0 && (this.isRtl || layoutManager.getReverseLayout())) || (childAdapterPosition == (layoutManager.getItemCount() - 1) && (!this.isRtl || layoutManager.getReverseLayout()));
        // With clipToPadding off and the first or last item flagged, the distance is measured from
        // the end padding when the decorated start lies below the midpoint between the start
        // padding and the end padding, else from the start padding. With a start padding of 100
        // and an end padding of 20 the threshold is 100 - 40 = 60. Integer division rounds toward
        // zero.
        if (wantFirstVisibleItem && !this.recyclerView.getClipToPadding()) {
            int childMid = helper.getDecoratedStart(targetView);
            if (childMid < helper.getStartAfterPadding() - ((helper.getStartAfterPadding() - helper.getEndPadding()) / 2)) {
                dist = helper.getDecoratedStart(targetView) - helper.getEndPadding();
            } else {
                dist = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
            }

        } else {
            dist = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return dist;
    }


    /**
     * Uses the child's decorated end as the offset, with no end padding subtracted, and shifts it
     * only in the clipToPadding case below.
     */
    private int distanceToEnd(View targetView, LinearLayoutManager layoutManager, @NonNull OrientationHelper helper) {
        int childAdapterPosition = this.recyclerView.getChildAdapterPosition(targetView);
        int dist;

        // Mirror of the test in distanceToStart: position 0 when LTR or reversed, the last
        // position when RTL or reversed.
        boolean wantLastVisibleItem = (childAdapterPosition == 0 && (!this.isRtl ||
                layoutManager.getReverseLayout())) || (childAdapterPosition == (layoutManager.getItemCount() - 1) && (this.isRtl ||
                layoutManager.getReverseLayout()));
        if (wantLastVisibleItem && !this.recyclerView.getClipToPadding()) {
            dist = helper.getDecoratedEnd(targetView);
            // Offsets of at least half of getEnd() are shifted by it. With 200, an offset of 120
            // becomes -80, while 90 stays 90.
            if (dist >= helper.getEnd() / 2) {
                dist = dist - helper.getEnd();
            }
        } else {
            dist = helper.getDecoratedEnd(targetView);
        }
        return dist;
    }

    /**
     * Returns the child with the smallest measured offset, or null when there are no children or
     * when the list sits at its edge and snapAtEdges is false; null tells the snap helper not to
     * snap.
     */
    private View findCenterView(LinearLayoutManager layoutManager, OrientationHelper helper, boolean startSnapping) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0 || (isAtEdge(layoutManager) && !snapAtEdges)) {
            return null;
        }
        View closestChild = null;
        int absClosest = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int childCenter;
            // && binds tighter than ||, so this holds for start snapping in LTR or end snapping in
            // RTL; vertical gravity leaves isRtl false, so TOP measures ends and BOTTOM measures
            // starts.
            if (startSnapping && !isRtl || !startSnapping && isRtl) {
                childCenter = Math.abs(helper.getDecoratedEnd(child));
            } else {
                // Children starting at 10 and 200 with 16 px start padding score 6 and 184, so the
                // first one wins.
                childCenter = Math.abs(helper.getDecoratedStart(child) - helper.getStartAfterPadding());
            }
            // Strict less-than keeps the earlier child on a tie.
            if (childCenter < absClosest) {
                absClosest = childCenter;
                closestChild = child;
            }
        }
        return closestChild;
    }


    /**
     * Built from the first layout manager passed in and cached for the life of the delegate; later
     * arguments are ignored once it exists.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (this.horizontalHelper == null) {
            this.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return this.horizontalHelper;
    }


    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (this.verticalHelper == null) {
            this.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return this.verticalHelper;
    }


    private boolean isAtEdge(LinearLayoutManager layoutManager) {
        boolean atEdge = false;
        // START without reversal or END with reversal checks the far end: with 8 items the list is
        // at its edge once item 7 is completely visible. Every other case checks whether item 0 is
        // completely visible.
        if ((!layoutManager.getReverseLayout() && this.gravity == Gravity.START) || (layoutManager.getReverseLayout() && this.gravity == Gravity.END)) {
            if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                atEdge = true;
            }
            return atEdge;
        }
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            atEdge = true;
        }
        return atEdge;
    }


    public void attachToRecyclerView(RecyclerView recyclerView) {
        // A null argument leaves every field as it was.
        if (recyclerView != null) {
            // LinearSnapHelper's attachToRecyclerView, which GravitySnapHelper calls right after
            // this, throws IllegalStateException when a fling listener is already set, so any
            // existing one is removed first.
            recyclerView.setOnFlingListener(null);
            if (this.gravity == Gravity.START || this.gravity == Gravity.END) {
                // Read from the default locale once, at attach time; a later locale change is not
                // picked up.
                this.isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
            }
            if (this.snapListener != null) {
                recyclerView.addOnScrollListener(this.scrollListener);
            }
            this.recyclerView = recyclerView;
        }
    }


    /**
     * Returns {x, y} scroll amounts; a layout manager that is not a LinearLayoutManager gets {0,
     * 0}, and an axis the manager cannot scroll gets 0.
     */
    @NonNull
    public int[] calculateDistance(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return out;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        if (linearLayoutManager.canScrollHorizontally()) {
            // START in LTR or END in RTL measures with distanceToEnd; the other horizontal cases
            // use distanceToStart.
            if ((this.isRtl && this.gravity == Gravity.END) || (!this.isRtl && this.gravity == Gravity.START)) {
                out[0] = distanceToEnd(targetView, linearLayoutManager, getHorizontalHelper(linearLayoutManager));
            } else {
                out[0] = distanceToStart(targetView, linearLayoutManager, getHorizontalHelper(linearLayoutManager));
            }
        } else {
            out[0] = 0;
        }

        if (linearLayoutManager.canScrollVertically()) {
            // TOP measures with distanceToEnd; every other gravity on the vertical axis uses
            // distanceToStart.
            if (this.gravity == Gravity.TOP) {
                out[1] = distanceToEnd(targetView, linearLayoutManager, getVerticalHelper(linearLayoutManager));
            } else {
                out[1] = distanceToStart(targetView, linearLayoutManager, getVerticalHelper(linearLayoutManager));
            }
        } else {
            out[1] = 0;
        }
        return out;
    }


    /**
     * Returns null for other layout managers without touching the pending flag; START and TOP
     * search with start snapping, END and BOTTOM without.
     */
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return null;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        View snapView = null;
        switch (this.gravity) {
            case Gravity.START:
                snapView = findCenterView(linearLayoutManager, getHorizontalHelper(linearLayoutManager), true);
                break;
            case Gravity.END:
                snapView = findCenterView(linearLayoutManager, getHorizontalHelper(linearLayoutManager), false);
                break;
            case Gravity.TOP:
                snapView = findCenterView(linearLayoutManager, getVerticalHelper(linearLayoutManager), true);
                break;
            case Gravity.BOTTOM:
                snapView = findCenterView(linearLayoutManager, getVerticalHelper(linearLayoutManager), false);
                break;
        }
        // A null result clears any earlier pending snap, so the listener stays silent after a
        // scroll that found no view.
        this.snapPending = snapView != null;
        if (snapView != null) {
            // Only updated when a view was found; otherwise the old position stays but is not
            // reported, because snapPending is false.
            this.snapPosition = this.recyclerView.getChildAdapterPosition(snapView);
        }
        return snapView;
    }
}
