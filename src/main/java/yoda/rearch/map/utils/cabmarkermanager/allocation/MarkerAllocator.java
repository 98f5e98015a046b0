/*
 * Keeps the last list of cab markers and applies each new list to the map as a diff against it.
 * The DiffCallback and the MarkerViewUpdater both receive the same old and new lists before
 * AllocationDiffCalculator runs. Only after the diff does the new list become the current one.
 */
package yoda.rearch.map.utils.cabmarkermanager.allocation;

import android.content.Context;

import androidx.arch.core.util.Function;

import com.ixtatix.mapsorchestrator.layer.OLayer;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.map.utils.cabmarkermanager.CabMarker;
import yoda.rearch.map.utils.cabmarkermanager.DiffCallback;

public class MarkerAllocator {

    private final Context context;
    private MarkerViewUpdater updater;
    private DiffCallback diffCallback;

    /**
     * Starts null, so the first update diffs against a null old list.
     */
    protected List<CabMarker> currentItems;

    public MarkerAllocator(Context context, OLayer layer) {
        this.context = context;
        this.diffCallback = new DiffCallback();
        this.updater = new MarkerViewUpdater(context, layer);
    }

    public void updateItems(final List<CabMarker> markers) {
        diffCallback.setLists(currentItems, markers);
        updater.setLists(currentItems, markers);
        AllocationDiffCalculator.calculateDiff(diffCallback, updater);
        // Stored after the diff so the next call compares against this list; the list is kept by
        // reference, not copied.
        currentItems = markers;
    }

    public <T> void updateMapped(final List<T> markers, Function<T, CabMarker> func) {
        final List<CabMarker> cabMarkers = new ArrayList<>(markers.size());
        for (T marker : markers) {
            // A null func yields null entries, which keeps the list the same length as the input.
            cabMarkers.add(func != null ? func.apply(marker) : null);
        }

        updateItems(cabMarkers);
    }
}
