/*
 * A clickable blocking layer that, while visible, paints another view (the overlay) onto its own
 * canvas at that view's window position, so the overlay appears above what the layer covers.
 * showWithMessage also blanks a TextView, and hide restores its saved text.
 */
package yoda.rearch;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import daltetia.loaders.OverlayProgressBar;

public class OverlayLoader extends View {

    private View overlayView;
    private TextView messageView;
    private CharSequence savedText;

    public OverlayLoader(Context context, AttributeSet attr) {
        super(context, attr);
        // Being clickable, the layer consumes touches so they do not reach views beneath it.
        setClickable(true);
    }

    public void hide() {
        if (overlayView != null) {
            overlayView.setVisibility(GONE);
            overlayView = null;
        }
        if (messageView != null) {
            messageView.setText(savedText);
            messageView = null;
            savedText = null;
        }
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show(View overlay) {
        overlayView = overlay;
        if (overlayView != null) {
            // An OverlayProgressBar gets this layer's invalidate as its drawing callback, letting
            // the bar trigger redraws of this layer.
            if (overlayView instanceof OverlayProgressBar) {
                ((OverlayProgressBar) overlayView).setDrawingCallback(this::invalidate);
            }
            overlayView.setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
    }

    public void showWithMessage(View overlay, TextView message) {
        show(overlay);
        messageView = message;
        if (messageView != null) {
            savedText = messageView.getText();
            messageView.setText(" ");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] locParent = new int[2];
        getLocationInWindow(locParent);

        if (overlayView != null) {
            int[] localPos = new int[2];
            overlayView.getLocationInWindow(localPos);
            // Offset from this layer to the overlay in window coordinates, e.g. a layer at (0,
            // 100) and an overlay at (40, 300) give a translation of (40, 200); translating back
            // afterwards restores the canvas for later drawing.
            float dx = localPos[0] - locParent[0];
            float dy = localPos[1] - locParent[1];
            canvas.translate(dx, dy);
            overlayView.draw(canvas);
            canvas.translate(-dx, -dy);
        }
    }
}
