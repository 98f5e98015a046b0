/*
 * Owns one ProgressDialog, built in the constructor with the DialogStyles theme and the
 * DialogDrawables spinner. Its show, hide and dismiss calls are wrapped, and show and dismiss
 * check isShowing first.
 */
package com.ixtatix.progressdialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.chaitu.progressdialog.DialogDrawables;
import com.chaitu.progressdialog.DialogStyles;

public class ProgressDialogHelper {
    private Context context;
    private ProgressDialog progressDialog;

    public ProgressDialogHelper(Context context){
        this.context = context;
        progressDialog = new ProgressDialog(this.context, DialogStyles.progressDialog);
        progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(DialogDrawables.progressIndicator));
        // Not cancelable, so the back key and taps outside do not close it; only hide or dismiss
        // here removes it.
        progressDialog.setCancelable(false);
    }

    /** Shows the spinner; nothing happens while it is already showing. */
    public void show() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Unlike show and dismiss, this calls through without checking isShowing.
     */
    public void hide() {
        progressDialog.hide();
    }

    public void dismiss() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return progressDialog.isShowing();
    }
}
