/*
 * Wraps one non-cancelable progress dialog tied to an Activity context. showProgress and
 * hideProgress act only while that activity is not finishing and the dialog is not already in the
 * wanted state; in every other case they just log. The context must be an Activity, since both
 * methods cast it.
 */
package com.lorvinor.customer.share.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;

/**
 * ProgressHelper creates a custom progress dialog.
 */
public class ProgressHelper {
    private ProgressDialog progressDialog;
    private Context context;

    public ProgressHelper(Context context) {
        this.context = context;
        // The dialog is built once here with a transparent style and a custom spinner drawable.
        // Because it is not cancelable, back presses leave it up, and hideProgress is what closes
        // it.
        progressDialog = new ProgressDialog(this.context,R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(this.context.getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
    }

    public void hideProgress() {
        // A finishing activity skips the dismiss and falls through to the diagnostic log.
        if (context != null && !((Activity) context).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                OLog.logMessage("Share : progress dialog hiding from : " + context.getClass().getSimpleName());
                progressDialog.dismiss();
                return;
            }
        }
        if (context != null) {
            OLog.logMessage("Share : hide mContext : " + context + " , ((Activity)mContext).isFinishing() : " + ((Activity) context).isFinishing());
        }
    }

    public void showProgress() {
        if (context != null && !((Activity) context).isFinishing()) {
            // Calling show while already showing does nothing beyond the log below.
            if (progressDialog != null && !progressDialog.isShowing()) {
                OLog.logMessage("Share : progress dialog showing from : " + context.getClass().getSimpleName());
                progressDialog.show();
                return;
            }
        }
        if (context != null) {
            OLog.logMessage("Share : show mContext : " + context + " , ((Activity)mContext).isFinishing() : " + ((Activity) context).isFinishing());
        }
    }
}
