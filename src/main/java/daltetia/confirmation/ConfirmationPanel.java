package daltetia.confirmation;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * The booking confirmation panel of the category screen: its root view, and the upsell row inside
 * it that the screen hides once an upsell is taken.
 */
public class ConfirmationPanel {

    private final View panelView;
    private final View upsellView;

    public ConfirmationPanel(View panelView, View upsellView) {
        this.panelView = panelView;
        this.upsellView = upsellView;
    }

    /** True while the panel's view is attached to the window (the panel is on screen). */
    public boolean isAttached() {
        return panelView != null && ViewCompat.isAttachedToWindow(panelView);
    }

    public void setUpsellVisible(boolean visible) {
        if (upsellView != null) {
            upsellView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
