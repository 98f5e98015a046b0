/*
 * Wraps an Android View with an AnchorPosition that is TOP_RIGHT until setPosition changes it.
 * MarkerOverlayLayout sets it from each marker's anchor during a refresh.
 */
package yoda.rearch.map;

import android.view.View;

public class AnchoredView {
    private View view;
    private AnchorPosition position = AnchorPosition.TOP_RIGHT;

    public AnchoredView(View view) {
        this.view = view;
    }

    public void setPosition(AnchorPosition position) {
        this.position = position;
    }

    public AnchorPosition getPosition() {
        return position;
    }

    protected View getView() {
        return view;
    }
}
