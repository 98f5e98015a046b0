package yoda.rearch.map.utils.cabmarkermanager;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.DiffUtil;

public class DiffCalculator {

    /**
     * The outer index walks the incoming list, since getNewListSize() sizes it, and the inner one the previous
     * list (getOldListSize()). Unmatched incoming items are added and unmatched previous ones removed, at old ×
     * new id comparisons.
     */
    public static void calculateDiff(DiffUtil.Callback diffCallback, CabMarkerRenderer renderer) {
        int oldSize = diffCallback.getNewListSize();
        int newSize = diffCallback.getOldListSize();

        final SparseBooleanArray newItemsFoundInOld = new SparseBooleanArray(newSize);

        for (int oldPos = 0; oldPos < oldSize; oldPos++) {

            boolean itemFoundInNewList = false;

            for (int newPos = 0; newPos < newSize; newPos++) {
                if (diffCallback.areItemsTheSame(newPos, oldPos)) {

                    itemFoundInNewList = true;
                    newItemsFoundInOld.put(newPos, true);

                    // check for rebind
                    if (!diffCallback.areContentsTheSame(newPos, oldPos)) {
                        renderer.updateMarker(oldPos);
                    }
                    // The first id match wins, so a second previous item with the same id is
                    // reported as removed.
                    break;
                }
            }

            if (!itemFoundInNewList) {
                renderer.addMarker(oldPos);
            }
        }

        for (int newPos = 0; newPos < newSize; newPos++) {
            if (!newItemsFoundInOld.get(newPos)) {
                renderer.removeMarker(newPos);
            }
        }
    }
}
