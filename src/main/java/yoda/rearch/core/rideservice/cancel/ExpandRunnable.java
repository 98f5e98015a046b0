/*
 * Scrolls the cancel dialog's scroll view to its bottom when run; posted 400 ms after the comment
 * box is shown, revealing it.
 */
package yoda.rearch.core.rideservice.cancel;

import android.view.View;

import androidx.core.widget.NestedScrollView;

class ExpandRunnable implements Runnable {

    final CancelDialogView dialog;

    ExpandRunnable(CancelDialogView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        NestedScrollView scrollView = CancelDialogView.getScrollView(dialog);
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
