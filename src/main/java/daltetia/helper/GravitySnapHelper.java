package daltetia.helper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GravitySnapHelper helps snap a {@link RecyclerView} according to the passed gravity. It's pass
 * through method to {@link LinearSnapHelper} but provides users with a way to select the direction
 * they want the snapping to occur by passing a gravity param. Calls {@link SnapPositionListener}
 * when snap position changes.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    @NonNull
    private final GravitySnapDelegate delegate;
    /**
     * Throws IllegalArgumentException unless gravity is exactly START, END, TOP or BOTTOM. A null
     * listener is allowed and turns off snap reporting.
     */
    public GravitySnapHelper(final int gravity, final boolean enableSnapLastItem, final SnapPositionListener listener) {
        this.delegate = new GravitySnapDelegate(gravity,enableSnapLastItem,listener);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        // The delegate clears any existing fling listener first, because the superclass attach
        // throws IllegalStateException when one is already set.
        delegate.attachToRecyclerView(recyclerView);
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        return delegate.calculateDistance(layoutManager,targetView);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return delegate.findSnapView(layoutManager);
    }


    /**
     * Called with the snapped position once scrolling comes to rest.
     */
    public interface SnapPositionListener{
        void onSnapPositionChanged(int position);
    }

}
