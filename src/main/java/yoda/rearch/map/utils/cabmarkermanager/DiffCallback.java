/*
 * Compares two CabMarker lists for DiffCalculator: equal ids mark the same item, and equals
 * decides whether its contents changed. A null list has size 0, and while either list is null both
 * comparisons return false.
 */
package yoda.rearch.map.utils.cabmarkermanager;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class DiffCallback extends DiffUtil.Callback {
    private List<CabMarker> newList, oldList;

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {

        if (oldList != null && newList != null) {
            // CabMarker keeps Object's equals, so contents count as unchanged only for the very
            // same instance; a rebuilt marker with identical values counts as changed.
            return oldList.get(oldPosition).equals(newList.get(newPosition));
        } else return false;

    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        if (oldList != null && newList != null)
            return ObjectsCompat.equals(
                    oldList.get(oldPosition).getId(),
                    newList.get(newPosition).getId());
        else {
            return false;
        }
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    public void setLists(List<CabMarker> oldList, List<CabMarker> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }
}
