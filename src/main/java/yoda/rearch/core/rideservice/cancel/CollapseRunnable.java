/*
 * Scrolls the cancel dialog's scroll view to its top when run; posted 400 ms after the comment box
 * is hidden.
 */
package yoda.rearch.core.rideservice.cancel;

import android.view.View;

import androidx.core.widget.NestedScrollView;

class CollapseRunnable implements Runnable {

    final CancelDialogView dialog;

    CollapseRunnable(CancelDialogView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        NestedScrollView scrollView = CancelDialogView.getScrollView(dialog);
        scrollView.fullScroll(View.FOCUS_UP);
    }
}
