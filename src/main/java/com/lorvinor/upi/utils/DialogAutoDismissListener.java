/*
 * Closes an AlertDialog three seconds after it is shown, then reports this to a click listener as
 * android.R.id.button1, as if the primary button had been pressed. Utils.createImageDialog
 * installs it on dismissible image dialogs that have a listener.
 */
package com.lorvinor.upi.utils;

import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

class DialogAutoDismissListener implements DialogInterface.OnShowListener {
    final DialogInterface.OnClickListener clickListener;
    final AlertDialog dialog;

    DialogAutoDismissListener(AlertDialog dialog, DialogInterface.OnClickListener clickListener) {
        this.dialog = dialog;
        this.clickListener = clickListener;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The no-arg Handler binds to the looper of the thread that runs onShow, and the 3000 ms
        // delay restarts each time the dialog is shown.
        new Handler().postDelayed(new DismissRunnable(this), 3000);
    }

    class DismissRunnable implements Runnable {

        final DialogAutoDismissListener outer;

        DismissRunnable(DialogAutoDismissListener dialogAutoDismissListener) {
            outer = dialogAutoDismissListener;
        }

        @Override
        public void run() {
            // Does nothing if the dialog was already closed by other means or its window was
            // detached with its activity.
            if (!outer.dialog.isShowing() || !outer.dialog.getWindow().getDecorView().isAttachedToWindow()) {
                return;
            }
            // Dismisses before notifying, so the listener sees a closed dialog.
            outer.dialog.dismiss();
            outer.clickListener.onClick(outer.dialog, android.R.id.button1);
        }
    }
}
