/*
 * Reconciles two marker lists through a DiffUtil.Callback and tells a MarkerViewUpdater which new
 * positions to add or animate and which old positions to remove. The callback's lists must be set
 * before the call. Matches are found by a nested scan of both lists rather than by DiffUtil's own
 * algorithm.
 */
package yoda.rearch.map.utils.cabmarkermanager.allocation;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.DiffUtil;

public class AllocationDiffCalculator {

    public static void calculateDiff(DiffUtil.Callback cb, MarkerViewUpdater updater) {
        // oldSize holds the new-list count and newSize holds the old-list count, so the outer loop
        // walks new positions and the inner loop walks old positions.
        final int oldSize = cb.getNewListSize();
        final int newSize = cb.getOldListSize();
        final SparseBooleanArray newItemStatuses = new SparseBooleanArray(newSize);

        for (int i = 0; i < oldSize; i++) {
            boolean found = false;
            for (int j = 0; j < newSize; j++) {
                if (cb.areItemsTheSame(j, i)) {
                    found = true;
                    // Only the first matching old position is marked, so a later duplicate stays
                    // unmarked and is removed below.
                    newItemStatuses.put(j, true);
                    if (!cb.areContentsTheSame(j, i)) {
                        updater.animateChange(i);
                    }
                    break;
                }
            }

            if (!found) {
                updater.addMarker(i);
            }
        }

        // Old positions still false in the SparseBooleanArray (its default) had no match: old
        // [A,B] against new [B,C] removes position 0, which holds A.
        for (int i = 0; i < newSize; i++) {
            if (!newItemStatuses.get(i)) {
                updater.removeMarker(i);
            }
        }

    }

}
