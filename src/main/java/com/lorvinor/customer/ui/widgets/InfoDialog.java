package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A short information message (title, text, OK) about a view of a screen.
 */
public class InfoDialog {

    /** Told when the message is closed. */
    public interface OnDismissListener {
        void onDismiss();
    }

    private final AlertDialog dialog;
    private final View parentView;

    private InfoDialog(AlertDialog dialog, View parentView) {
        this.dialog = dialog;
        this.parentView = parentView;
    }

    /** Shows the message; it is about the anchor view. Nothing shows once the screen has gone. */
    public void show(View anchor) {
        if (parentView != null && parentView.getWindowToken() == null) {
            return;
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class InfoDialogBuilder {

        private final Context context;
        private String title;
        private String message;
        private View parentView;

        public InfoDialogBuilder(Context context) {
            this.context = context;
        }

        public InfoDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public InfoDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** The screen's view the dialog belongs to. */
        public InfoDialogBuilder setParentView(View parentView) {
            this.parentView = parentView;
            return this;
        }

        /** Null without a context. */
        public InfoDialog build() {
            if (context == null) {
                return null;
            }
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            return new InfoDialog(dialog, parentView);
        }
    }
}
