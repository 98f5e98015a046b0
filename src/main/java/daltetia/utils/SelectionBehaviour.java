/*
 * Tracks selected list positions and tells each position's callback when its state changes. SINGLE
 * keeps one position with its callback and unselects the old one when another is chosen. MULTIPLE
 * toggles positions in a map from position to callback. restore attaches a fresh callback to a
 * position.
 */
package daltetia.utils;

import java.util.HashMap;

public class SelectionBehaviour {
    public enum SelectionMode {SINGLE, MULTIPLE}

    private SelectionMode mode;
    private int selectedPosition;
    private SelectionCallback selectedCallback;
    private HashMap<Integer, SelectionCallback> multiSelection;

    public interface SelectionCallback {
        void setSelected(boolean select);
    }

    public SelectionBehaviour(SelectionMode mode) {
        this.mode = mode;
        // -1 means no position is selected in SINGLE mode.
        selectedPosition = -1;
        multiSelection = new HashMap<>();
    }

    public void select(SelectionCallback holder, int position) {
        switch (mode) {
            case SINGLE:
                // Choosing the already selected position again does nothing; SINGLE mode never
                // toggles off.
                if (selectedPosition == position) {
                    return;
                }

                if (selectedPosition != -1 && selectedCallback != null)
                    selectedCallback.setSelected(false);

                selectedPosition = position;
                selectedCallback = holder;
                holder.setSelected(true);
                break;
            case MULTIPLE:
                // A second select on a position unselects it through the callback stored the first
                // time, not the holder just passed.
                if (multiSelection.containsKey(position)) {
                    multiSelection.get(position).setSelected(false);
                    multiSelection.remove(position);
                } else {
                    multiSelection.put(position, holder);
                    holder.setSelected(true);
                }
                break;
            default:
        }
    }

    public void restore(SelectionCallback holder, int position) {
        // MULTIPLE mode leaves selectedPosition at -1, so restore there goes through select and
        // toggles the position.
        if (selectedPosition == position) {
            selectedCallback = holder;
            selectedCallback.setSelected(true);
        } else {
            select(holder, position);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
