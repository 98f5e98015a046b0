/*
 * Tracks which items are selected, keyed by int id, and tells each item through setSelected2. In
 * SINGLE mode one id at a time is held, with -1 meaning none, and selecting another id first
 * deselects the previous item. In MULTIPLE mode each select call toggles an id in a map. restore
 * re-attaches a new item object to an id that is already selected.
 */
package daltetia.utils;

import java.util.HashMap;

public class SelectionManager {

    public interface Selectable {
        void setSelected2(boolean selected);
    }

    public enum SelectionMode {
        SINGLE,
        MULTIPLE
    }

    /**
     * Used only in SINGLE mode; -1 means nothing is selected.
     */
    private int selectedId;
    private Selectable selectedCallback;
    private HashMap<Integer, Selectable> multiSelections;
    private SelectionMode mode;

    public SelectionManager(SelectionMode mode) {
        this.mode = mode;
        selectedId = -1;
        multiSelections = new HashMap<>();
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void select(Selectable selectable, int id) {
        switch (mode) {
            case SINGLE:
                // Selecting the id that is already selected does nothing, so SINGLE mode never
                // deselects by a repeat tap.
                if (selectedId == id)
                    return;
                if (selectedId != -1 && selectedCallback != null)
                    selectedCallback.setSelected2(false);
                selectedId = id;
                selectedCallback = selectable;
                selectedCallback.setSelected2(true);
                break;
            case MULTIPLE:
                if (multiSelections.containsKey(id)) {
                    // Deselects through the stored object for that id, not through the object
                    // passed in.
                    multiSelections.get(id).setSelected2(false);
                    multiSelections.remove(id);
                } else {
                    multiSelections.put(id, selectable);
                    selectable.setSelected2(true);
                }
                break;
        }
    }

    /**
     * In SINGLE mode, a matching id only rebinds and re-marks the item, without clearing the old
     * object. In MULTIPLE mode selectedId stays -1, so restore falls through to select and toggles
     * the id, which deselects an id that is already selected.
     */
    public void restore(Selectable selectable, int id) {
        if (selectedId == id) {
            selectedCallback = selectable;
            selectedCallback.setSelected2(true);
        } else {
            select(selectable, id);
        }
    }
}
